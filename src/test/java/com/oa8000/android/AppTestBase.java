package com.oa8000.android;

import static org.junit.Assert.assertTrue;

import com.oa8000.android.ui.chat.ChatGetMessageThread;
import com.oa8000.android.ui.chat.ChatListAdapter;
import com.oa8000.android.ui.chat.MessageDB;
import com.oa8000.android.ui.chat.MyThread;
import com.oa8000.android.util.SingleClickSync;

import oadevice.Phone;
import oaserver.OaServer;

import org.junit.After;
import org.junit.Before;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the OA server replacement in-process and a phone; helpers to reach screens as the user
 * does.
 */
public abstract class AppTestBase {
    protected OaServer server;
    protected Phone phone;

    @Before
    public void startServerAndPhone() throws Exception {
        server = OaServer.start();
        phone = new Phone();
        // A new app process starts with fresh statics; Robolectric keeps them between tests, so
        // the double-click guard would swallow a test's first click after the last test's.
        Field last = SingleClickSync.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The chat poller and its database live in statics too: the next test's app starts without them.
        Field running = ChatGetMessageThread.class.getDeclaredField("isGetMessage");
        running.setAccessible(true);
        running.setBoolean(null, false);
        Field thread = ChatGetMessageThread.class.getDeclaredField("recieveThread");
        thread.setAccessible(true);
        if (thread.get(null) != null) {
            ((MyThread) thread.get(null)).isRunning = false;
        }
        Field registers = ChatGetMessageThread.class.getDeclaredField("registers");
        registers.setAccessible(true);
        ((java.util.Map<?, ?>) registers.get(null)).clear();
        ChatGetMessageThread.setChatPersonId("");
        ChatGetMessageThread.setChatGroupId("");
        MessageDB.setMessageNull();
        ChatListAdapter.stop = true;
        ChatListAdapter.downStop = true;
        App.isKickOff = false;
    }

    /** Runs commands; returns what the last one printed. */
    protected String run(String... commands) {
        String out = "";
        for (String command : commands) {
            out = phone.exec(command);
        }
        return out;
    }

    /** Opens the login screen, as the splash does when nothing is saved, and logs in. */
    protected String login(String account, String password, boolean remember) {
        phone.exec("start Login");
        run("type et_oaServer " + server.address(), "type et_oaNum " + account, "type et_oaPwd " + password);
        if (remember) {
            run("click check_pass");
        }
        run("wait 2", "click btn_login");
        return run("show");
    }

    protected static void assertShows(String screen, String... texts) {
        for (String text : texts) {
            assertTrue("expected " + text + " in:\n" + screen, screen.contains(text));
        }
    }

    protected String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
