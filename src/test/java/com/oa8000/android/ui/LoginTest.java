/*
 * Runs the app from launch through login, the main menu, logout, password change and a custom page
 * against the in-process server. Each test reads the server's store or the app's preferences to
 * confirm what a step changed. Each test starts from the fresh server and phone that the base
 * class sets up.
 */
package com.oa8000.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oa8000.android.AppTestBase;

import oaserver.Module;
import oaserver.Store;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The jobs of the login and main menu screens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void startShowsTheSplashThenTheLoginScreen() {
        // Right after launch the splash is on screen; after 3.5 seconds it hands over to an empty
        // login form.
        assertShows(phone.launch() + run("show"), "screen: SplashActivity");
        assertShows(run("wait 3.5", "show"), "screen: Login", "et_oaServer EditText \"\"", "btn_login Button \"登录\"");
    }

    @Test
    public void loginOpensMainWithTheUsersModulesAndTheServersCounts() throws Exception {
        // An anonymous Module that overrides counts makes the server report 2 for msgNum and 5 for
        // traceNum1, and these appear on tiles 0 and 7.
        new Module(server.store) {
            @Override
            protected void counts(Store.User user, JSONObject info) throws JSONException {
                info.put("msgNum", 2).put("traceNum1", 5);
            }
        };
        // With chatFlg off for u1, the chat tile must be left out, as checked below.
        server.store.users.get("u1").flags.put("chatFlg", "false");
        String main = login("zhang", "1234", false);
        assertShows(main, "screen: Main", "main_user_name TextView \"张三\"", "main_grid[0] \"消息 | 2\"",
                "main_grid[6] \"日志\"", "main_grid[7] \"发文 | 5\"", "main_grid[12] \"公司公告\"", "main_grid[13] \"考勤\"",
                "main_grid[14] \"签到\"", "main_grid[15] \"修改密码\"");
        assertFalse(main.contains("聊天"));
        // With remember off, neither preferences file may hold the password text.
        assertFalse("no password is kept", prefs("configFile").containsValue("1234") || prefs("loginFile").containsValue("1234"));
    }

    private static java.util.Map<String, ?> prefs(String name) {
        // Mode 0 is MODE_PRIVATE; getAll returns every saved entry, so the values can be searched.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).getAll();
    }

    @Test
    public void emptyFieldsAndAWrongPasswordKeepTheLoginScreen() {
        phone.exec("start Login");
        // Each empty field stops the login with its own toast, in the order server, account,
        // password.
        assertShows(run("click btn_login", "show"), "toast \"请输入服务器地址\"");
        assertShows(run("type et_oaServer " + server.address(), "wait 2", "click btn_login", "show"), "toast \"请输入账号\"");
        assertShows(run("type et_oaNum zhang", "wait 2", "click btn_login", "show"), "toast \"请输入密码\"");
        String shown = run("type et_oaPwd 4321", "wait 2", "click btn_login", "show");
        assertShows(shown, "screen: Login", "toast \"用户名或密码错误\"");
        // A rejected password must not leave a session on the server.
        assertTrue(server.store.sessions.isEmpty());
    }

    @Test
    public void exitFromMainLogsOutAndARememberedPasswordLogsInFromTheSplash() {
        assertShows(login("li", "1234", true), "screen: Main");
        // Logging in creates exactly one server session, and exiting removes it again.
        assertEquals(1, server.store.sessions.size());
        assertShows(run("back", "show"), "确定要退出程序吗？");
        assertShows(run("click \"OK\"", "show"), "screen: none (app closed)");
        assertTrue(server.store.sessions.isEmpty());

        // The password saved with remember on lets the splash log in without the form, and Main is
        // then the only screen on the stack.
        run("start SplashActivity", "wait 3.5");
        assertShows(run("show"), "screen: Main", "main_user_name TextView \"李四\"");
        assertEquals(Arrays.asList("Main"), phone.activities());
        // Only configFile is checked here, so the remembered password may sit in loginFile but
        // never in configFile.
        assertFalse("the password is kept only where the user asked", prefs("configFile").containsValue("1234"));
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatLogsIn() {
        login("wang", "1234", false);
        // The password screen shows the logged-in user's name.
        assertShows(run("item main_grid 16", "show"), "screen: ModifyPsActivity", "user_name TextView \"王五\"");
        run("type current_ps 9999", "type new_ps 5678", "type confirm_ps 5678");
        // A wrong current password is reported first, and mismatched new entries next; the change
        // is sent only when both checks pass.
        assertShows(run("click finish_button", "show"), "toast \"当前密码不正确\"");
        run("type current_ps 1234", "type confirm_ps 5679");
        assertShows(run("click finish_button", "show"), "toast \"两次密码输入不一致！\"");
        run("type confirm_ps 5678");
        // Success returns to Login, and the server now stores the new password.
        assertShows(run("click finish_button", "show"), "screen: Login", "toast \"修改密码成功！\"");
        assertEquals("5678", server.store.users.get("u3").password);

        run("type et_oaServer " + server.address(), "type et_oaNum wang", "type et_oaPwd 1234", "wait 2");
        // After the change, the old password is refused and the new one logs in.
        assertShows(run("click btn_login", "show"), "screen: Login", "toast \"用户名或密码错误\"");
        assertShows(run("type et_oaPwd 5678", "wait 2", "click btn_login", "show"), "screen: Main");
    }

    @Test
    public void customPageTileLoadsTheServersPage() throws Exception {
        login("zhang", "1234", false);
        // The custom tile opens the server's notice.html; fetching the same URL directly shows
        // that the server serves the expected text.
        String page = run("item main_grid 13", "show");
        String url = "http://" + server.address() + "/notice.html";
        assertShows(page, "screen: TestActivity", "tv_navigation_second TextView \"公司公告\"", "url \"" + url + "\"");
        assertShows(get(url), "本周五下午三点");
        // footer_left leads back to Main.
        assertShows(run("click footer_left", "show"), "screen: Main");
    }

    @Test
    public void exitFromLoginClosesTheApp() {
        phone.exec("start Login");
        // Back on a bare Login screen asks the same exit question as on Main.
        assertShows(run("back", "show"), "确定要退出程序吗？");
        assertShows(run("click \"OK\"", "show"), "screen: none (app closed)");
    }
}
