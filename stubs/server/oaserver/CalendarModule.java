/*
 * Calendar operations of the OA server replacement, kept per user: entries saved for oneself or
 * for another user (memo sent Base64, stored as text), their reminders and weekly repeat
 * settings, marking done, the entries changed since the client's last sync, the users whose
 * calendars one may see, and the user pickers' getCompanyAryForM, getDeptAryForM, getUserArrayForM
 * and getUserAryFromUserIdList.
 */
package oaserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CalendarModule extends Module {

    /** One calendar entry. */
    public static class Entry {
        public String id;
        public String author;
        public String userId;
        public String memo;
        public Date start;
        public Date over;
        public int fullDay;
        /** 0 single, 2 weekly */
        public int circleType;
        public Integer circleDetail;
        public Integer awokeTimeslice;
        public String parentId;
        public int state;
        public String awokeConfig;
        public JSONObject awokeSetup;
        public long updated;
    }

    public final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
    private int nextId = 1;

    public CalendarModule(Store store) {
        super(store);
        op("getCalendarSelectIdList", call -> {
            JSONArray users = new JSONArray();
            for (Store.User u : visibleUsers(call.user)) {
                users.put(new JSONObject().put("userId", u.id).put("userName", u.name));
            }
            return new JSONObject().put("info", users).toString();
        });
        op("getCheckOtherCalendarFlg", call ->
                new JSONObject().put("info", visibleUsers(call.user).isEmpty() ? "0" : "1").toString());
        op("getPersonAllCalendar", call -> {
            long since = parse(call.get("date"), "yyyy-M-d H:m:s");
            List<String> visible = new ArrayList<String>();
            visible.add(call.user.id);
            for (Store.User u : visibleUsers(call.user)) {
                visible.add(u.id);
            }
            JSONArray changed = new JSONArray();
            for (Entry e : entries.values()) {
                if (e.updated >= since && visible.contains(e.userId)) {
                    changed.put(json(e));
                }
            }
            String serverTime = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
            return new JSONObject().put("info", new JSONObject().put("serverTime", serverTime).put("calendarAry", changed)).toString();
        });
        op("createCalendar", call -> {
            JSONObject now = new JSONObject().put("time", System.currentTimeMillis());
            return new JSONObject().put("info", new JSONObject().put("calendarTypeId", "personal")
                    .put("calendarIndexId", "index" + call.user.id).put("awokeConfig", "000")
                    .put("companyId", store.seed.getJSONArray("companies").getJSONObject(0).getString("id"))
                    .put("createTime", now).put("createUserId", call.user.id)
                    .put("updateTime", now).put("updateUserId", call.user.id)).toString();
        });
        op("saveCalendarForCell", call -> {
            String userId = call.get("userIdList");
            Store.User executor = store.users.get(userId);
            if (executor == null) {
                return result("0", "请选择日程的执行人");
            }
            if (!executor.id.equals(call.user.id) && !visibleUsers(call.user).contains(executor)) {
                return result("0", "没有为该用户建日程的权限");
            }
            JSONObject data = new JSONObject(call.get("calendarData"));
            JSONObject awoke = new JSONObject(call.get("awokeSetupData"));
            JSONObject cycle = new JSONObject(call.get("cycleSetupData"));
            Entry e = new Entry();
            e.id = "cal" + nextId++;
            e.author = call.user.id;
            e.userId = executor.id;
            e.memo = new String(Base64.getMimeDecoder().decode(data.getString("memo")), StandardCharsets.UTF_8);
            e.fullDay = data.optInt("isFullDayCalendar");
            e.circleType = data.optInt("calendarCircleType");
            e.parentId = data.optString("parentId");
            if (e.circleType == 0) {
                e.start = new Date(parse(data.getString("startTime"), "yyyy-MM-dd HH:mm:ss"));
                e.over = new Date(parse(data.getString("overTime"), "yyyy-MM-dd HH:mm:ss"));
            } else {
                e.circleDetail = data.getInt("calendarCircleDetail");
                e.awokeTimeslice = data.getInt("awokeTimeslice");
                String[] hm = cycle.getString("cycleStart").split(":");
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                e.start = c.getTime();
                e.over = new Date(c.getTimeInMillis() + cycle.getInt("lonelyCalendarMinutes") * 60000L);
            }
            e.awokeSetup = awoke;
            e.awokeConfig = awoke.length() == 0 ? "000"
                    : flag(awoke.optBoolean("sendByMsg")) + flag(awoke.optBoolean("sendBySms")) + flag(awoke.optBoolean("sendByMail"));
            e.updated = System.currentTimeMillis();
            entries.put(e.id, e);
            return new JSONObject().put("info", "").toString();
        });
        op("getAwokeSetupForCalendar", call -> {
            Entry e = entries.get(call.get("calendarId"));
            JSONObject awoke = e == null ? new JSONObject() : e.awokeSetup;
            JSONObject info = new JSONObject();
            for (String f : new String[] {"beforeFlg", "endFlg", "beyondFlg"}) {
                info.put(f, flag(awoke.optBoolean(f)));
            }
            for (String m : new String[] {"startBeforeMins", "endBeforeMins", "beyondMins"}) {
                if (awoke.has(m)) {
                    info.put(m, awoke.getInt(m));
                }
            }
            return new JSONObject().put("info", info).toString();
        });
        op("finishCalendar", call -> {
            Entry e = entries.get(call.get("calendarId"));
            if (e == null || !e.userId.equals(call.user.id) && !e.author.equals(call.user.id)) {
                return new JSONObject().put("info", "日程不存在或无权操作").toString();
            }
            e.state = 1;
            e.updated = System.currentTimeMillis();
            return new JSONObject().put("info", "").toString();
        });
        op("getCompanyAryForM", call -> new JSONObject().put("info", new JSONArray().put(new JSONObject().put("deptId", ";;")
                .put("deptName", ""))).toString());
        op("getDeptAryForM", call -> {
            JSONArray depts = new JSONArray();
            for (Map.Entry<String, String> d : store.departments.entrySet()) {
                depts.put(new JSONObject().put("deptId", d.getKey()).put("deptName", d.getValue()).put("selectable", "true"));
            }
            return new JSONObject().put("info", depts).toString();
        });
        op("getUserArrayForM", call -> {
            String deptId = call.get("deptId");
            JSONArray users = new JSONArray();
            for (Store.User u : store.users.values()) {
                if (deptId == null || deptId.isEmpty() || deptId.equals(u.deptId)) {
                    users.put(user(u));
                }
            }
            return new JSONObject().put("info", users).toString();
        });
        op("getUserAryFromUserIdList", call -> {
            JSONArray users = new JSONArray();
            for (String id : String.valueOf(call.get("selectedIdList")).split(";")) {
                Store.User u = store.users.get(id);
                if (u != null) {
                    users.put(user(u));
                }
            }
            return new JSONObject().put("info", users).toString();
        });
    }

    /** The user's open entries of today. */
    @Override
    protected void counts(Store.User user, JSONObject info) throws JSONException {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long dayStart = c.getTimeInMillis();
        long dayEnd = dayStart + 24 * 3600 * 1000L;
        int n = 0;
        for (Entry e : entries.values()) {
            if (e.userId.equals(user.id) && e.state == 0 && e.start.getTime() < dayEnd && e.over.getTime() >= dayStart) {
                n++;
            }
        }
        info.put("calendarNum", n);
    }

    /** The users whose calendars this user may see, from the seed. */
    private List<Store.User> visibleUsers(Store.User user) {
        List<Store.User> list = new ArrayList<Store.User>();
        for (int i = 0; i < user.calendarSee.length(); i++) {
            Store.User u = store.users.get(user.calendarSee.optString(i));
            if (u != null) {
                list.add(u);
            }
        }
        return list;
    }

    private JSONObject json(Entry e) throws JSONException {
        JSONObject o = new JSONObject()
                .put("calendarDetailId", e.id)
                .put("author", e.author)
                .put("authorName", name(e.author))
                .put("state", e.state)
                .put("startTime", new JSONObject().put("time", e.start.getTime()))
                .put("overTime", new JSONObject().put("time", e.over.getTime()))
                .put("isFullDayCalendar", e.fullDay)
                .put("userId", e.userId)
                .put("userName", name(e.userId))
                .put("parentId", e.parentId)
                .put("calendarCircleType", e.circleType)
                .put("awokeConfig", e.awokeConfig)
                .put("memo", e.memo);
        if (e.circleDetail != null) {
            o.put("calendarCircleDetail", e.circleDetail).put("awokeTimeslice", e.awokeTimeslice);
        }
        return o;
    }

    private JSONObject user(Store.User u) throws JSONException {
        return new JSONObject().put("userId", u.id).put("userName", u.name)
                .put("pinyin", u.py.toLowerCase()).put("deptName", store.departments.get(u.deptId));
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    /** A client's date text as epoch milliseconds, 0 when empty. */
    private static long parse(String text, String pattern) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
