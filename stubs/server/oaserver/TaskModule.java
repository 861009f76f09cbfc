/*
 * Tasks of the OA server replacement: each task's creator (who allots it), performer, monitors and
 * references, category, parent, dates, importance, status ("0" to accept, "1" in progress, "3"
 * done, "4" terminated) and progress, its feedback with attachments, and the change record that
 * the server writes whenever the task changes. Lists are ten to a page.
 */
package oaserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskModule extends Module {
    static final int PAGE_SIZE = 10;
    static final Map<String, String> STATUS = new LinkedHashMap<String, String>();

    static {
        STATUS.put("0", "待接收");
        STATUS.put("1", "进行中");
        STATUS.put("3", "已完成");
        STATUS.put("4", "已终止");
    }

    /** One task. */
    public static class Task {
        public String id;
        public String title;
        public String creator;
        public String performer;
        public List<String> monitors = new ArrayList<String>();
        public List<String> references = new ArrayList<String>();
        public String category = "";
        public String parent = "";
        public String begin;
        public String end;
        public boolean important;
        public String status = "0";
        public int progress;
        public String keyword = "";
        public String content = "";
        public JSONArray files = new JSONArray();
        public final List<JSONObject> feedback = new ArrayList<JSONObject>();
        public final List<JSONObject> changes = new ArrayList<JSONObject>();
    }

    public final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
    private final JSONArray categories;

    public TaskModule(Store store) {
        super(store);
        JSONObject seed = store.seed.optJSONObject("tasks") == null ? new JSONObject() : store.seed.optJSONObject("tasks");
        categories = seed.optJSONArray("categories") == null ? new JSONArray() : seed.optJSONArray("categories");
        JSONArray seeded = seed.optJSONArray("list");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject o = seeded.optJSONObject(i);
            Task t = add(o.optString("title"), o.optString("creator"), o.optString("performer"), o.optString("begin"), o.optString("end"));
            t.parent = o.optString("parent");
            t.category = o.optString("category");
            t.monitors = ids(o.optString("monitors"));
            t.references = ids(o.optString("references"));
            t.important = o.optBoolean("important");
            t.status = o.optString("status", "0");
            t.progress = o.optInt("progress");
            t.keyword = o.optString("keyword");
            t.content = o.optString("content");
            for (String f : ids(o.optString("files"))) {
                t.files.put(store.files.get(f).json());
            }
            change(t, t.creator, "创建任务", t.begin);
        }
        op("getTaskRank", call -> result("1", new JSONObject().put("createTaskFlg", "true")));
        op("getSubTaskList", call -> {
            String parent = call.get("parentId") == null ? "" : call.get("parentId");
            JSONArray rows = new JSONArray();
            for (Task t : tasks.values()) {
                // A sub-task list shows all the parent's children; the top level, the user's view.
                if (t.parent.equals(parent) && (!parent.isEmpty() || inView(t, call.user.id, call.get("checkFlg")))
                        && ("9".equals(call.get("status")) || t.status.equals(call.get("status")))) {
                    rows.put(new JSONObject().put("taskId", t.id).put("taskTitle", t.title).put("responsiblePerson", name(t.performer))
                            .put("startTime", t.begin).put("subTaskFlg", String.valueOf(hasChildren(t))).put("taskStatus", STATUS.get(t.status))
                            .put("importantFlg", t.important ? "1" : "0"));
                }
            }
            return pageOf(rows, call, "taskList");
        });
        op("getTaskListDetail", call -> {
            Task t = tasks.get(call.get("taskListId"));
            if (t == null) {
                return result("0", "任务不存在");
            }
            String me = call.user.id;
            boolean performing = me.equals(t.performer) && ("0".equals(t.status) || "1".equals(t.status));
            return result("1", new JSONObject().put("title", t.title).put("taskProgress", t.progress + "%")
                    .put("taskTime", t.begin + " 至 " + t.end).put("assignUser", name(t.creator)).put("performUser", name(t.performer))
                    .put("keyword", t.keyword).put("taskContent", t.content).put("category", category(t.category))
                    .put("monitorUser", names(t.monitors)).put("referenceUser", names(t.references))
                    .put("progressRank", String.valueOf(performing)).put("feedBackRank", String.valueOf(performing || t.monitors.contains(me)))
                    .put("feedbackConfirmFinishRank", String.valueOf(performing))
                    .put("confirmFinishRank", String.valueOf(me.equals(t.creator) && ("0".equals(t.status) || "1".equals(t.status))))
                    .put("attachment", t.files));
        });
        op("finishTask", call -> {
            Task t = tasks.get(call.get("taskListId"));
            if (t == null || !call.user.id.equals(t.creator)) {
                return result("0", "您不能结束该任务");
            }
            t.status = "4";
            change(t, call.user.id, "结束任务", today());
            return result("1", "success");
        });
        op("saveTaskFeedBack", call -> {
            Task t = tasks.get(call.get("taskListId"));
            if (t == null) {
                return result("0", "任务不存在");
            }
            boolean progress = "1".equals(call.get("processFlg"));
            feedback(t, call, progress ? "进度" + Math.min(100, Integer.parseInt(call.get("newTaskProcess"))) + "%：" : "");
            if (progress) {
                t.progress = Math.min(100, Integer.parseInt(call.get("newTaskProcess")));
                t.status = "1";
                change(t, call.user.id, "提交进度" + t.progress + "%", today());
            } else {
                change(t, call.user.id, "提交反馈", today());
            }
            return result("1", "success");
        });
        op("finishTaskWithFeedback", call -> {
            Task t = tasks.get(call.get("taskListId"));
            if (t == null || !call.user.id.equals(t.performer)) {
                return result("0", "您不能完成该任务");
            }
            feedback(t, call, "");
            t.status = "3";
            t.progress = 100;
            change(t, call.user.id, "反馈并完成", today());
            return result("1", "success");
        });
        op("getTaskFeedbackList", call -> {
            Task t = tasks.get(call.get("taskListId"));
            JSONArray all = new JSONArray();
            for (int i = t.feedback.size() - 1; i >= 0; i--) {
                all.put(t.feedback.get(i));
            }
            return pageOf(all, call, "changeList");
        });
        op("getTaskChangeList", call -> {
            Task t = tasks.get(call.get("taskListId"));
            Map<String, JSONArray> byDate = new LinkedHashMap<String, JSONArray>();
            for (int i = t.changes.size() - 1; i >= 0; i--) {
                JSONObject c = t.changes.get(i);
                byDate.computeIfAbsent(c.getString("date"), k -> new JSONArray())
                        .put(new JSONObject().put("taskTitle", c.getString("text")).put("responsiblePerson", name(c.getString("user"))));
            }
            JSONArray all = new JSONArray();
            for (Map.Entry<String, JSONArray> e : byDate.entrySet()) {
                all.put(new JSONObject().put("dateTime", e.getKey()).put("dateList", e.getValue()));
            }
            return pageOf(all, call, "changeList");
        });
        op("getCreateTaskConfig", call -> result("1", new JSONObject().put("monitorFlg", "true")));
        op("getTaskCategoryList", call -> result("1", categories));
        op("getTaskPerformerList", call -> result("1", users()));
        op("getTaskMonitorList", call -> result("1", users()));
        op("getTaskReferenceList", call -> result("1", users()));
        op("getParentTask", call -> {
            JSONArray info = new JSONArray();
            for (Task t : tasks.values()) {
                if (call.user.id.equals(t.creator) || call.user.id.equals(t.performer)) {
                    info.put(new JSONObject().put("taskTitle", t.title).put("taskListId", t.id));
                }
            }
            return result("1", info);
        });
        op("saveTaskList", call -> {
            String performer = call.get("performerId");
            if (performer == null || performer.isEmpty() || !store.users.containsKey(performer)) {
                return result("0", "请选择负责人");
            }
            Task t = add(call.get("title"), call.user.id, performer, call.get("beginDate"), call.get("endDate"));
            t.keyword = call.get("keywords") == null ? "" : call.get("keywords");
            t.category = call.get("categoryId") == null ? "" : call.get("categoryId");
            t.parent = call.get("parentTaskId") == null ? "" : call.get("parentTaskId");
            t.monitors = ids(call.get("monitorId"));
            t.references = ids(call.get("referenceId"));
            t.content = call.get("content") == null ? "" : call.get("content");
            t.important = "1".equals(call.get("importantFlg"));
            t.files = stored(call.get("attachmentList") == null ? "[]" : call.get("attachmentList"));
            change(t, call.user.id, "创建任务", today());
            return result("1", "success");
        });
    }

    @Override
    protected void counts(Store.User user, JSONObject info) throws JSONException {
        int n = 0;
        for (Task t : tasks.values()) {
            if (user.id.equals(t.performer) && ("0".equals(t.status) || "1".equals(t.status))) {
                n++;
            }
        }
        info.put("taskNum", String.valueOf(n));
    }

    private Task add(String title, String creator, String performer, String begin, String end) {
        Task t = new Task();
        t.id = "k" + (tasks.size() + 1);
        t.title = title;
        t.creator = creator;
        t.performer = performer;
        t.begin = begin;
        t.end = end;
        tasks.put(t.id, t);
        return t;
    }

    /** checkFlg: "0" the user performs it, "1" allotted it, "2" consults on it, "3" controls it. */
    private static boolean inView(Task t, String user, String view) {
        switch (view) {
            case "1":
                return user.equals(t.creator);
            case "2":
                return t.references.contains(user);
            case "3":
                return t.monitors.contains(user);
            default:
                return user.equals(t.performer);
        }
    }

    private boolean hasChildren(Task parent) {
        for (Task t : tasks.values()) {
            if (parent.id.equals(t.parent)) {
                return true;
            }
        }
        return false;
    }

    private String category(String id) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("classId").equals(id)) {
                return categories.getJSONObject(i).getString("className");
            }
        }
        return "";
    }

    private JSONArray users() throws JSONException {
        JSONArray list = new JSONArray();
        for (Store.User u : store.users.values()) {
            list.put(new JSONObject().put("userName", u.name).put("userId", u.id).put("deptName", store.departments.get(u.deptId)));
        }
        return list;
    }

    private void feedback(Task t, Call call, String prefix) throws JSONException {
        String content = call.get("feedbackContent") == null ? "" : call.get("feedbackContent");
        t.feedback.add(new JSONObject().put("feedbackId", t.id + "-" + (t.feedback.size() + 1)).put("feedbackUser", name(call.user.id))
                .put("feedbackTime", now()).put("content", prefix + content)
                .put("feedbackAttachment", stored(call.get("attachmentList") == null ? "[]" : call.get("attachmentList"))));
    }

    private static void change(Task t, String user, String text, String date) {
        try {
            t.changes.add(new JSONObject().put("date", date.length() > 10 ? date.substring(0, 10) : date).put("text", text).put("user", user));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String today() {
        return now().substring(0, 10);
    }

    private static int pages(int rows) {
        return Math.max(1, (rows + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private static String pageOf(JSONArray all, Call call, String key) throws JSONException {
        return result("1", new JSONObject().put("pageNum", call.get("pageNum")).put("lastPageNumber", String.valueOf(pages(all.length())))
                .put(key, page(all, call, PAGE_SIZE)));
    }
}
