/*
 * Checks the attendance punch screen (tile 14) and the GPS sign-in screen (tile 15) against the
 * records HrWorkModule keeps on the stub server, reached through hrWork. punch waits, taps a row,
 * confirms with OK and returns the dump. Which punch rows appear depends on the account: "zhang"
 * gets noon rows, "li" does not, and "wang" cannot open the screen. Sign history is paged ten rows
 * at a time, like other lists in the app.
 */
package com.oa8000.android.ui.hrwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.oa8000.android.AppTestBase;

import oaserver.HrWorkModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The attendance jobs, from Main's attendance and sign-in tiles. */
@RunWith(RobolectricTestRunner.class)
public class HrWorkTest extends AppTestBase {

    private HrWorkModule hrWork() {
        return server.store.module(HrWorkModule.class);
    }

    /**
     * Each punch starts with a two-second wait, so punches can be chained one after another.
     */
    private String punch(String row) {
        return run("wait 2", "click " + row, "click \"OK\"", "show");
    }

    @Test
    public void punchesShowTheTimeTheServerRecordsAndAgainOnReopening() {
        login("zhang", "1234", false);
        assertShows(run("item main_grid 14", "show"), "screen: HrWorkMain", "noon_sign_out TextView \"午间签退\"", "noon_sign_in TextView \"午间签到\"");
        String shown = punch("morning_sign_in");
        // The test takes the only day in the store. Its map gains one key per punch, and the
        // screen must show the stored string unchanged.
        Map<String, String> today = hrWork().punches.values().iterator().next();
        assertShows(shown, "morning_sign_in_time TextView \"" + today.get("onRecord") + "\"", "toast \"打卡成功\"");
        punch("noon_sign_out");
        punch("noon_sign_in");
        shown = punch("night_sign_out");
        // Four punches give four keys: onRecord, midOffRecord, midOnRecord and offRecord.
        assertEquals(4, today.size());
        assertShows(shown, "noon_sign_out_time TextView \"" + today.get("midOffRecord") + "\"",
                "noon_sign_in_time TextView \"" + today.get("midOnRecord") + "\"", "night_sign_out_time TextView \"" + today.get("offRecord") + "\"");

        // Reopening the screen from Main must show the same times again.
        assertShows(run("wait 2", "click btn_nv_home", "item main_grid 14", "show"), "morning_sign_in_time TextView \"" + today.get("onRecord") + "\"",
                "night_sign_out_time TextView \"" + today.get("offRecord") + "\"");
    }

    @Test
    public void attendanceRankDecidesTheNoonRowsAndWhetherTheScreenOpens() {
        login("li", "1234", false);
        assertFalse(run("item main_grid 14", "show").contains("noon_sign_in"));
        // Returns to Main and backs out with OK before another account logs in.
        run("wait 2", "click btn_nv_home", "back", "click \"OK\"", "wait 2");
        login("wang", "1234", false);
        // For "wang" the tile stays on Main with a toast that online attendance is not enabled.
        assertShows(run("item main_grid 14", "show"), "screen: Main", "toast \"您没有开通在线考勤\"");
    }

    @Test
    public void gpsSignInAndOutShowTheServersTimeAndThePlaceAndTheHistoryPages() {
        login("zhang", "1234", false);
        assertShows(run("item main_grid 15", "wait 2", "click footer_right", "show"), "\"上班签到成功\"",
                "时间：" + hrWork().signs.get(0).time + "\n地点：北京市东城区东长安街");
        assertShows(run("click \"确定\"", "wait 2", "click footer_right1", "show"), "\"下班签退成功\"");
        HrWorkModule.Sign out = hrWork().signs.get(1);
        assertEquals("签退", out.operation);
        assertEquals("116.397477", out.longitude);
        assertEquals("39.908692", out.latitude);

        // Ten older signs dated the 10th to the 19th are put at the head of the store, making
        // twelve in all for paging. For example, i = 0 gives 2026-11-10 09:00:00.
        for (int i = 0; i < 10; i++) {
            HrWorkModule.Sign s = new HrWorkModule.Sign();
            s.userId = "u1";
            s.time = "2026-11-" + (10 + i) + " 09:00:00";
            s.operation = "签到";
            s.location = "北京市海淀区";
            hrWork().signs.add(0, s);
        }
        String history = run("click \"确定\"", "wait 2", "click btn_nv_home", "show");
        // Rows run newest first: the sign-out, then the real sign-in (now at store index 10), then
        // the added signs. Row 11 is the loading row.
        assertShows(history, "screen: LocationHistory", "list_info_history[1] \"" + out.time + " | 张三 | 签退 | 北京市东城区东长安街\"",
                "list_info_history[2] \"" + hrWork().signs.get(10).time + " | 张三 | 签到", "list_info_history[11] \"正在加载...\"");
        // The second page ends with the oldest added sign and a footer giving the total of 12.
        assertShows(run("scroll list_info_history", "show"), "list_info_history[12] \"2026-11-10 09:00:00 | 张三 | 签到 | 北京市海淀区\"",
                "list_info_history[13] \"已全部加载，共12条\"");
    }

    @Test
    public void signInWithTheServerGoneShowsTheConnectionError() {
        login("zhang", "1234", false);
        run("item main_grid 15", "wait 2");
        server.stop();
        // With the server gone, the screen stays on LocationOverlay and shows the
        // connection-failure toast.
        assertShows(run("click footer_right", "show"), "screen: LocationOverlay", "toast \"连接服务器失败\"");
    }
}
