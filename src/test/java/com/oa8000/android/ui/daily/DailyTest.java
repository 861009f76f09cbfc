/*
 * Drives the diary screens as account "zhang" by feeding commands to run and matching the dumps
 * that "show" returns. openDiary logs in and opens tile 7 of main_grid, and every test starts
 * there. footer_right2 opens a menu on the list screen and saves on the create screen. The tests
 * check the list paging, the switch to other users' diaries, writing a diary and reading it back,
 * and a save made after server.stop().
 */
package com.oa8000.android.ui.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.oa8000.android.AppTestBase;

import oaserver.DailyModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The diary's jobs, from Main's diary tile. */
@RunWith(RobolectricTestRunner.class)
public class DailyTest extends AppTestBase {

    private String openDiary() {
        login("zhang", "1234", false);
        return run("item main_grid 7", "show");
    }

    @Test
    public void ownDiariesComeNewestFirstPageByPageAndTheOthersOnRequest() {
        String first = openDiary();
        // The first page fills rows 1 to 10, from diary 12 down to diary 3, and row 11 is a
        // loading row. Scrolling replaces it with diaries 2 and 1 and a footer that gives the
        // total of 12.
        assertShows(first, "screen: DailyListActivity", "list_daily[1] \"2026年11月12日 | 工作日记12：整理本周工作\"",
                "list_daily[10] \"2026年11月03日 | 工作日记3：整理本周工作\"", "list_daily[11] \"正在加载...\"");
        assertShows(run("scroll list_daily", "show"), "list_daily[12] \"2026年11月01日 | 工作日记1：整理本周工作\"",
                "list_daily[13] \"已全部加载，共12条\"");

        // watch_other_daily lists other users' diaries with the writer's name first;
        // watch_own_daily switches the list back.
        String others = run("click footer_right2", "click watch_other_daily", "show");
        assertShows(others, "list_daily[1] \"王五 | 2026年11月21日 | 编写测试用例\"", "list_daily[2] \"李四 | 2026年11月20日 | 完成接口联调\"",
                "list_daily[3] \"已全部加载，共2条\"");
        assertShows(run("click footer_right2", "click watch_own_daily", "show"), "list_daily[1] \"2026年11月12日 | 工作日记12");
    }

    @Test
    public void writtenDiaryIsListedAndOpensReadOnly() {
        openDiary();
        run("click footer_right2", "click create");
        // Saving with no content keeps DailyCreateActivity open and shows the empty-content
        // warning. The next step checks that the warning is gone after a 2.5 second wait.
        assertShows(run("click footer_right2", "show"), "screen: DailyCreateActivity", "输入的日记内容不能为空");
        assertFalse(run("wait 2.5", "show").contains("输入的日记内容不能为空"));

        // The date is set through the picker dialog, whose "设置" button applies the typed value.
        run("type daily_content_other 走访客户，签订合同", "click daily_date", "type datepicker 2026-12-01", "click \"设置\"");
        assertShows(run("click footer_right2", "show"), "daily_date TextView \"2026-12-01\"", "日记内容保存成功。");
        assertShows(run("click \"确认\"", "show"), "screen: DailyListActivity", "list_daily[1] \"2026年12月01日 | 走访客户，签订合同\"");
        // The server's store appends the new diary at the end and keeps the date as 2026-12-01,
        // while the list shows it as 2026年12月01日.
        List<DailyModule.Diary> diaries = server.store.module(DailyModule.class).diaries;
        assertEquals("2026-12-01", diaries.get(diaries.size() - 1).date);

        // Opening the row shows DailyWatchActivity, where the content field is disabled.
        assertShows(run("item list_daily 1", "show"), "screen: DailyWatchActivity", "daily_date TextView \"2026年12月01日\"",
                "daily_content_other EditText \"走访客户，签订合同\" [disabled]");
    }

    @Test
    public void failedSaveShowsAMessageInsteadOfCrashing() {
        openDiary();
        run("click footer_right2", "click create", "type daily_content_other 今天的工作");
        server.stop();
        // With the server stopped, saving stays on the create screen and shows the unknown-error
        // message.
        assertShows(run("click footer_right2", "show"), "screen: DailyCreateActivity", "发生未知错误，请稍后再试");
    }
}
