/*
 * Covers the meeting list and its paging, a meeting's details and attachment, a meeting notice
 * opened from the message centre, and the report centre with its folders, filter and web page.
 * meetings logs in as "zhang", checks that tile 5 shows a count of 12, then opens the list. A
 * meeting is put straight into MeetingModule's store to show that a pull-down reloads the list.
 * Downloads are compared with the server's stored file bytes.
 */
package com.oa8000.android.ui.meeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.oa8000.android.AppTestBase;

import oaserver.MeetingModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The meeting and report jobs, from Main's tiles and a message. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest extends AppTestBase {

    private String meetings() {
        login("zhang", "1234", false);
        assertShows(run("show"), "main_grid[5] \"会议 | 12\"");
        return run("item main_grid 5", "wait 2", "show");
    }

    @Test
    public void pendingMeetingsComeNewestFirstPageOnAndRefresh() throws Exception {
        String first = meetings();
        // Rows 1 to 10 form the first page, latest start time first, and row 11 is the loading
        // row.
        assertShows(first, "screen: MeetingMain", "list_info_meeting[1] \"年终述职 | 二号会议室 | 李四 | 2026年12月16日 09时30分\"",
                "list_info_meeting[10] \"客户需求沟通", "list_info_meeting[11] \"正在加载...\"");
        run("scroll list_info_meeting", "wait 2");
        // The new meeting names u1 among its attendees and is added after the list was loaded, so
        // it appears only if the list is fetched again.
        server.store.module(MeetingModule.class).meetings.add(0, new JSONObject().put("id", "mt99").put("topic", "临时会议")
                .put("place", "一号会议室").put("creator", "u2").put("compere", "u2").put("startTime", "2026-12-18 10:00")
                .put("endTime", "2026-12-18 11:00").put("attendees", ";u1;"));
        // A pull down at the top of the list loads it anew.
        assertShows(run("draw list_info_meeting", "wait 2", "show"), "list_info_meeting[1] \"临时会议");
        // The added meeting raises the total to 13, so the second page ends at row 13 with the
        // footer at row 14.
        assertShows(run("scroll list_info_meeting", "wait 2", "show"), "list_info_meeting[13] \"周一例会",
                "list_info_meeting[14] \"已全部加载，共13条\"");
    }

    @Test
    public void aMeetingShowsItsDetailsAndItsAttachmentDownloads() throws Exception {
        meetings();
        String detail = run("item list_info_meeting 1", "wait 2", "show");
        assertShows(detail, "screen: MeetingDetail", "meeting_view_title TextView \"年终述职\"", "meeting_view_place TextView \"二号会议室\"",
                "message_view_time TextView \"2026-12-16 09:30 - 2026-12-16 11:00\"", "meeting_content TextView \"请提前准备述职材料。\"");
        // Compere and attendees stay hidden until meeting_show_hidden_btn is pressed.
        assertTrue(!detail.contains("meeting_attending"));
        assertShows(run("click meeting_show_hidden_btn", "show"), "meeting_compere TextView \"李四\"", "meeting_attending TextView \"张三; 王五\"");
        // The download path must contain the meeting id mt12 and the file id f1, and its bytes
        // must equal stored file f1.
        Matcher file = Pattern.compile("started: android.intent.action.VIEW file://(\\S+/Meeting/mt12/f1/\\S+)")
                .matcher(run("item attachmaent_list 0", "item lv_dialog 0"));
        assertTrue(file.find());
        assertArrayEquals(server.store.files.get("f1").bytes, Files.readAllBytes(new File(URLDecoder.decode(file.group(1), "UTF-8")).toPath()));
    }

    @Test
    public void aMeetingNoticeOpensTheMeetingAndBackReturnsToTheMailbox() {
        login("li", "1234", false);
        // In account "li"'s message centre, category 3 holds the meeting notice at row 1 of
        // msg_show_list.
        run("item main_grid 0", "wait 2", "item list_info_category 3", "wait 2");
        assertShows(run("item msg_show_list 1", "wait 2", "show"), "screen: MeetingDetail", "meeting_view_title TextView \"项目评审会\"",
                "meeting_view_place TextView \"三号会议室\"");
        // Back leaves the meeting for the mailbox list it was opened from, not for Main.
        assertShows(run("back", "wait 2", "show"), "screen: MessageShowList", "msg_show_list[1] \"会议通知：项目评审会");
    }

    @Test
    public void reportFoldersGoDownAndUpFilterAndAReportPageLoads() throws Exception {
        login("zhang", "1234", false);
        assertShows(run("item main_grid 10", "wait 2", "show"), "screen: ReportCenter", "lv_dcc[1] \"财务报表\"", "lv_dcc[3] \"公司概况\"");
        // The filter narrows the top folders before one is entered.
        assertShows(run("type searchInput 财务", "item lv_dcc 1", "wait 2", "show"), "lv_dcc[1] \"月度报表\"", "lv_dcc[2] \"年度预算执行表\"");
        assertShows(run("item lv_dcc 1", "wait 2", "show"), "lv_dcc[1] \"2026年11月收支表\"");
        // Row 0 goes up one level, back to the folder that lists 月度报表.
        assertShows(run("item lv_dcc 0", "wait 2", "show"), "lv_dcc[1] \"月度报表\"");
        assertShows(run("type searchInput 年度", "show"), "lv_dcc[1] \"年度预算执行表\"");
        String report = run("item lv_dcc 1", "wait 2", "show");
        // A report opens as a web page. Its URL, ending in r3.html, is pulled from the dump and
        // fetched with get to check the page text.
        Matcher url = Pattern.compile("web_view WebView url \"(\\S+/OAapp/report/r3.html)\"").matcher(report);
        assertTrue(report, url.find());
        assertShows(get(url.group(1)), "<h1>年度预算执行表</h1>", "预算执行率92%");
    }
}
