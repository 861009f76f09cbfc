/*
 * Login and main menu operations of the OA server replacement: loginForAndroid, isGroup,
 * getMainUnDoNum, getClientURLStrForPhone, updateUserPassword and logout.
 */
package oaserver;

import org.json.JSONObject;

import java.util.Iterator;

public class LoginModule extends Module {

    public LoginModule(Store store) {
        super(store);
        op("loginForAndroid", call -> {
            Store.User user = store.userByLogin(call.get("loginId"));
            if (user == null || !user.password.equals(call.get("pwd"))) {
                return result("0", "用户名或密码错误");
            }
            JSONObject reply = new JSONObject()
                    .put("type", "1")
                    .put("info", store.openSession(user))
                    .put("userId", user.id)
                    .put("userName", user.name)
                    .put("baiduUserId", "")
                    .put("useBaiduPush", "false")
                    .put("apiKey", "")
                    .put("systemVerson", store.seed.getString("systemVersion"))
                    .put("chatSetup", store.module(ChatModule.class).setup(user.id));
            String other = call.get("otherData");
            store.module(ChatModule.class).devices.put(user.id, other == null || !other.startsWith("{") ? "" : new JSONObject(other).optString("devicesUUID"));
            for (Iterator<String> keys = user.flags.keys(); keys.hasNext(); ) {
                String key = keys.next();
                reply.put(key, user.flags.getString(key));
            }
            reply.put("htmlModule", store.seed.getJSONArray("htmlModule"));
            return reply.toString();
        });
        op("isGroup", call -> new JSONObject().put("info", String.valueOf(store.seed.getJSONArray("companies").length() > 1)).toString());
        op("getMainUnDoNum", call -> {
            JSONObject info = new JSONObject();
            for (String key : new String[] {"msgNum", "calendarNum", "traceNum0", "traceNum1", "traceNum2", "waitMeetingCount", "taskNum"}) {
                info.put(key, 0);
            }
            for (Module module : store.modules) {
                module.counts(call.user, info);
            }
            return result("1", info);
        });
        op("getClientURLStrForPhone", call -> new JSONObject().put("type", 1)
                .put("info", "http://" + call.host + store.seed.getString("clientUrl")).toString());
        op("updateUserPassword", call -> {
            Store.User user = call.user;
            if (!user.id.equals(call.get("userId")) || !user.password.equals(call.get("oldpsd"))) {
                return result("0", "当前密码不正确");
            }
            user.password = call.get("newpsd");
            return result("1", "修改密码成功");
        });
        op("logout", call -> {
            store.sessions.remove(call.get("checkUserInfo"));
            return result("1", "已退出");
        });
    }
}
