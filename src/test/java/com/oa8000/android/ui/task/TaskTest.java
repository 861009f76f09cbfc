/*
 * Exercises the task screens by sending text commands such as click, item, type, scroll and wait
 * to the app through AppTestBase's run(). Each test then matches the textual screen dump that
 * "show" returns against the expected rows and views. Server-side effects are read straight from
 * the TaskModule store through task(), which finds a task by its title. tasks() logs in and opens
 * the task tile, and open() only works after it, because open() clicks a row of the task list that
 * is on screen. Some tests change the store before logging in, so the app loads the changed data.
 */
package com.oa8000.android.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oa8000.android.AppTestBase;

import oaserver.TaskModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The task jobs, from Main's task tile. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest extends AppTestBase {

    /**
     * Every account shares the password 1234; item 12 of main_grid is the task tile, and the wait
     * lets the list load before the dump is taken.
     */
    private String tasks(String account) {
        login(account, "1234", false);
        return run("item main_grid 12", "wait 2", "show");
    }

    private TaskModule.Task task(String title) {
        // Scans every stored task and returns the first whose title matches. It returns null when
        // none matches, so a caller reading a field of the result then fails with a
        // NullPointerException.
        for (TaskModule.Task t : server.store.module(TaskModule.class).tasks.values()) {
            if (t.title.equals(title)) {
                return t;
            }
        }
        return null;
    }

    /** Opens the detail of the task at the row of the list shown. */
    private String open(int row) {
        // The row is the index shown in the dump's brackets; the click goes to the row's
        // task_list_layout child, which opens the detail.
        return run("click list_task_view[" + row + "].task_list_layout", "wait 2", "show");
    }

    /**
     * The tile badge reads 9, while the default in-progress tab lists 7 tasks and puts its end tip
     * on row 8. Switching to the all tab drops that tip, and one scroll loads the rest: 12 tasks
     * with the tip on row 13.
     */
    @Test
    public void theListHasTabsViewsPagesSubTasksAndRefreshes() throws Exception {
        login("zhang", "1234", false);
        assertTrue(run("show").contains("main_grid[12] \"任务 | 9\""));
        String inProgress = run("item main_grid 12", "wait 2", "show");
        assertShows(inProgress, "tv_navigation_second TextView \"我的任务\"", "list_task_view[1] \"网站改版 | 张三 | 2026-12-01 | 进行中 | 重要 | 子任务\"",
                "list_task_view[8] \"已全部加载，共7条\"");
        // The default tab leaves out pending tasks, so no row carries the pending status column.
        assertFalse(inProgress.contains("待接收 |"));
        assertShows(inProgress, "\"全部\"\n- SelectTitleTextView \"待接收\"\n- SelectTitleTextView \"进行中\"\n- SelectTitleTextView \"已完成\"\n"
                + "select_right TextView \"已终止\"");
        String all = run("click select_left", "wait 2", "show");
        assertShows(all, "list_task_view[2] \"整理会议纪要 | 张三 | 2026-12-06 | 待接收");
        assertFalse("the tip of the tab before is gone", all.contains("已全部加载"));
        assertShows(run("scroll list_task_view", "wait 2", "show"), "list_task_view[12] \"回访重点客户", "list_task_view[13] \"已全部加载，共12条\"");

        // Clicking the sub-task area of row 1 replaces the list with that task's children; the
        // return row takes index 1, so the children start at row 2.
        String children = run("click list_task_view[1].task_sub_task_layout", "wait 2", "show");
        assertShows(children, "list_task_view[1] \"返回父层列表\" {task_return_layout}", "list_task_view[2] \"首页设计 | 王五", "list_task_view[3] \"产品页开发 | 李四");
        assertShows(run("click list_task_view[1].task_return_layout", "wait 2", "show"), "list_task_view[1] \"网站改版");
        // 协办 from inside a sub-task list lists the user's consult tasks, not the children.
        run("click list_task_view[1].task_sub_task_layout", "wait 2");
        String consult = run("click footer_right2", "wait 2", "click my_consult_task", "wait 2", "show");
        assertShows(consult, "tv_navigation_second TextView \"我协办的任务\"", "list_task_view[1] \"客户调研报告 | 王五");
        assertFalse(consult.contains("首页设计"));

        assertShows(run("wait 2", "click footer_right2", "wait 2", "click my_allot_task", "wait 2", "show"), "tv_navigation_second TextView \"我交办的任务\"",
                "list_task_view[1] \"编写测试用例 | 李四");
        // Renaming task k15 in the store and then redrawing the list checks that the rows are
        // fetched again rather than reused.
        TaskModule.Task added = server.store.module(TaskModule.class).tasks.get("k15");
        added.title = "编写测试用例（第二版）";
        assertShows(run("draw list_task_view", "wait 2", "show"), "list_task_view[1] \"编写测试用例（第二版）");
    }

    /**
     * zhang, who is responsible for the first task, gets progress, feedback and feedback-list
     * actions but no finish. li, who allotted it, gets finish but no progress.
     */
    @Test
    public void theDetailShowsItsFieldsAndTheMenuFollowsTheUsersRights() throws Exception {
        tasks("zhang");
        String detail = open(1);
        assertShows(detail, "screen: TaskViewActivity", "task_title TextView \"网站改版\"", "task_progress TextView \"40%\"",
                "task_time TextView \"2026-12-01 至 2026-12-31\"", "task_category TextView \"项目任务\"", "task_allot TextView \"李四\"",
                "task_responsibility TextView \"张三\"", "task_control TextView \"王五\"", "task_content TextView \"完成公司网站改版，包括首页与产品页。",
                "attachmaent_list_small[0] \"会议纪要.txt");
        // Picking attachment 0 and then the first dialog entry opens the downloaded file with a
        // VIEW intent; its path sits under a Task folder keyed by task k1 and file f1.
        assertShows(run("item attachmaent_list_small 0", "item lv_dialog 0"), "started: android.intent.action.VIEW file:", "/Task/k1/f1/");
        String menu = run("wait 2", "click footer_right2", "wait 2", "show");
        assertShows(menu, "commit_progress LinearLayout", "commit_feedback LinearLayout", "check_feedback_list LinearLayout");
        assertFalse(menu.contains("finish_task LinearLayout"));

        tasks("li");
        run("click footer_right2", "wait 2", "click my_allot_task", "wait 2", "click select_left", "wait 2");
        String allotted = run("show");
        // The test does not rely on a fixed position for the task in li's list, so the row number
        // is read from the dump: the last '[' and ']' before the title bound the index. For
        // example, "list_task_view[4] \"网站改版 |" yields 4.
        int row = allotted.indexOf("\"网站改版 |");
        assertTrue(allotted, row > 0);
        open(Integer.parseInt(allotted.substring(allotted.lastIndexOf('[', row) + 1, allotted.lastIndexOf(']', row))));
        String liMenu = run("click footer_right2", "wait 2", "show");
        assertShows(liMenu, "finish_task LinearLayout");
        assertFalse(liMenu.contains("commit_progress LinearLayout"));
        assertShows(run("click finish_task", "wait 2", "show"), "toast \"结束任务\"");
        // Finishing stores status "4", whereas feedback-and-finish in the next test stores "3".
        assertEquals("4", task("网站改版").status);
    }

    /**
     * Text with no progress value is refused with a toast, and the loading cover is removed. Three
     * attachments are then added through footer_right1's dialog (a picked file, a recording and a
     * camera photo) before progress 70 is committed.
     */
    @Test
    public void progressGoesWithTextAndAttachmentsAndEmptyProgressIsRefused() throws Exception {
        tasks("zhang");
        open(1);
        run("click footer_right2", "wait 2", "click commit_progress", "wait 2");
        String refused = run("type task_feedback_content 首页已完成", "click footer_right2", "wait 2", "click commit", "show");
        assertShows(refused, "toast \"请输入进度\"");
        assertFalse("the loading cover is gone", refused.contains("pb_loading"));
        run("wait 2", "click footer_right1", "item select_dialog_listview 0", "wait 2", "item file_list 0", "item file_list 0",
                "item select_dialog_listview 0", "wait 2");
        run("click footer_right1", "item select_dialog_listview 1", "wait 2", "click record_btn", "click record_ok", "wait 2");
        run("click footer_right1", "item select_dialog_listview 2", "wait 2", "click btn_take_photo", "wait 2");
        String detail = run("type task_feedback_progress 70", "click footer_right2", "wait 2", "click commit", "wait 2", "show");
        assertShows(detail, "toast \"提交成功\"", "screen: TaskViewActivity", "task_progress TextView \"70%\"");
        // The stored feedback content joins the progress and the text, and its attachments keep
        // the order they were added: picked file, recording, camera photo.
        JSONObject feedback = task("网站改版").feedback.get(0);
        assertEquals("进度70%：首页已完成", feedback.getString("content"));
        JSONArray files = feedback.getJSONArray("feedbackAttachment");
        assertEquals(3, files.length());
        assertEquals("photo.jpg", files.getJSONObject(0).getString("fileName"));
        assertEquals("音频文件1.amr", files.getJSONObject(1).getString("fileName"));
        assertEquals("图片文件1.jpg", files.getJSONObject(2).getString("fileName"));
    }

    /**
     * Row 3 is 准备周报. A plain feedback goes first; then the progress screen is submitted with
     * finish instead of commit. Both entries appear newest first in the feedback list, and the
     * change history also lists the creation by 王五.
     */
    @Test
    public void feedbackAndFinishingShowInTheFeedbackListAndTheHistory() throws Exception {
        tasks("zhang");
        open(3);
        run("click footer_right2", "wait 2", "click commit_feedback", "wait 2");
        assertShows(run("type task_feedback_content 周报初稿已完成", "click footer_right2", "wait 2", "click commit", "wait 2", "show"),
                "toast \"提交成功\"");
        run("wait 2", "click footer_right2", "wait 2", "click commit_progress", "wait 2", "type task_feedback_content 周报已提交",
                "click footer_right2", "wait 2");
        assertShows(run("click finish", "wait 2", "show"), "toast \"反馈并完成\"");
        assertEquals("3", task("准备周报").status);
        String list = run("wait 2", "click footer_right2", "wait 2", "click check_feedback_list", "wait 2", "show");
        assertShows(list, "screen: TaskFeedBackActivity", "task_feedback_list[1] \"张三 | ", "周报已提交", "task_feedback_list[2] \"张三 | ",
                "周报初稿已完成");
        assertShows(run("click footer_right2", "wait 2", "show"), "screen: TaskChangeHistoryActivity", "反馈并完成 | 张三", "提交反馈 | 张三",
                "创建任务 | 王五");
    }

    @Test
    public void aFailedPullEndsAndTheNextPageIsAddedToTheFeedbackList() throws Exception {
        // Seeds 21 more feedback entries before login so that the feedback list needs more than
        // one page; each entry gets a distinct id built from the task id and its counter.
        TaskModule.Task t = task("准备周报");
        for (int i = 1; i <= 21; i++) {
            t.feedback.add(new JSONObject().put("feedbackId", t.id + "-" + i).put("feedbackUser", "张三").put("feedbackTime", "2026-12-10 09:00")
                    .put("content", "反馈" + i));
        }
        tasks("zhang");
        open(3);
        assertShows(run("click footer_right2", "wait 2", "click check_feedback_list", "wait 2", "show"), "反馈21\"");
        // With the server stopped, a pull-to-refresh still ends, leaving only the empty row 0
        // rather than a hanging load.
        server.stop();
        assertShows(run("draw task_feedback_list", "wait 2", "show"), "task_feedback_list[0] \"\"");
        server.restart();
        String list = run("scroll task_feedback_list", "wait 2", "show");
        // After the restart a scroll adds the next page below the first; rows 1 to 11 run from
        // 反馈21 down to 反馈11, newest first.
        assertShows(list, "task_feedback_list[1] \"张三 | 2026-12-10 09:00 | 反馈21\"", "task_feedback_list[11] \"张三 | 2026-12-10 09:00 | 反馈11\"");
    }

    /**
     * Saving with no title is refused by a toast. Then the title, importance, a typed
     * classification, the category, the performer (list_user row 2) and one monitor (list_user row
     * 1) are chosen.
     */
    @Test
    public void aNewTaskReachesItsPerformer() throws Exception {
        tasks("zhang");
        run("click footer_right2", "wait 2", "click new_task", "wait 2");
        assertShows(run("click footer_right2", "show"), "toast \"任务标题不能为空\"");
        run("wait 2", "click task_title_layout", "wait 2", "type EditText 测试新网站", "click button1", "wait 2", "click task_important",
                "click task_classsify_import_layout", "wait 2", "type EditText 测试", "click button1", "wait 2");
        run("click task_category_layout", "wait 2", "item list_task_view 1", "wait 2");
        run("click task_responsibility_layout", "wait 2", "item list_user 2", "wait 2");
        run("click task_control_layout", "wait 2", "item list_user 1", "click footer_right2", "wait 2");
        // Leaving the picker again without choosing keeps the choice.
        run("click task_control_layout", "wait 2", "back", "wait 2");
        run("click footer_right1", "item select_dialog_listview 0", "wait 2", "item file_list 0", "item file_list 0",
                "item select_dialog_listview 0", "wait 2");
        String form = run("type task_content 请测试新版网站", "show");
        // The monitor field is a multi-choice and shows each name followed by a semicolon.
        assertShows(form, "task_title TextView \"测试新网站\"", "task_classsify_import TextView \"测试\"", "task_category TextView \"项目任务\"",
                "task_responsibility TextView \"王五\"", "task_control TextView \"李四;\"");
        assertShows(run("click footer_right2", "wait 2", "show"), "toast \"保存成功\"", "screen: TaskListActivity");
        TaskModule.Task t = task("测试新网站");
        // The performer shown as 王五 is stored as u3, and the monitor 李四 as u2.
        assertEquals("u3", t.performer);
        assertEquals(Arrays.asList("u2"), t.monitors);
        assertTrue(t.important);
        assertEquals("photo.jpg", t.files.getJSONObject(0).getString("fileName"));

        // The performer sees the new task on the all tab as pending and important.
        tasks("wang");
        assertShows(run("click select_left", "wait 2", "show"), "\"测试新网站 | 王五 | ", "| 待接收 | 重要\"");
    }
}
