/*
 * A module of the OA server replacement: the operations it answers, and its share of the
 * counts on the main menu (getMainUnDoNum).
 */
package oaserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Module {
    public interface Op {
        String call(Call call) throws JSONException;
    }

    final Map<String, Op> operations = new HashMap<String, Op>();
    protected final Store store;

    protected Module(Store store) {
        this.store = store;
        store.modules.add(this);
    }

    protected void op(String name, Op op) {
        operations.put(name, op);
    }

    /** Puts this module's counts for the user into getMainUnDoNum's info. */
    protected void counts(Store.User user, JSONObject info) throws JSONException {
    }

    protected static String result(String type, Object info) throws JSONException {
        return new JSONObject().put("type", type).put("info", info).toString();
    }

    /** The page of a list that the call's pageNum (from 1) asks for. */
    protected static JSONArray page(JSONArray all, Call call, int size) throws JSONException {
        int page = Integer.parseInt(call.get("pageNum"));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
            list.put(all.get(i));
        }
        return list;
    }

    /** Base64 of the bytes from the call's filePointer, getLength long (cut at the end). */
    protected static String range(byte[] bytes, Call call) {
        int from = Math.min(bytes.length, Integer.parseInt(call.get("filePointer")));
        int to = Math.min(bytes.length, from + Integer.parseInt(call.get("getLength")));
        return Base64.getEncoder().encodeToString(Arrays.copyOfRange(bytes, from, to));
    }

    /** The ids of ";a;b;" (";;" means everyone). */
    protected List<String> ids(String list) {
        List<String> ids = new ArrayList<String>();
        if (";;".equals(list)) {
            ids.addAll(store.users.keySet());
            return ids;
        }
        for (String id : list == null ? new String[0] : list.split(";")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** The attachments as this server stored them (a recording's name came in Base64). */
    protected JSONArray stored(String attachments) throws JSONException {
        JSONArray given = new JSONArray(attachments);
        JSONArray files = new JSONArray();
        for (int i = 0; i < given.length(); i++) {
            Store.StoredFile f = store.files.get(given.getJSONObject(i).optString("fileId"));
            files.put(f == null ? given.getJSONObject(i) : f.json());
        }
        return files;
    }

    protected static String join(List<String> ids) {
        return ids.isEmpty() ? "" : ";" + String.join(";", ids) + ";";
    }

    protected String name(String userId) {
        Store.User u = store.users.get(userId);
        return u == null ? userId : u.name;
    }

    protected String names(List<String> ids) {
        List<String> names = new ArrayList<String>();
        for (String id : ids) {
            names.add(name(id));
        }
        return String.join(";", names);
    }

    protected static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
