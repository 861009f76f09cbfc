/*
 * A module of the OA server replacement: the operations it answers, and its share of the
 * counts on the main menu (getMainUnDoNum).
 */
package oaserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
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
}
