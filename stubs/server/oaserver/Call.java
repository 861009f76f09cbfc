/*
 * One SOAP call to the OA server replacement: its parameters by name and the session's user.
 */
package oaserver;

import java.util.Map;

public class Call {
    public final Map<String, String> parameters;
    /** The Host header, for replies that point back at this server. */
    public final String host;
    /** The user of the checkUserInfo session, or null for calls that send none. */
    public Store.User user;

    Call(Map<String, String> parameters, String host) {
        this.parameters = parameters;
        this.host = host;
    }

    public String get(String name) {
        return parameters.get(name);
    }
}
