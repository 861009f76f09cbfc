/*
 * Attendance operations of the OA server replacement, kept per user: the attendance rank
 * (isHaveOnlineAttendanceFlag), today's punches (getHrWorkRowData, getPunchOnlineTime), and the
 * GPS sign-ins with their times and places (setPhoneLocationOnlineTime, 4 arguments) and their
 * history (getAttendanceHistoryList, newest first, ten to a page).
 */
package oaserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HrWorkModule extends Module {
    static final int PAGE_SIZE = 10;
    static final String[] PUNCHES = {null, "onRecord", "offRecord", "midOnRecord", "midOffRecord"};

    /** One GPS sign-in, sign-out or position report. */
    public static class Sign {
        public String userId;
        public String time;
        public String operation;
        public String location;
        public String longitude;
        public String latitude;
    }

    /** Punch times by user id, day and record name. */
    public final Map<String, Map<String, String>> punches = new HashMap<String, Map<String, String>>();
    public final List<Sign> signs = new ArrayList<Sign>();

    public HrWorkModule(Store store) {
        super(store);
        op("isHaveOnlineAttendanceFlag", call -> call.user.attendanceRank.isEmpty()
                ? result("0", "没有开通在线考勤") : result("1", call.user.attendanceRank));
        op("getHrWorkRowData", call -> {
            Map<String, String> today = today(call.user);
            JSONObject info = new JSONObject();
            for (int i = 1; i < PUNCHES.length; i++) {
                info.put(PUNCHES[i], today.containsKey(PUNCHES[i]) ? today.get(PUNCHES[i]) : "");
            }
            return result("1", info);
        });
        op("getPunchOnlineTime", call -> {
            int flg = Integer.parseInt(call.get("checkFlg"));
            if (call.user.attendanceRank.isEmpty() || flg < 1 || flg > 4 || flg > 2 && !"3".equals(call.user.attendanceRank)) {
                return result("0", "不能打卡");
            }
            String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
            today(call.user).put(PUNCHES[flg], time);
            return result("1", time);
        });
        op("setPhoneLocationOnlineTime", call -> {
            String address = call.get("address");
            if (address == null || address.isEmpty()) {
                return result("0", "没有取得位置");
            }
            Sign s = new Sign();
            s.userId = call.user.id;
            s.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String flg = call.get("flg");
            s.operation = "1".equals(flg) ? "签到" : "2".equals(flg) ? "签退" : "上报位置";
            s.location = address;
            s.longitude = call.get("longitude");
            s.latitude = call.get("latitude");
            signs.add(s);
            return result("1", new JSONObject().put("location", s.location).put("time", s.time));
        });
        op("getAttendanceHistoryList", call -> {
            List<Sign> mine = new ArrayList<Sign>();
            for (Sign s : signs) {
                if (s.userId.equals(call.user.id)) {
                    mine.add(0, s);
                }
            }
            mine.sort((a, b) -> b.time.compareTo(a.time));
            int pages = Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int page = Integer.parseInt(call.get("pageNum"));
            JSONArray ary = new JSONArray();
            for (Sign s : mine.subList(Math.min(mine.size(), (page - 1) * PAGE_SIZE), Math.min(mine.size(), page * PAGE_SIZE))) {
                ary.put(new JSONObject().put("time", s.time).put("operation", s.operation).put("location", s.location)
                        .put("userName", call.user.name));
            }
            return result("1", new JSONObject().put("lastPageNum", String.valueOf(pages)).put("ary", ary));
        });
    }

    private Map<String, String> today(Store.User user) {
        String key = user.id + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return punches.computeIfAbsent(key, k -> new HashMap<String, String>());
    }
}
