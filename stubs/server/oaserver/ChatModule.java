/*
 * Chat of the OA server replacement: the six chat servlets /OAapp/HtClientServlet1..6 (send,
 * poll with acknowledgement, delivery and read states, read receipts, pause, failed-send check),
 * the SOAP operations uploadFileForWapChat, getGroupList, getDiscussionGroupList,
 * getGroupUserList and saveChatSetup, and the chat files at /OAapp/chat/<name>. Messages wait in
 * each recipient's queue until its poll acknowledges them; a sender never gets its own. A poll
 * from another device than the user's last login gets "kick off".
 */
package oaserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatModule extends Module {
    public static final String SERVLETS = "/OAapp/HtClientServlet";
    public static final String FILES = "/OAapp/chat/";
    private static final String[] SETUP = {"acceptNotificationFlg", "ringNotificationFlg", "groupRemindFlg",
            "acceptChatFromWapFlg", "acceptChatFromClientFlg"};

    /** One message, keyed by the sender's local id; state 1 at the server, 2 delivered, 3 read, 4 heard. */
    public static class Msg {
        public String id;
        public String sender;
        public String receiver;
        public String groupId = "";
        public String text = "";
        public String image = "";
        public String voice = "";
        public String voiceLength = "";
        public String time;
        public String state = "1";
    }

    public final Map<String, Msg> messages = new LinkedHashMap<String, Msg>();
    /** Per recipient, the ids of the messages its polls have not yet acknowledged. */
    public final Map<String, List<String>> queues = new HashMap<String, List<String>>();
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final Map<String, JSONObject> setups = new HashMap<String, JSONObject>();
    /** The device of each user's last login, and the users whose phones are polling. */
    public final Map<String, String> devices = new HashMap<String, String>();
    public final Set<String> polling = new HashSet<String>();
    private final JSONArray groups;

    public ChatModule(Store store) {
        super(store);
        groups = store.seed.optJSONArray("chatGroups");
        op("uploadFileForWapChat", call -> {
            if (messages.containsKey(call.get("clientId"))) {
                return result("1", "already exist");
            }
            Msg m = new Msg();
            boolean image = "1".equals(call.get("type"));
            String name = call.get("clientId") + (image ? ".jpg" : ".amr");
            files.put(name, Base64.getMimeDecoder().decode(call.get("bytes")));
            if (image) {
                m.image = FILES + name;
            } else {
                m.voice = FILES + name;
                m.voiceLength = call.get("voiceLength");
            }
            return send(m, call.get("clientId"), call.get("senderId"), call.get("receiverId"), call.get("groupId"));
        });
        op("getGroupList", call -> groups(call.user, "group"));
        op("getDiscussionGroupList", call -> groups(call.user, "team"));
        op("getGroupUserList", call -> {
            JSONArray info = new JSONArray();
            JSONObject group = group(call.get("groupId"));
            for (String id : group == null ? new ArrayList<String>() : members(group)) {
                info.put(new JSONObject().put("userId", id).put("userName", name(id)));
            }
            return new JSONObject().put("info", info).toString();
        });
        op("saveChatSetup", call -> {
            JSONObject setup = setup(call.user.id);
            for (String flag : SETUP) {
                setup.put(flag, "1".equals(call.get(flag)) ? "1" : "0");
            }
            return new JSONObject().put("type", "1").toString();
        });
    }

    /** The chat setup that the login reply carries; the seed's default until the user saves one. */
    public JSONObject setup(String userId) throws JSONException {
        if (!setups.containsKey(userId)) {
            setups.put(userId, new JSONObject(store.seed.getJSONObject("chatSetup").toString()));
        }
        return setups.get(userId);
    }

    private JSONObject group(String id) throws JSONException {
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("id").equals(id)) {
                return groups.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<String> members(JSONObject group) throws JSONException {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < group.getJSONArray("users").length(); i++) {
            ids.add(group.getJSONArray("users").getString(i));
        }
        return ids;
    }

    private String groups(Store.User user, String type) throws JSONException {
        JSONArray info = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            if (g.getString("type").equals(type) && members(g).contains(user.id)) {
                info.put(new JSONObject().put("groupId", g.getString("id")).put("groupName", g.getString("name")));
            }
        }
        return new JSONObject().put("info", info).toString();
    }

    /** Queues the message for its recipients: the receiver, or the group's other members. */
    private String send(Msg m, String id, String sender, String receiver, String groupId) throws JSONException {
        m.id = id;
        m.sender = sender;
        m.time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        List<String> to = new ArrayList<String>();
        JSONObject group = groupId == null || groupId.isEmpty() ? null : group(groupId);
        if (group != null) {
            m.groupId = groupId;
            to.addAll(members(group));
            to.remove(sender);
        } else if (store.users.containsKey(receiver)) {
            m.receiver = receiver;
            to.add(receiver);
        } else {
            return new JSONObject().put("type", "1").put("info", new JSONObject().put("clientId", id).put("receiveState", "0")).toString();
        }
        messages.put(id, m);
        for (String user : to) {
            queues.computeIfAbsent(user, k -> new ArrayList<String>()).add(id);
        }
        return new JSONObject().put("type", "1").put("info", new JSONObject().put("clientId", id).put("receiveState", "1")).toString();
    }

    /** A servlet's reply body, or null for an unknown servlet. */
    public String servlet(String path, Map<String, String> form) throws JSONException {
        switch (path.substring(SERVLETS.length())) {
            case "1":
                Msg m = new Msg();
                m.text = form.get("content").replace("#6x;", "+").replace("#7x;", "=");
                if (messages.containsKey(form.get("chatId"))) {
                    return result("1", "already exist");
                }
                return send(m, form.get("chatId"), form.get("sender"), form.get("receiver"), form.get("groupId"));
            case "2":
                return poll(form.get("receiver"), form.get("receivedIdList"), form.get("macAddr"));
            case "3": {
                JSONArray info = new JSONArray();
                JSONArray asked = new JSONArray(form.get("array"));
                for (int i = 0; i < asked.length(); i++) {
                    Msg sent = messages.get(asked.getJSONObject(i).getString("clientId"));
                    if (sent != null && sent.sender.equals(form.get("senderId")) && sent.state.compareTo("3") >= 0) {
                        info.put(new JSONObject().put("clientId", sent.id).put("state", sent.state));
                    }
                }
                return new JSONObject().put("type", "1").put("info", info).toString();
            }
            case "4": {
                Msg read = messages.get(form.get("clientId"));
                if (read != null && form.get("receiver").equals(read.receiver) && read.state.compareTo(form.get("state")) < 0) {
                    read.state = form.get("state");
                }
                return "ok";
            }
            case "5":
                polling.remove(form.get("receiver"));
                return Base64.getEncoder().encodeToString(new JSONObject().put("type", "1").toString().getBytes(StandardCharsets.UTF_8));
            case "6": {
                JSONArray info = new JSONArray();
                for (String id : ids(form.get("clientId"))) {
                    Msg sent = messages.get(id);
                    if (sent != null && sent.sender.equals(form.get("sender"))) {
                        info.put(new JSONObject().put("chatId", id).put("receiveState", sent.state));
                    }
                }
                return info.toString();
            }
            default:
                return null;
        }
    }

    private String poll(String userId, String received, String device) throws JSONException {
        String last = devices.get(userId);
        if (device != null && !device.isEmpty() && last != null && !last.isEmpty() && !last.equals(device)) {
            return "kick off";
        }
        polling.add(userId);
        List<String> queue = queues.computeIfAbsent(userId, k -> new ArrayList<String>());
        for (String id : received == null ? new String[0] : received.split("__")) {
            if (queue.remove(id) && messages.get(id).receiver != null && "1".equals(messages.get(id).state)) {
                messages.get(id).state = "2";
            }
        }
        JSONArray items = new JSONArray();
        for (String id : queue) {
            Msg m = messages.get(id);
            JSONObject group = group(m.groupId);
            items.put(new JSONObject().put("clientId", m.id).put("sender", m.sender).put("senderName", name(m.sender))
                    .put("content", m.text).put("sendTime", m.time).put("groupId", m.groupId)
                    .put("groupName", group == null ? "" : group.getString("name"))
                    .put("imageDownloadPath", m.image).put("voiceDownloadPath", m.voice).put("voiceLength", m.voiceLength));
        }
        return Base64.getEncoder().encodeToString(items.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A chat file's bytes, or null. */
    public byte[] page(String path) {
        return files.get(path.substring(FILES.length()));
    }
}
