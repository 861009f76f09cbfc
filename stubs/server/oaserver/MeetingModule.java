/*
 * Meetings and reports of the OA server replacement. Meetings (seed "meetings") wait for their
 * attendees, newest first, ten to a page; their attachments are stored files. Reports (seed
 * "reports") stand in folders under the root; each report's page is served without a session at
 * /OAapp/report/<id>.html.
 */
package oaserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MeetingModule extends Module {
    static final int PAGE_SIZE = 10;
    public static final String REPORTS = "/OAapp/report/";

    public final List<JSONObject> meetings = new ArrayList<JSONObject>();
    private final JSONObject reports;

    public MeetingModule(Store store) {
        super(store);
        JSONArray seeded = store.seed.optJSONArray("meetings");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            meetings.add(seeded.optJSONObject(i));
        }
        meetings.sort((a, b) -> b.optString("startTime").compareTo(a.optString("startTime")));
        reports = store.seed.optJSONObject("reports") == null ? new JSONObject() : store.seed.optJSONObject("reports");
        op("getMeetingWaitList", call -> {
            JSONArray mine = new JSONArray();
            for (JSONObject m : waiting(call.user.id)) {
                mine.put(meeting(m));
            }
            return new JSONObject().put("info", page(mine, call, PAGE_SIZE))
                    .put("pageNum", String.valueOf((mine.length() + PAGE_SIZE - 1) / PAGE_SIZE)).toString();
        });
        op("getMeetingInfo", call -> {
            for (JSONObject m : waiting(call.user.id)) {
                if (m.getString("id").equals(call.get("meetingId"))) {
                    return result("1", meeting(m));
                }
            }
            return result("0", "没有这个会议");
        });
        op("getFileReportContent", call -> {
            String parent = call.get("parentId");
            JSONArray dirs = new JSONArray();
            JSONArray files = new JSONArray();
            JSONArray folders = reports.getJSONArray("folders");
            for (int i = 0; i < folders.length(); i++) {
                JSONObject f = folders.getJSONObject(i);
                if (f.optString("parent", "").equals(parent == null ? "" : parent)) {
                    dirs.put(new JSONObject().put("commonDirId", f.getString("id")).put("dispName", f.getString("name")).put("dirQuota", "0"));
                }
            }
            JSONArray list = reports.getJSONArray("reports");
            for (int i = 0; i < list.length(); i++) {
                JSONObject r = list.getJSONObject(i);
                if (r.optString("folder", "").equals(parent == null ? "" : parent)) {
                    files.put(new JSONObject().put("fileReportId", r.getString("id")).put("topic", r.getString("topic")));
                }
            }
            return result("1", new JSONObject().put("DIR", dirs).put("FILE", files));
        });
        op("getFileReportUrl", call -> report(call.get("fileReportId")) == null ? result("0", "没有这个报表")
                : result("1", REPORTS.substring(1) + call.get("fileReportId") + ".html"));
    }

    /** A report's page, or null. */
    public byte[] page(String path) throws JSONException {
        JSONObject r = report(path.substring(REPORTS.length()).replace(".html", ""));
        return r == null ? null : ("<html><head><meta charset=\"utf-8\"><title>" + Soap.escape(r.getString("topic")) + "</title></head><body><h1>"
                + Soap.escape(r.getString("topic")) + "</h1>" + r.getString("html") + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    @Override
    protected void counts(Store.User user, JSONObject info) throws JSONException {
        info.put("waitMeetingCount", String.valueOf(waiting(user.id).size()));
    }

    private JSONObject report(String id) throws JSONException {
        JSONArray list = reports.optJSONArray("reports");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The meetings the user attends, newest first. */
    private List<JSONObject> waiting(String userId) {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject m : meetings) {
            if (ids(m.optString("attendees")).contains(userId)) {
                mine.add(m);
            }
        }
        return mine;
    }

    private JSONObject meeting(JSONObject m) throws JSONException {
        List<String> attendees = ids(m.getString("attendees"));
        JSONArray files = new JSONArray();
        for (String id : ids(m.optString("files"))) {
            files.put(store.files.get(id).json());
        }
        return new JSONObject().put("meetingId", m.getString("id")).put("meetingTopic", m.getString("topic"))
                .put("meetingAddress", m.getString("place")).put("createName", name(m.getString("creator")))
                .put("compereName", name(m.getString("compere"))).put("startTime", m.getString("startTime"))
                .put("endTime", m.getString("endTime")).put("userIdList", join(attendees)).put("userList", names(attendees))
                .put("meetingRemark", m.optString("remark")).put("attachmentList", files);
    }
}
