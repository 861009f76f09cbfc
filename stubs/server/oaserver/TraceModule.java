/*
 * Workflow (approval, sent and received documents) of the OA server replacement: templates with
 * categories and paths, instances with their steps, the users who must act on the current step,
 * opinions, attachments and signatures, circulated copies with their remarks, and the pages that
 * the app opens (new application form, form view and edit). traceMark 0 is approval, 1 sent
 * documents, 2 received documents. A seeded instance's "next" is the answer that agreeing on its
 * current step gives (OK, STEP, USER, CON, FREE or SELECTROLE); the step chosen next is plain.
 */
package oaserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps every workflow instance and copy in memory, seeded from the store's trace JSON when the
 * module is built, and answers the app's calls through handlers registered with op, plus page,
 * which renders the HTML forms and creates an instance when new.html is posted with a known
 * session. The acting calls check through handling that the caller is among the current handlers,
 * record an entry with act on the last step (which also replaces the instance's file list when
 * attachments are sent), and then either call start to append a step and reset handlers and next,
 * or remove the caller and call advance, which opens the first queued step or marks the instance
 * finished once no handler is left. When a seeded next carries a KEY other than OK, agreeing
 * returns that object instead of moving on, so the app must follow with one of the saveTraceMindBy
 * calls. Handouts are a separate list joined to instances by id, and counts tallies pending
 * handlers and unread handouts per mark.
 */
public class TraceModule extends Module {
    static final int PAGE_SIZE = 30;
    public static final String PAGES = "/OAapp/trace/";
    /** The mark of a message's approval, which the message boxes list instead of the trace lists. */
    public static final int MESSAGE = 3;

    /** One step of an instance: its title, who must act, and what they did. */
    public static class Step {
        public String title;
        public List<String> users = new ArrayList<String>();
        public final List<JSONObject> entries = new ArrayList<JSONObject>();

        Step(String title, List<String> users) {
            this.title = title;
            this.users.addAll(users);
        }
    }

    /** A copy handed out to a reader. */
    public static class Handout {
        public String id;
        public String instance;
        public String user;
        public String from;
        public String date;
        public String readTime;
        public String mind = "";
    }

    /** One workflow instance. handlers are the users who still must act on the current step. */
    public static class Inst {
        public String id;
        public int mark;
        public String title;
        public String creator;
        public String date;
        public String state = "running";
        public JSONObject next = new JSONObject();
        public JSONObject buttons = new JSONObject();
        public List<String> handlers = new ArrayList<String>();
        public final List<Step> steps = new ArrayList<Step>();
        /** Steps that follow the current one (added signers, seeded route). */
        public final List<Step> queue = new ArrayList<Step>();
        /** The approval's files: as the applicant gave them (applied), then as the last handler left them. */
        public JSONArray files = new JSONArray();
        public JSONArray applied = new JSONArray();
        public String contentFile;

        Step current() {
            return steps.get(steps.size() - 1);
        }
    }

    public final Map<String, Inst> instances = new LinkedHashMap<String, Inst>();
    public final List<Handout> handouts = new ArrayList<Handout>();
    private final JSONObject seed;

