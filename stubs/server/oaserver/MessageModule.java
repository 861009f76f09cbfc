/*
 * Message (internal mail) operations of the OA server replacement. Messages are kept per user: a
 * sent message is in the sender's sent box and in each receiver's, cc's and bcc's inbox, unread
 * until opened. A module with approval paths sends its messages through TraceModule's workflow
 * (an instance of mark MESSAGE under the message's id): a path's users take its first step, or,
 * where it names none, the sender chooses them as its "next" asks. Whoever must act finds the
 * message as an "IMSG" row in their inbox; the last step's agreement or completing delivers it,
 * disagreeing returns it to the sender's inbox.
 */
package oaserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageModule extends Module {
    static final int PAGE_SIZE = 30;
    static final String IMSG = "IMSG";

    /** One message. state is "" for a plain message, else pending, agreed or refused. */
    public static class Msg {
        public String id;
        public int type;
        public String sender;
        public String title;
        public String content;
        public String date;
        public List<String> to = new ArrayList<String>();
        public List<String> cc = new ArrayList<String>();
        public List<String> bcc = new ArrayList<String>();
        public JSONArray files = new JSONArray();
        public JSONArray pics = new JSONArray();
        public boolean system;
        public boolean important;
        /** What a row opens besides the message: linkType (such as MEETING) and its linkId. */
        public String linkType = "";
        public String linkId = "";
        public String state = "";
        public final Map<String, String> readAt = new LinkedHashMap<String, String>();
        public final Set<String> deleted = new HashSet<String>();

        boolean delivered() {
            return state.isEmpty() || "agreed".equals(state);
        }

        boolean addressedTo(String userId) {
            return to.contains(userId) || cc.contains(userId) || bcc.contains(userId);
        }
    }

    public final List<Msg> messages = new ArrayList<Msg>();
    private final JSONArray modules;
    private final TraceModule trace;

    public MessageModule(Store store) {
        super(store);
        trace = store.module(TraceModule.class);
        modules = store.seed.optJSONArray("msgModules");
        JSONArray seeded = store.seed.optJSONArray("messages");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject o = seeded.optJSONObject(i);
            Msg m = add(o.optInt("type"), o.optString("sender"), o.optString("title"), o.optString("content"), o.optString("date"));
            m.to = ids(o.optString("to"));
            m.cc = ids(o.optString("cc"));
            m.system = o.optBoolean("system");
            m.linkType = o.optString("linkType");
            m.linkId = o.optString("linkId");
            if (o.has("path")) {
                try {
                    TraceModule.Inst inst = route(m, path(m.type, o.getString("path")));
                    inst.next = o.optJSONObject("next") == null ? inst.next : o.getJSONObject("next");
                    inst.buttons = o.optJSONObject("buttons") == null ? inst.buttons : o.getJSONObject("buttons");
                } catch (JSONException e) {
                    throw new IllegalStateException("bad message seed", e);
                }
            }
            for (String f : ids(o.optString("files"))) {
                m.files.put(store.files.get(f).json());
            }
            for (String f : ids(o.optString("pics"))) {
                m.pics.put(store.files.get(f).json());
            }
            for (String r : ids(o.optString("read"))) {
                m.readAt.put(r, m.date);
            }
        }
        op("getMsgModuleList", call -> {
            JSONArray rank = new JSONArray();
            for (int i = 0; i < modules.length(); i++) {
                JSONObject mod = modules.getJSONObject(i);
                int type = mod.getInt("type");
                String prefix = "HtMsg0" + type;
                JSONArray typeAry = new JSONArray();
                if (mod.optBoolean("send", true)) {
                    typeAry.put(new JSONObject().put("FunctionId", prefix + "001").put("MenuName", "新建"));
                }
                typeAry.put(new JSONObject().put("FunctionId", prefix + "002").put("MenuName", "发件箱"));
                typeAry.put(new JSONObject().put("FunctionId", prefix + "003").put("MenuName", "收件箱"));
                rank.put(new JSONObject().put("msgModuleName", mod.getString("name")).put("msgNum", unread(call.user.id, type))
                        .put("msgType", String.valueOf(type)).put("typeAry", typeAry));
            }
            return new JSONObject().put("info", new JSONObject().put("rank", rank)).toString();
        });
        op("getMessageList", call -> {
            int type = Integer.parseInt(call.get("msgType"));
            boolean inbox = "1".equals(call.get("receiveFlg"));
            List<Msg> box = new ArrayList<Msg>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                Msg m = messages.get(i);
                if (m.type == type && (inbox ? inInbox(m, call.user.id) : inSentBox(m, call.user.id))) {
                    box.add(m);
                }
            }
            int page = Math.max(1, Integer.parseInt(call.get("pageNum")));
            JSONArray list = new JSONArray();
            for (Msg m : box.subList(Math.min(box.size(), (page - 1) * PAGE_SIZE), Math.min(box.size(), page * PAGE_SIZE))) {
                boolean approving = inbox && approval(m, call.user.id) != null;
                list.put(new JSONObject().put("MsgId", m.id).put("MsgTitle", m.title).put("Senddatetime", m.date)
                        .put("linkId", approving ? m.id : m.linkId).put("linkType", approving ? IMSG : m.linkType)
                        .put("SenderName", name(m.sender)).put("ReceiverName", names(m.to)).put("MsgType", String.valueOf(m.type))
                        .put("AttachmenList", m.files.length() == 0 ? "NULL" : m.files.toString())
                        .put("SystemMsgMark", m.system ? "1" : "0")
                        .put("readFlg", String.valueOf(!inbox || m.readAt.containsKey(call.user.id))));
            }
            return new JSONObject().put("info", new JSONObject().put("RecordNums", String.valueOf(box.size())).put("PageList", list)).toString();
        });
        op("getMsgInfoWithAttachmentDetail", call -> {
            Msg m = find(call.get("msgId"));
            String me = call.user.id;
            if (m == null || !(inInbox(m, me) || inSentBox(m, me))) {
                return result("0", "该消息不存在或已删除");
            }
            if (inInbox(m, me) && !m.readAt.containsKey(me) && !"pending".equals(m.state)) {
                m.readAt.put(me, now());
            }
            JSONObject info = new JSONObject().put("MsgTitle", m.title).put("MsgContent", m.content).put("Senddatetime", m.date)
                    .put("SenderName", name(m.sender)).put("ReceiverName", names(m.to)).put("CcName", names(m.cc))
                    .put("BccName", me.equals(m.sender) ? names(m.bcc) : "").put("SystemMsgMark", m.system ? "1" : "0")
                    .put("msgModularName", module(m.type).getString("name")).put("MsgType", String.valueOf(m.type))
                    .put("AttachmenList", m.files.toString());
            if (m.pics.length() > 0) {
                info.put("imgUrl", "http://" + call.host + m.pics.getJSONObject(0).getString("downloadLink"));
            }
            return result("1", info);
        });
        op("getMsgRank", call -> new JSONObject().put("info", new JSONObject().put("DEL", "true").put("REPLY", "true")
                .put("REVERT", "true")).toString());
        op("deleteAMsg", call -> {
            Msg m = find(call.get("msgId"));
            if (m == null) {
                return result("0", "该消息不存在");
            }
            m.deleted.add(("true".equals(call.get("senderFlg")) ? "out:" : "in:") + call.user.id);
            return result("1", "");
        });
        op("getMsgViewList", call -> {
            Msg m = find(call.get("msgId"));
            JSONArray readers = new JSONArray();
            Map<String, String> readAt = m == null ? Collections.<String, String>emptyMap() : m.readAt;
            for (Map.Entry<String, String> e : readAt.entrySet()) {
                Store.User u = store.users.get(e.getKey());
                readers.put(new JSONObject().put("userName", u.name).put("deptName", store.departments.get(u.deptId))
                        .put("readTime", e.getValue()));
            }
            return new JSONObject().put("info", readers).toString();
        });
        op("replyMsg", call -> {
            Msg m = find(call.get("msgId"));
            if (m == null) {
                return result("0", "该消息不存在");
            }
            String type = call.get("type");
            List<String> to = new ArrayList<String>();
            List<String> cc = new ArrayList<String>();
            if (!"2".equals(type)) {
                to.add(m.sender);
            }
            if ("1".equals(type)) {
                for (String id : m.to) {
                    if (!to.contains(id) && !id.equals(call.user.id)) {
                        to.add(id);
                    }
                }
                for (String id : m.cc) {
                    if (!id.equals(call.user.id)) {
                        cc.add(id);
                    }
                }
            }
            JSONObject info = new JSONObject().put("MsgTitle", ("2".equals(type) ? "转发：" : "回复：") + m.title)
                    .put("MsgContent", "\n\n------ " + name(m.sender) + " " + m.date + " ------\n" + m.content)
                    .put("SenderName", name(m.sender)).put("Receiver", to.isEmpty() ? "null" : join(to))
                    .put("ReceiverName", names(to)).put("Cc", join(cc)).put("CcName", cc.isEmpty() ? "null" : names(cc))
                    .put("SystemMsgMark", "0").put("AttachmenList", "2".equals(type) ? m.files.toString() : "[]");
            return result("1", info);
        });
        op("sendMsgForPhone", call -> send(call, false));
        op("sendMsg", call -> send(call, true));
        op("getTraceMsgTypeContent", call -> {
            Msg m = find(call.get("msgId"));
            TraceModule.Inst inst = m == null ? null : approval(m, call.user.id);
            if (inst == null) {
                return result("0", "该消息不需要您审批");
            }
            JSONObject button = new JSONObject().put("yesButtonShow", "同意").put("noButtonShow", "不同意").put("yesFlg", "true")
                    .put("noFlg", "true").put("backFlg", "false").put("addFlg", "false").put("overFlg", "false")
                    .put("attachmentFlg", "true").put("traceTitle", m.title).put("attachmentList", "[]");
            TraceModule.buttons(inst, button);
            JSONObject info = new JSONObject().put("receiverNameStr", names(m.to)).put("receiver", join(m.to))
                    .put("ccNameStr", names(m.cc)).put("cc", join(m.cc)).put("bccNameStr", names(m.bcc)).put("bcc", join(m.bcc))
                    .put("msgTitle", m.title).put("msgContent", m.content).put("msgImportance", m.important ? "1" : "0")
                    .put("msgType", String.valueOf(m.type)).put("msgId", m.id).put("attachment", m.files.toString())
                    .put("picImageAry", m.pics.toString()).put("traceButton", button);
            return result("1", info);
        });
        String[][] approvals = {{"sendMsgForTraceBySaveTrace", "saveTraceMind"}, {"sendMsgForTraceByActFinish", "actFinishForPhone"},
                {"sendMsgForTraceByBackStep", "backStep"}, {"sendMsgForTraceBySelectFree", "saveTraceMindByFree"},
                {"sendMsgForTraceByAddPerson", "saveTraceAdd"}, {"sendMsgForTraceBySelectRole", "saveTraceMindByRole"},
                {"sendMsgForTraceBySelectStep", "saveTraceMindByStep"}, {"sendMsgForTraceBySelectUser", "saveTraceMindByUser"}};
        for (String[] pair : approvals) {
            op(pair[0], call -> approve(call, pair[1]));
        }
    }

    /**
     * The user acts on the message's approval through the workflow's operation of the same
     * parameters; the form's title, text and files, as the user left them, stay with the message.
     */
    private String approve(Call call, String traceOp) throws JSONException {
        Msg m = find(call.get("msgId"));
        TraceModule.Inst inst = m == null ? null : approval(m, call.user.id);
        if (inst == null) {
            return result("0", "该消息不需要您审批");
        }
        JSONObject form = new JSONObject(call.get("otherData"));
        m.title = form.optString("msgTitle", m.title);
        m.content = decode(form.optString("msgContent"), m.content);
        m.files = stored(call.get("attachmentAry"));
        m.readAt.put(call.user.id, now());
        call.parameters.put("traceInstanceIndexId", m.id);
        String reply = trace.operations.get(traceOp).call(call);
        if ("refused".equals(inst.state)) {
            m.state = "refused";
            m.readAt.remove(m.sender);
            return TraceModule.ok("已退回发件人");
        }
        if ("finished".equals(inst.state)) {
            m.state = "agreed";
            m.date = now();
            if ("saveTraceMind".equals(traceOp)) {
                return TraceModule.ok("审批通过，消息已发送");
            }
        }
        return reply;
    }

    /** The message's approval if the user must act on it now, else null. */
    private TraceModule.Inst approval(Msg m, String userId) {
        TraceModule.Inst inst = trace.instances.get(m.id);
        return "pending".equals(m.state) && inst != null && inst.handlers.contains(userId) ? inst : null;
    }

    /** Starts the message's approval on the path; without users of its own the sender chooses them. */
    private TraceModule.Inst route(Msg m, JSONObject path) throws JSONException {
        TraceModule.Inst inst = trace.begin(m.id, TraceModule.MESSAGE, m.title, m.sender);
        List<String> users = ids(path.optString("users"));
        if (users.isEmpty()) {
            inst.handlers.add(m.sender);
        } else {
            TraceModule.start(inst, path.getString("pathTitle"), users);
        }
        inst.next = path.optJSONObject("next") == null ? new JSONObject() : path.getJSONObject("next");
        m.state = "pending";
        return inst;
    }

    private JSONObject path(int type, String id) throws JSONException {
        JSONArray paths = module(type).optJSONArray("paths");
        for (int i = 0; paths != null && i < paths.length(); i++) {
            if (paths.getJSONObject(i).getString("tracePathIndexId").equals(id)) {
                return paths.getJSONObject(i);
            }
        }
        return null;
    }

    /** Sends from the form; a module with approval paths first asks for a path (sendMsgForPhone). */
    private String send(Call call, boolean withPath) throws JSONException {
        int type = Integer.parseInt(call.get("type"));
        JSONObject form = new JSONObject(call.get("otherData"));
        List<String> to = ids(form.optString("receiver"));
        if (to.isEmpty()) {
            return result("0", "请选择收件人");
        }
        JSONArray paths = module(type).optJSONArray("paths");
        JSONObject path = path(type, form.optString("tracePathIndexId", ""));
        if (paths != null && path == null) {
            if (withPath) {
                return result("0", "请选择审批流程");
            }
            return result("1", new JSONObject().put("traceMark", "true").put("tracePathList", paths));
        }
        Msg m = add(type, call.user.id, form.optString("msgTitle"), decode(form.optString("msgContent"), ""), now());
        m.to = to;
        m.cc = ids(form.optString("cc"));
        m.bcc = ids(form.optString("bcc"));
        m.important = form.optInt("importance") == 1;
        m.files = stored(call.get("attachmentAry"));
        m.pics = new JSONArray(call.get("picAttchmentAry"));
        if (path != null) {
            TraceModule.Inst inst = route(m, path);
            if (inst.handlers.contains(m.sender)) {
                return result("1", new JSONObject(inst.next.toString()).put("msgId", m.id));
            }
            return result("1", new JSONObject().put("KEY", "OK").put("alertMsg", "已提交" + path.getString("pathTitle")).put("msgId", m.id));
        }
        return withPath ? result("1", new JSONObject().put("KEY", "OK").put("alertMsg", "发送成功").put("msgId", m.id)) : result("1", "");
    }

    @Override
    protected void counts(Store.User user, JSONObject info) throws JSONException {
        int n = 0;
        for (int i = 0; i < modules.length(); i++) {
            n += unread(user.id, modules.getJSONObject(i).getInt("type"));
        }
        info.put("msgNum", String.valueOf(n));
    }

    private int unread(String userId, int type) {
        int n = 0;
        for (Msg m : messages) {
            if (m.type == type && inInbox(m, userId) && !m.readAt.containsKey(userId)) {
                n++;
            }
        }
        return n;
    }

    private boolean inInbox(Msg m, String userId) {
        TraceModule.Inst inst = trace.instances.get(m.id);
        boolean approving = approval(m, userId) != null || inst != null && TraceModule.asked(inst, userId);
        boolean returned = "refused".equals(m.state) && userId.equals(m.sender);
        return !m.deleted.contains("in:" + userId) && ((m.delivered() && m.addressedTo(userId)) || approving || returned);
    }

    private boolean inSentBox(Msg m, String userId) {
        return userId.equals(m.sender) && !m.deleted.contains("out:" + userId);
    }

    private Msg add(int type, String sender, String title, String content, String date) {
        Msg m = new Msg();
        m.id = "m" + (messages.size() + 1);
        m.type = type;
        m.sender = sender;
        m.title = title;
        m.content = content;
        m.date = date;
        messages.add(m);
        return m;
    }

    private Msg find(String id) {
        for (Msg m : messages) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    private JSONObject module(int type) throws JSONException {
        for (int i = 0; i < modules.length(); i++) {
            if (modules.getJSONObject(i).getInt("type") == type) {
                return modules.getJSONObject(i);
            }
        }
        throw new JSONException("no message module " + type);
    }

    /** The form's Base64 text; "NULL" stands for empty. */
    private static String decode(String base64, String fallback) {
        if (base64 == null || base64.isEmpty()) {
            return fallback;
        }
        String text = new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
        return "NULL".equals(text) ? "" : text;
    }
}
