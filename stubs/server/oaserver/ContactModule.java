/*
 * Address book operations of the OA server replacement: getAddress for the company book (type 2,
 * from the users and departments, synced by the client's dateString: what changed since then in
 * unDelete, who left since then in delete) and for the common (0) and personal (1) books from the
 * seed; downloadAddressImages with a user's avatar, or nothing.
 */
package oaserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

public class ContactModule extends Module {

    public ContactModule(Store store) {
        super(store);
        op("getAddress", call -> {
            JSONArray unDelete = new JSONArray();
            JSONArray delete = new JSONArray();
            String type = call.get("type");
            if ("2".equals(type)) {
                long since = since(call.get("dateString"));
                for (Store.User u : store.users.values()) {
                    if (u.updated >= since) {
                        unDelete.put(entry(u.id, u.name, store.departments.get(u.deptId), u.deptId, u.mobile, u.bizPhone, u.tel, u.py));
                    }
                }
                for (Map.Entry<String, Long> removed : store.removedUsers.entrySet()) {
                    if (removed.getValue() >= since) {
                        delete.put(new JSONObject().put("addressListDetailId", removed.getKey()));
                    }
                }
            } else {
                JSONObject books = store.seed.getJSONObject("addressBooks");
                JSONArray book = "0".equals(type) ? books.getJSONArray("common")
                        : books.getJSONObject("personal").optJSONArray(call.user.id);
                for (int i = 0; book != null && i < book.length(); i++) {
                    JSONObject o = book.getJSONObject(i);
                    unDelete.put(entry(o.getString("id"), o.getString("name"), o.optString("dept"), "",
                            o.optString("mobile"), o.optString("bizPhone"), o.optString("tel"), o.getString("py")));
                }
            }
            return new JSONObject().put("info", new JSONObject().put("unDelete", unDelete).put("delete", delete)).toString();
        });
        op("downloadAddressImages", call -> {
            Store.User user = store.users.get(call.get("userId"));
            return user == null ? "" : user.avatar;
        });
    }

    private static JSONObject entry(String id, String name, String dept, String deptId, String mobile, String bizPhone,
            String tel, String py) throws JSONException {
        return new JSONObject().put("addressListDetailId", id).put("userName", name).put("deptName", dept)
                .put("deptId", deptId).put("personnelMobile", mobile).put("businessTel", bizPhone)
                .put("personalTel", tel).put("personnelPy", py);
    }

    /** The time of the client's last sync, or 0 for a first or full fetch. */
    private static long since(String dateString) {
        if (dateString == null || dateString.isEmpty()) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
