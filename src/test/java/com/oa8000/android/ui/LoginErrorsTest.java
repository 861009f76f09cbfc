/*
 * Drives the login paths against a stopped server, a changed password and a cleared session. Each
 * test checks which screen and toast the user is left with, and that the server's stored state has
 * not changed.
 */
package com.oa8000.android.ui;

import static org.junit.Assert.assertEquals;

import com.oa8000.android.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** What the login path does when the server can't be reached or refuses the session. */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest extends AppTestBase {

    @Test
    public void unreachableServerShowsConnectFailAndKeepsTheLoginScreen() {
        // The address is read before stopping, so the form gets a real address that no longer
        // answers.
        String address = server.address();
        server.stop();
        phone.exec("start Login");
        run("type et_oaServer " + address, "type et_oaNum zhang", "type et_oaPwd 1234");
        String shown = run("click btn_login", "show");
        assertShows(shown, "screen: Login", "toast \"连接服务器失败\"");
        // The waiting view must be gone once the failure is shown.
        assertEquals(-1, shown.indexOf("ll_login_waiting"));
    }

    @Test
    public void splashThatCannotReachTheServerOpensOneLoginScreen() {
        login("zhang", "1234", true);
        // Leaving Main and confirming closes the app, so the splash starts from the saved login.
        run("back", "click \"OK\"");
        server.stop();
        run("start SplashActivity", "wait 3.5");
        assertShows(run("show"), "screen: Login", "toast \"连接服务器失败\"");
        // Exactly one Login screen may be on the stack after the failed automatic login.
        assertEquals(Arrays.asList("Login"), phone.activities());
    }

    @Test
    public void splashWithAStaleSavedPasswordShowsTheServersMessage() {
        login("zhang", "1234", true);
        run("back", "click \"OK\"");
        // Changing the password on the server side makes the saved one out of date.
        server.store.users.get("u1").password = "8888";
        run("start SplashActivity", "wait 3.5");
        assertShows(run("show"), "screen: Login", "toast \"用户名或密码错误\"");
    }

    @Test
    public void aCallWithAnEndedSessionShowsTheServerFault() {
        login("zhang", "1234", false);
        server.store.sessions.clear();
        run("item main_grid 16", "type current_ps 1234", "type new_ps 1", "type confirm_ps 1");
        assertShows(run("click finish_button", "show"), "screen: ModifyPsActivity", "toast \"服务器处理请求出错\"");
        // The failed call must not have changed the stored password.
        assertEquals("1234", server.store.users.get("u1").password);
    }
}