    public TraceModule(Store store) {
        super(store);
        seed = store.seed.optJSONObject("trace") == null ? new JSONObject() : store.seed.optJSONObject("trace");
        try {
            seedInstances();
        } catch (JSONException e) {
            throw new IllegalStateException("bad trace seed", e);
        }
        op("fetchTraceTemplateDictForPhone", call -> {
            Map<String, JSONArray> byCategory = new LinkedHashMap<String, JSONArray>();
            JSONArray templates = seed.getJSONArray("templates");
            for (int i = 0; i < templates.length(); i++) {
                JSONObject t = templates.getJSONObject(i);
                if (t.getInt("mark") == Integer.parseInt(call.get("traceMark"))) {
                    byCategory.computeIfAbsent(t.getString("category"), k -> new JSONArray())
                            .put(new JSONObject().put("traceTemplateId", t.getString("id")).put("templateTitle", t.getString("title")));
                }
            }
            JSONArray info = new JSONArray();
            for (Map.Entry<String, JSONArray> e : byCategory.entrySet()) {
                info.put(new JSONObject().put("categoryName", e.getKey()).put("templateList", e.getValue()));
            }
            return result("1", info);
        });
        op("openCreateTraceForPhone", call -> {
            JSONObject t = template(call.get("traceTemplateDictId"));
            JSONArray paths = t.getJSONArray("paths");
            String pathId = call.get("tracePathId");
            if (paths.length() > 1 && (pathId == null || pathId.isEmpty())) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < paths.length(); i++) {
                    list.put(new JSONObject().put("tracePathIndexId", paths.getJSONObject(i).getString("id"))
                            .put("pathTitle", paths.getJSONObject(i).getString("title")));
                }
                return result("1", new JSONObject().put("pathList", list));
            }
            String path = pathId == null || pathId.isEmpty() ? paths.getJSONObject(0).getString("id") : pathId;
            return result("1", new JSONObject().put("pageName", PAGES.substring(1) + "new.html?template=" + t.getString("id")
                    + "&path=" + path + "&sid=" + call.get("checkUserInfo")));
        });
        op("getWaitTraceListForM", call -> page(call, (inst, user) -> inst.handlers.contains(user) ? row(inst) : null));
        op("getFinishTraceListForM", call -> page(call, (inst, user) -> acted(inst, user) && !inst.handlers.contains(user) ? row(inst) : null));
        op("getMyApplicationListForM", call -> page(call, (inst, user) -> user.equals(inst.creator) ? row(inst) : null));
        op("getWaitTraceReadListForM", call -> {
            JSONArray list = new JSONArray();
            for (Handout h : handouts) {
                Inst inst = instances.get(h.instance);
                if (h.user.equals(call.user.id) && h.readTime == null && inst.mark == Integer.parseInt(call.get("traceMark"))) {
                    list.put(new JSONObject().put("traceInstanceIndexId", inst.id).put("traceTitle", inst.title)
                            .put("traceHandoutId", h.id).put("handoutUser", name(h.from)).put("handoutDate", h.date));
                }
            }
            return paged(list, call);
        });
        op("openViewTraceForPhone", call -> result("1", PAGES.substring(1) + "view/" + call.get("traceInstanceIndexId") + ".html"));
        op("showTraceView", call -> {
            Inst inst = instances.get(call.get("traceInstanceIndexId"));
            if (inst == null || !sees(inst, call.user.id)) {
                return result("0", "您不是当前办理人，不能编辑表单");
            }
            return result("1", PAGES.substring(1) + (inst.handlers.contains(call.user.id) ? "edit/" : "view/") + inst.id + ".html?sid="
                    + call.get("checkUserInfo"));
        });
        op("getTraceButtonShow", call -> {
            Inst inst = instances.get(call.get("traceInstanceIndexId"));
            if (inst == null) {
                return result("0", new JSONObject().put("message", "流程不存在"));
            }
            boolean handling = inst.handlers.contains(call.user.id);
            JSONObject info = new JSONObject().put("traceTitle", inst.title).put("yesFlg", String.valueOf(handling))
                    .put("noFlg", String.valueOf(handling)).put("attachmentList", inst.files.toString())
                    .put("contentFlg", String.valueOf(inst.contentFile != null)).put("showHandleViewFlg", "true")
                    .put("showReadViewFlg", String.valueOf(!readers(inst).isEmpty())).put("sendFlg", "true");
            if (handling) {
                buttons(inst, info);
            }
            return result("1", info);
        });
        op("getTraceContentFile", call -> {
            Inst inst = instances.get(call.get("traceInstanceIndexId"));
            Store.StoredFile f = inst == null || inst.contentFile == null ? null : store.files.get(inst.contentFile);
            if (f == null) {
                return result("0", "没有正文");
            }
            return result("1", new JSONObject().put("fileName", f.name).put("fullPath", f.id).put("fileSize", f.bytes.length));
        });
        op("getContentFilePath", call -> {
            Store.StoredFile f = store.files.get(call.get("fileFullPath"));
            return range(f.bytes, call);
        });
        op("saveTraceMind", call -> {
            Inst inst = handling(call);
            if (inst == null) {
                return result("0", "您不是当前办理人");
            }
            String state = call.get("state");
            if ("1".equals(state)) {
                act(inst, call, "不同意", call.get("attachmentAry"));
                inst.handlers.clear();
                inst.state = "refused";
                return ok("已退回申请人");
            }
            String key = inst.next.optString("KEY", "OK");
            if (!"OK".equals(key)) {
                return result("1", inst.next);
            }
            act(inst, call, "2".equals(state) ? "已阅" : "3".equals(state) ? "已核对" : "同意", call.get("attachmentAry"));
            inst.handlers.remove(call.user.id);
            return ok(advance(inst));
        });
        op("actFinishForPhone", call -> {
            Inst inst = handling(call);
            if (inst == null) {
                return result("0", "您不是当前办理人");
            }
            act(inst, call, "办结", call.get("attachmentAry"));
            inst.handlers.clear();
            inst.queue.clear();
            inst.state = "finished";
            return result("1", "流程已办结");
        });
        op("getUserAryFromUserIdList", call -> {
            String list = call.get("selectedIdList");
            JSONArray info = new JSONArray();
            for (String id : list == null || list.isEmpty() ? new ArrayList<String>(store.users.keySet()) : ids(list)) {
                Store.User u = store.users.get(id);
                info.put(new JSONObject().put("userId", u.id).put("userName", u.name)
                        .put("deptName", store.departments.get(u.deptId)).put("pinyin", u.py.toLowerCase()));
            }
            return result("1", info);
        });
        op("saveTraceMindByUser", call -> moveTo(call, "指定审批", ids(call.get("selectUserId"))));
        op("saveTraceMindByStep", call -> {
            Inst inst = handling(call);
            if (inst == null) {
                return result("0", "您不是当前办理人");
            }
            JSONArray chosen = new JSONArray(call.get("selectedSteps"));
            JSONArray offered = inst.next.optJSONArray("nextStepList");
            List<String> users = new ArrayList<String>();
            List<String> titles = new ArrayList<String>();
            for (int i = 0; i < chosen.length(); i++) {
                JSONObject step = null;
                for (int j = 0; offered != null && j < offered.length(); j++) {
                    if (offered.getJSONObject(j).getString("tracePathDetailId").equals(chosen.getJSONObject(i).getString("tracePathDetailId"))) {
                        step = offered.getJSONObject(j);
                    }
                }
                if (step == null) {
                    return result("0", "没有这个步骤");
                }
                List<String> picked = ids(chosen.getJSONObject(i).optString("userIdList"));
                for (String id : picked.isEmpty() ? ids(step.optString("USERLIST")) : picked) {
                    if (!users.contains(id)) {
                        users.add(id);
                    }
                }
                titles.add(step.getString("pathTitle"));
            }
            return moveTo(call, String.join("、", titles), users);
        });
        op("getTraceActionList", call -> {
            JSONArray info = new JSONArray();
            JSONArray actions = seed.getJSONArray("actions");
            for (int i = 0; i < actions.length(); i++) {
                info.put(new JSONObject().put("actionTitle", actions.getJSONObject(i).getString("title"))
                        .put("traceActionDictId", actions.getJSONObject(i).getString("id")));
            }
            return result("1", info);
        });
        op("saveTraceMindByFree", call -> moveTo(call, call.get("pathTitle") + "（" + action(call.get("traceActionDictId")) + "）",
                ids(call.get("traceUserId"))));
        op("saveTraceMindBySecret", call -> {
            call.parameters.put("attachmentAry", call.get("attachmentList"));
            return moveTo(call, action(call.get("traceActionDictId")) + "（秘密）", ids(call.get("userIdList")));
        });
        op("saveTraceMindByRole", call -> {
            JSONArray roles = seed.getJSONArray("roles");
            for (int i = 0; i < roles.length(); i++) {
                if (roles.getJSONObject(i).getString("id").equals(call.get("roleId"))) {
                    return moveTo(call, roles.getJSONObject(i).getString("name"), strings(roles.getJSONObject(i).getJSONArray("users")));
                }
            }
            return result("0", "没有这个角色");
        });
        op("findBackStepsByTraceInstanceIndexId", call -> {
            Inst inst = instances.get(call.get("traceInstanceIndexId"));
            JSONArray info = new JSONArray();
            for (int i = 0; inst != null && i < inst.steps.size() - 1; i++) {
                info.put(new JSONObject().put("orderId", String.valueOf(i)).put("pathTitle", inst.steps.get(i).title));
            }
            return result("1", info);
        });
        op("backStep", call -> {
            Inst inst = handling(call);
            if (inst == null) {
                return result("0", "您不是当前办理人");
            }
            Step back = inst.steps.get(Integer.parseInt(call.get("orderId")));
            act(inst, call, "退回到" + back.title, null);
            inst.queue.add(0, new Step(inst.current().title, inst.current().users));
            start(inst, back.title, back.users);
            return result("1", "已退回到" + back.title);
        });
        op("saveTraceAdd", call -> {
            Inst inst = handling(call);
            List<String> added = ids(call.get("addUserIdList"));
            if (inst == null || added.isEmpty()) {
                return result("0", inst == null ? "您不是当前办理人" : "请选择加签人员");
            }
            String method = call.get("addTraceMethod");
            boolean before = "before".equals(call.get("jqCategory"));
            act(inst, call, (before ? "前加签" : "后加签") + "（方式" + method + "）", call.get("fileAry"));
            Step adding = new Step((before ? "前加签" : "后加签") + "：" + names(added), added);
            if (before) {
                inst.queue.add(0, new Step(inst.current().title, inst.handlers));
                start(inst, adding.title, adding.users);
            } else {
                inst.handlers.remove(call.user.id);
                inst.queue.add(0, adding);
                if (inst.handlers.isEmpty()) {
                    advance(inst);
                }
            }
            return result("1", "加签成功");
        });
        op("saveTraceMindByHand", call -> {
            Inst inst = handling(call);
            List<String> readers = ids(call.get("handoutUserList"));
            if (inst == null || readers.isEmpty()) {
                return new JSONObject().put("type", "0").put("info", inst == null ? "您不是当前办理人" : "请选择分发人员").toString();
            }
            for (String id : readers) {
                Handout h = new Handout();
                h.id = "h" + (handouts.size() + 1);
                h.instance = inst.id;
                h.user = id;
                h.from = call.user.id;
                h.date = now();
                handouts.add(h);
            }
            act(inst, call, "分发给" + names(readers), call.get("attachmentAry"));
            String key = inst.next.optString("KEY", "OK");
            if (!"OK".equals(key)) {
                // The next step is chosen as after agreeing; its list stands beside KEY.
                return new JSONObject(inst.next.toString()).put("type", "1").put("info", "已分发").toString();
            }
            inst.handlers.remove(call.user.id);
            return new JSONObject().put("type", "1").put("info", "已分发，" + advance(inst)).put("KEY", "OK").toString();
        });
        op("getTraceHandoutId", call -> {
            for (Handout h : handouts) {
                if (h.instance.equals(call.get("traceIndexId")) && h.user.equals(call.user.id)) {
                    return result("1", new JSONObject().put("handoutId", h.id)
                            .put("traceMark", String.valueOf(instances.get(h.instance).mark)));
                }
            }
            return result("0", "没有分发给您");
        });
        op("saveHandoutMind", call -> {
            for (Handout h : handouts) {
                if (h.id.equals(call.get("traceHandoutId")) && h.user.equals(call.user.id)) {
                    h.mind = call.get("mindStr");
                    h.readTime = now();
                    return result("1", "");
                }
            }
            return result("0", "没有这份分发");
        });
        op("recordShow", call -> {
            Inst inst = instances.get(call.get("traceInstanceIndexId"));
            if (inst == null) {
                return result("0", "流程不存在");
            }
            JSONArray pathList = new JSONArray();
            for (Step s : inst.steps) {
                JSONArray details = new JSONArray();
                for (JSONObject e : s.entries) {
                    details.put(new JSONObject().put("traceResult", e.getString("result")).put("traceMind", e.getString("mind"))
                            .put("traceDate", e.getString("date")).put("traceUser", name(e.getString("user")))
                            .put("fileAry", e.getJSONArray("files").toString()));
                }
                pathList.put(new JSONObject().put("lineShow", s.title).put("detailShowList", details));
            }
            return result("1", new JSONObject().put("traceTitle", inst.title).put("userName", name(inst.creator))
                    .put("traceStartTime", inst.date).put("fileAry", inst.applied.toString()).put("pathList", pathList));
        });
        op("getHandleHistoryShow", call -> {
            Inst inst = instances.get(call.get("traceInstanceIndexId"));
            JSONArray rows = new JSONArray();
            List<String> all = new ArrayList<String>();
            for (Step s : inst.steps) {
                for (String id : s.users) {
                    if (!all.contains(id)) {
                        all.add(id);
                    }
                }
                for (JSONObject e : s.entries) {
                    rows.put(new JSONObject().put("undertakeUserId", e.getString("user")).put("undertakeUserName", name(e.getString("user")))
                            .put("undertakeTime", e.getString("date")).put("undertakeMemo", e.getString("result") + "：" + e.getString("mind")));
                }
            }
            return result("1", new JSONObject().put("allhostList", names(all)).put("handleViewList", rows));
        });
        op("getReadHistoryShow", call -> {
            Inst inst = instances.get(call.get("traceInstanceIndexId"));
            JSONArray rows = new JSONArray();
            List<String> unread = new ArrayList<String>();
            for (Handout h : readers(inst)) {
                if (h.readTime == null) {
                    unread.add(h.user);
                } else {
                    rows.put(new JSONObject().put("viewUserId", h.user).put("viewUserName", name(h.user))
                            .put("readTime", h.readTime).put("readMind", h.mind));
                }
            }
            List<String> all = new ArrayList<String>();
            for (Handout h : readers(inst)) {
                all.add(h.user);
            }
            return result("1", new JSONObject().put("traceTitle", inst.title).put("receiveList", names(all))
                    .put("notReceiveList", names(unread)).put("showNoReadListFlg", "true").put("handoutViewList", rows));
        });
    }

    /** The pages the app opens: a new application's form, an instance's form and its edit form. */
    public byte[] page(String method, String path, String query, String body) throws JSONException {
        Map<String, String> form = form(query);
        form.putAll(form(body));
        Store.User user = store.sessionUser(form.get("sid"));
        String html;
        if (path.equals(PAGES + "new.html")) {
            JSONObject t = template(form.get("template"));
            if ("POST".equals(method) && user != null) {
                Inst inst = create(t, form.get("path"), user.id, form.get("title"));
                html = "<p>已提交：" + Soap.escape(inst.title) + "，等待" + Soap.escape(names(inst.handlers)) + "办理</p>";
            } else {
                html = "<form method=\"post\"><input type=\"hidden\" name=\"sid\" value=\"" + Soap.escape(form.get("sid"))
                        + "\"><input type=\"hidden\" name=\"template\" value=\"" + t.getString("id") + "\"><input type=\"hidden\" name=\"path\" value=\""
                        + Soap.escape(form.get("path")) + "\"><h1>" + t.getString("title") + "</h1><input name=\"title\" value=\""
                        + t.getString("title") + "\"><button>提交</button></form>";
            }
        } else if (path.startsWith(PAGES + "view/") || path.startsWith(PAGES + "edit/")) {
            Inst inst = instances.get(path.substring(path.lastIndexOf('/') + 1).replace(".html", ""));
            if (inst == null) {
                return null;
            }
            boolean edit = path.startsWith(PAGES + "edit/") && user != null && inst.handlers.contains(user.id);
            if (edit && "POST".equals(method) && form.get("title") != null) {
                inst.title = form.get("title");
            }
            StringBuilder steps = new StringBuilder();
            for (Step s : inst.steps) {
                steps.append("<h3>").append(Soap.escape(s.title)).append("</h3>");
                for (JSONObject e : s.entries) {
                    steps.append("<p>").append(Soap.escape(name(e.getString("user")))).append(" ").append(e.getString("result"))
                            .append("：").append(Soap.escape(e.getString("mind")))
                            .append(e.getString("sign").isEmpty() ? "" : "<img src=\"/" + Soap.escape(e.getString("sign")) + "\">").append("</p>");
                }
            }
            html = (edit ? "<form method=\"post\"><input name=\"title\" value=\"" + Soap.escape(inst.title) + "\"><button>保存</button></form>"
                    : "<h1>" + Soap.escape(inst.title) + "</h1>") + "<p>申请人：" + Soap.escape(name(inst.creator)) + " " + inst.date + "</p>"
                    + steps + "<div id=\"sign\"></div><script>function writeTraceForPhone(p){document.getElementById('sign').innerHTML="
                    + "'<img src=\"/'+p+'\">';}function deleteSignForTrace(){document.getElementById('sign').innerHTML='';}</script>";
        } else {
            return null;
        }
        return ("<html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected void counts(Store.User user, JSONObject info) throws JSONException {
        int[] n = new int[MESSAGE + 1];
        for (Inst inst : instances.values()) {
            if (inst.handlers.contains(user.id)) {
                n[inst.mark]++;
            }
        }
        for (Handout h : handouts) {
            if (h.user.equals(user.id) && h.readTime == null) {
                n[instances.get(h.instance).mark]++;
            }
        }
        for (int i = 0; i < 3; i++) {
            info.put("traceNum" + i, String.valueOf(n[i]));
        }
    }

    private interface Row {
        JSONObject of(Inst inst, String user) throws JSONException;
    }

    private String page(Call call, Row row) throws JSONException {
        JSONArray list = new JSONArray();
        List<Inst> newestFirst = new ArrayList<Inst>(instances.values());
        java.util.Collections.reverse(newestFirst);
        newestFirst.sort((a, b) -> b.date.compareTo(a.date));
        for (Inst inst : newestFirst) {
            JSONObject r = inst.mark == Integer.parseInt(call.get("traceMark")) ? row.of(inst, call.user.id) : null;
            if (r != null) {
                list.put(r);
            }
        }
        return paged(list, call);
    }

    private static String paged(JSONArray all, Call call) throws JSONException {
        return result("1", new JSONObject().put("RecordNums", String.valueOf(all.length())).put("list", page(all, call, PAGE_SIZE)));
    }

    private JSONObject row(Inst inst) throws JSONException {
        return new JSONObject().put("traceInstanceIndexId", inst.id).put("traceTitle", inst.title)
                .put("createUserName", name(inst.creator)).put("linkId", inst.id).put("linkType", "traceWait")
                .put("traceStartTime", inst.date);
    }

    /** Whether the user acted on a step after the application. */
    private static boolean acted(Inst inst, String user) throws JSONException {
        for (Step s : inst.steps.subList(1, inst.steps.size())) {
            for (JSONObject e : s.entries) {
                if (e.getString("user").equals(user)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the user applied, was asked to act on a step or was handed a copy. */
    private boolean sees(Inst inst, String user) {
        if (user.equals(inst.creator) || asked(inst, user)) {
            return true;
        }
        for (Handout h : readers(inst)) {
            if (h.user.equals(user)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user was asked to act on a step after the application. */
    static boolean asked(Inst inst, String user) {
        for (Step s : inst.steps.subList(1, inst.steps.size())) {
            if (s.users.contains(user)) {
                return true;
            }
        }
        return false;
    }

    /** Puts the flags of the buttons that the instance's current step offers into info. */
    static void buttons(Inst inst, JSONObject info) throws JSONException {
        for (java.util.Iterator<String> keys = inst.buttons.keys(); keys.hasNext();) {
            String key = keys.next();
            info.put(key, inst.buttons.get(key));
        }
    }

    private List<Handout> readers(Inst inst) {
        List<Handout> list = new ArrayList<Handout>();
        for (Handout h : handouts) {
            if (h.instance.equals(inst.id)) {
                list.add(h);
            }
        }
        return list;
    }

    /** The instance of the call if its user must act on it now, else null. */
    private Inst handling(Call call) {
        Inst inst = instances.get(call.get("traceInstanceIndexId"));
        return inst != null && inst.handlers.contains(call.user.id) ? inst : null;
    }

    /**
     * Records the user's opinion (with signature) on the current step. The attachments sent back
     * are the approval's files from now on; the step keeps those that the user added.
     */
    private void act(Inst inst, Call call, String result, String attachments) throws JSONException {
        JSONArray files = new JSONArray();
        if (attachments != null && !attachments.isEmpty()) {
            Set<String> had = new HashSet<String>();
            for (int i = 0; i < inst.files.length(); i++) {
                had.add(inst.files.getJSONObject(i).optString("fileId"));
            }
            JSONArray sent = stored(attachments);
            for (int i = 0; i < sent.length(); i++) {
                if (!had.contains(sent.getJSONObject(i).optString("fileId"))) {
                    files.put(sent.getJSONObject(i));
                }
            }
            inst.files = sent;
        }
        String sign = call.get("otherData") == null ? "" : call.get("otherData");
        inst.current().entries.add(new JSONObject().put("user", call.user.id).put("result", result)
                .put("mind", call.get("traceMind") == null ? "" : call.get("traceMind")).put("date", now()).put("files", files)
                .put("sign", sign.startsWith("OAapp/") ? sign : ""));
    }

    /** The user acts and the instance moves on to the chosen users. */
    private String moveTo(Call call, String title, List<String> users) throws JSONException {
        Inst inst = handling(call);
        if (inst == null || users.isEmpty()) {
            return result("0", inst == null ? "您不是当前办理人" : "请选择办理人");
        }
        act(inst, call, "同意", call.get("attachmentAry"));
        start(inst, title, users);
        return result("1", "已提交" + title + "：" + names(users));
    }

    static void start(Inst inst, String title, List<String> users) {
        inst.steps.add(new Step(title, users));
        inst.handlers = new ArrayList<String>(users);
        inst.next = new JSONObject();
        inst.state = "running";
    }

    /** After the current step's last user acted: the next queued step, or the end. */
    private String advance(Inst inst) {
        if (!inst.handlers.isEmpty()) {
            return "等待其他人办理";
        }
        if (inst.queue.isEmpty()) {
            inst.state = "finished";
            return "流程已完成";
        }
        Step next = inst.queue.remove(0);
        start(inst, next.title, next.users);
        return "已提交" + next.title;
    }

    private Inst create(JSONObject template, String pathId, String creator, String title) throws JSONException {
        JSONArray paths = template.getJSONArray("paths");
        JSONObject path = paths.getJSONObject(0);
        for (int i = 0; i < paths.length(); i++) {
            if (paths.getJSONObject(i).getString("id").equals(pathId)) {
                path = paths.getJSONObject(i);
            }
        }
        Inst inst = begin("t" + (instances.size() + 1), template.getInt("mark"),
                title == null || title.isEmpty() ? template.getString("title") : title, creator);
        start(inst, path.getString("title"), strings(path.getJSONArray("users")));
        return inst;
    }

    /** A new instance whose creator has applied; its first step is still to start. */
    public Inst begin(String id, int mark, String title, String creator) throws JSONException {
        Inst inst = new Inst();
        inst.id = id;
        inst.mark = mark;
        inst.title = title;
        inst.creator = creator;
        inst.date = now();
        Step apply = new Step("申请人", Arrays.asList(creator));
        apply.entries.add(new JSONObject().put("user", creator).put("result", "提交").put("mind", "").put("date", inst.date)
                .put("files", new JSONArray()).put("sign", ""));
        inst.steps.add(apply);
        instances.put(inst.id, inst);
        return inst;
    }

    private void seedInstances() throws JSONException {
        JSONArray list = seed.optJSONArray("instances");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            JSONObject t = template(o.getString("template"));
            Inst inst = create(t, o.optString("path"), o.getString("creator"), o.getString("title"));
            inst.date = o.getString("date");
            inst.steps.get(0).entries.get(0).put("date", inst.date);
            inst.next = o.optJSONObject("next") == null ? new JSONObject() : o.getJSONObject("next");
            inst.buttons = o.optJSONObject("buttons") == null ? new JSONObject() : o.getJSONObject("buttons");
            JSONArray files = o.optJSONArray("files");
            for (int j = 0; files != null && j < files.length(); j++) {
                inst.files.put(store.files.get(files.getString(j)).json());
                inst.applied.put(store.files.get(files.getString(j)).json());
            }
            if (o.has("content")) {
                inst.contentFile = store.addFile(o.getString("content"), o.getString("contentText").getBytes(StandardCharsets.UTF_8)).id;
            }
            JSONArray done = o.optJSONArray("done");
            for (int j = 0; done != null && j < done.length(); j++) {
                String user = done.getString(j);
                inst.current().entries.add(new JSONObject().put("user", user).put("result", "同意").put("mind", "同意")
                        .put("date", inst.date).put("files", new JSONArray()).put("sign", ""));
                inst.handlers.remove(user);
            }
            if (inst.handlers.isEmpty()) {
                advance(inst);
            }
            JSONArray readers = o.optJSONArray("handouts");
            for (int j = 0; readers != null && j < readers.length(); j++) {
                Handout h = new Handout();
                h.id = "h" + (handouts.size() + 1);
                h.instance = inst.id;
                h.user = readers.getString(j);
                h.from = inst.creator;
                h.date = inst.date;
                handouts.add(h);
            }
        }
    }

    private JSONObject template(String id) throws JSONException {
        JSONArray templates = seed.getJSONArray("templates");
        for (int i = 0; i < templates.length(); i++) {
            if (templates.getJSONObject(i).getString("id").equals(id)) {
                return templates.getJSONObject(i);
            }
        }
        throw new JSONException("no template " + id);
    }

    private String action(String id) throws JSONException {
        JSONArray actions = seed.getJSONArray("actions");
        for (int i = 0; i < actions.length(); i++) {
            if (actions.getJSONObject(i).getString("id").equals(id)) {
                return actions.getJSONObject(i).getString("title");
            }
        }
        return "审批";
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < a.length(); i++) {
            list.add(a.getString(i));
        }
        return list;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String ok(String message) throws JSONException {
        return result("1", new JSONObject().put("KEY", "OK").put("alertMsg", message));
    }
}
