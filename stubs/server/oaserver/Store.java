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
    public static class User {
        public String id;
        public String loginId;
        public String name;
        public String password;
        public String deptId;
        public JSONObject flags;
    }

    public final JSONObject seed;
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** Live sessions: session id to user id. */
    public final Map<String, String> sessions = new HashMap<String, String>();
    final List<Module> modules = new ArrayList<Module>();

    public Store(File seedFile) throws IOException {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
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
                users.put(u.id, u);
            }
        } catch (JSONException e) {
            throw new IOException("bad seed file " + seedFile, e);
        }
    }

    public synchronized User userByLogin(String loginId) {
        for (User u : users.values()) {
            if (u.loginId.equals(loginId)) {
                return u;
            }
        }
        return null;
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

    /** A page that the server serves by GET, or null. */
    public byte[] page(String path) {
        JSONObject pages = seed.optJSONObject("pages");
        String text = pages == null ? null : pages.optString(path, null);
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }
}
