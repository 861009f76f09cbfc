package com.oa8000.android.dao;

import com.oa8000.android.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseWs
 */
public class BaseWs {
    /**
     * Build checkUserInfo api json parameter
     *
     * @return api  valid format:
     * '{"id":"", "pwd":"", "clientIp":""}'
     */
    public static String buildCheckUserInfo() {
        // JSONObject.put with a null value removes the key, so a null USER_ID or USER_PW leaves
        // "id" or "pwd" out. A JSONException yields "".
        JSONObject json = new JSONObject();
        String checkUserInfo = "";
        try {
            json.put("id", App.USER_ID);
            json.put("pwd", App.USER_PW);
            json.put("clientIp", App.DEFAULT_CLIENT_IP);
            checkUserInfo = json.toString();
        } catch (JSONException e) {
        }
        return checkUserInfo;
    }

    /**
     * Build remote file url, the parameter has not contain domain part.
     *
     * @return absolute file url
     */
    public static String buildRemoteFileUrl(String htmlContent) {
        return App.BASE_DOMAIN + htmlContent;
    }

    //从形如：“日记签收（3）”中获取到括号中的数字
    protected static String getCount(String content) {
        // ASCII and full-width parentheses are matched: "日记签收(3)" and "日记签收（3）" give "3". Without a
        // closing parenthesis, indexOf returns -1 and substring throws.
        content = content.replace('（', '(').replace('）', ')');
        return content.substring(content.indexOf("(") + 1, content.indexOf(")"));
    }
}
