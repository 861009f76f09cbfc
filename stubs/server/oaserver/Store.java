/*
 * State of the OA server replacement, in memory: companies, departments and users with their
 * passwords and module flags from the seed file, the live login sessions, and what each module
 * keeps. Every reply is computed from it.
 */
package oaserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    /** A stored file: an attachment, an upload in progress or a picture. */
    public static class StoredFile {
        public String id;
        public String name;
        public byte[] bytes = new byte[0];

        /** The file as the app's file lists carry it. */
        public JSONObject json() {
            try {
                return new JSONObject().put("fileId", id).put("fileName", name).put("fileLength", bytes.length)
                        .put("downloadLink", FILES + id);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class User {
        public String id;
        public String loginId;
        public String name;
        public String password;
        public String deptId;
        public JSONObject flags;
        /** Address book: pinyin initial, phones, avatar (Base64 JPEG or ""), last change. */
        public String py;
        public String mobile;
        public String bizPhone;
        public String tel;
        public String avatar;
        /** The users whose calendars this user may see. */
        public JSONArray calendarSee = new JSONArray();
        /** The users whose diaries this user may read. */
        public JSONArray diaryRead = new JSONArray();
        /** Online attendance: "" none, "3" with the noon punches. */
        public String attendanceRank = "";
        public long updated = System.currentTimeMillis();
    }

    public final JSONObject seed;
    /** The seed file's folder, where seeded files lie. */
    public final File dir;
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** Department id to name. */
    public final Map<String, String> departments = new LinkedHashMap<String, String>();
    /** Users removed from the company, with the time of removal. */
    public final Map<String, Long> removedUsers = new HashMap<String, Long>();
    /** Live sessions: session id to user id. */
    public final Map<String, String> sessions = new HashMap<String, String>();
    /** Uploaded and seeded files by id, served by GET at FILES + id. */
    public final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    public static final String FILES = "/OAapp/files/";
    final List<Module> modules = new ArrayList<Module>();

    public Store(File seedFile) throws IOException {
        dir = seedFile.getAbsoluteFile().getParentFile();
        try {
            seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
            JSONArray depts = seed.getJSONArray("departments");
            for (int i = 0; i < depts.length(); i++) {
                departments.put(depts.getJSONObject(i).getString("id"), depts.getJSONObject(i).getString("name"));
            }
            JSONArray list = seed.getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                User u = new User();
                u.id = o.getString("id");
                u.loginId = o.getString("loginId");
                u.name = o.getString("name");
                u.password = o.getString("password");
                u.deptId = o.getString("deptId");
                u.flags = o.getJSONObject("flags");
                u.py = o.getString("py");
                u.mobile = o.optString("mobile");
                u.bizPhone = o.optString("bizPhone");
                u.tel = o.optString("tel");
                u.avatar = o.optString("avatar");
                if (o.has("calendarSee")) {
                    u.calendarSee = o.getJSONArray("calendarSee");
                }
                if (o.has("diaryRead")) {
                    u.diaryRead = o.getJSONArray("diaryRead");
                }
                u.attendanceRank = o.optString("attendanceRank");
                users.put(u.id, u);
            }
        } catch (JSONException e) {
            throw new IOException("bad seed file " + seedFile, e);
        }
    }

    /** The module of the given class. */
    public <T extends Module> T module(Class<T> type) {
        for (Module m : modules) {
            if (type.isInstance(m)) {
                return type.cast(m);
            }
        }
        return null;
    }

    public synchronized User userByLogin(String loginId) {
        for (User u : users.values()) {
            if (u.loginId.equals(loginId)) {
                return u;
            }
        }
        return null;
    }

    /** A new user of the company. */
    public synchronized void addUser(User user) {
        user.updated = System.currentTimeMillis();
        users.put(user.id, user);
        removedUsers.remove(user.id);
    }

    /** A user leaves the company: their sessions end. */
    public synchronized void removeUser(String userId) {
        users.remove(userId);
        removedUsers.put(userId, System.currentTimeMillis());
        sessions.values().removeIf(userId::equals);
    }

    public synchronized String openSession(User user) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, user.id);
        return id;
    }

    public synchronized User sessionUser(String sessionId) {
        String userId = sessionId == null ? null : sessions.get(sessionId);
        return userId == null ? null : users.get(userId);
    }

    public synchronized StoredFile addFile(String name, byte[] bytes) {
        StoredFile f = new StoredFile();
        f.id = "f" + (files.size() + 1);
        f.name = name;
        f.bytes = bytes;
        files.put(f.id, f);
        return f;
    }

    /** A page or stored file that the server serves by GET, or null. */
    public byte[] page(String path) {
        if (path.startsWith(FILES)) {
            StoredFile f = files.get(path.substring(FILES.length()));
            return f == null ? null : f.bytes;
        }
        JSONObject pages = seed.optJSONObject("pages");
        String text = pages == null ? null : pages.optString(path, null);
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }
}
