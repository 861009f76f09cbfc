/*
 * Exercises the approval, sent-document and received-document screens through AppTestBase's text
 * commands. Results are checked both in the screen dump and in the TraceModule instances, which
 * inst() finds by title. approvals() logs in and opens the approval tile; agree() builds on it,
 * always as zhang, and leaves the app on whatever screen follows agreeing. Several tests use that
 * screen to reach the next-step pickers: branch, appointed users, any users, parallel step, free
 * step and role. pick() drives the user picker, and some tests also fetch or post the server's web
 * forms directly, reading hidden fields with hidden().
 */
package com.oa8000.android.ui.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oa8000.android.AppTestBase;

import oaserver.TraceModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** The workflow jobs, from Main's approval, sent-document and received-document tiles. */
@RunWith(RobolectricTestRunner.class)
public class TraceTest extends AppTestBase {

    /**
     * Item 2 of main_grid is the approval tile; the returned dump shows the first page of pending
     * items.
     */
    private String approvals(String account) {
        login(account, "1234", false);
        return run("item main_grid 2", "wait 2", "show");
    }

    /** Opens the pending item at the row, types an opinion and agrees. */
    private String agree(int row, String opinion) {
        approvals("zhang");
        // The opinion is typed into the mind field; footer_right1 followed by the dialog's button1
        // confirms agreeing, and the dump is of the screen that follows.
        return run("item trace_show_list " + row, "wait 2", "type trace_wait_trace_mind " + opinion, "click footer_right1",
                "click button1", "wait 2", "show");
    }

    /** Picks the people at the rows of UserSelect's people page. */
    private void pick(String button, int... people) {
        // One click on list_user row 1 and a wait come before any person is picked; each person
        // row is then clicked in turn, and footer_right2 confirms the whole choice.
        run("click " + button, "wait 2", "item list_user 1", "wait 2");
        for (int person : people) {
            run("item list_user " + person);
        }
        run("click footer_right2", "wait 2");
    }

    private TraceModule.Inst inst(String title) {
        // Returns the first instance with the title, or null if there is none.
        for (TraceModule.Inst inst : server.store.module(TraceModule.class).instances.values()) {
            if (inst.title.equals(title)) {
                return inst;
            }
        }
        return null;
    }

    /**
     * Choosing a path in TracePathSelect starts a VIEW intent for a web form rather than a native
     * screen. The test fetches that URL, checks that the served form carries path p3, and posts it
     * back as a browser would.
     */
    @Test
    public void anApplicationOpensTheServedFormAndWaitsForItsApprover() throws Exception {
        approvals("zhang");
        run("click footer_right2", "wait 2");
        assertShows(run("click \"费用报销\"", "wait 2", "show"), "screen: TracePathSelect", "lv_trace_path[1] \"大额报销\"");
        Matcher started = Pattern.compile("started: android.intent.action.VIEW (\\S+)").matcher(run("item lv_trace_path 1"));
        assertTrue(started.find());
        // The browser shows the form and posts it.
        String form = get(started.group(1));
        assertShows(form, "<h1>费用报销</h1>", "name=\"path\" value=\"p3\"");
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(started.group(1)).openConnection();
        post.setDoOutput(true);
        // hidden() returns "sid=<value>" ready to join the form body; the body is sent as raw
        // UTF-8 text, without percent-encoding.
        post.getOutputStream().write(("title=出差报销&" + hidden(form, "sid") + "&template=t2&path=p3").getBytes("UTF-8"));
        assertTrue(new String(post.getInputStream().readAllBytes(), "UTF-8").contains("已提交：出差报销"));

        // Two backs leave the path picker and the new-application list; footer_right1 then opens
        // the applicant's own list.
        run("back", "wait 2", "back", "wait 2", "click footer_right1", "wait 2");
        assertShows(run("show"), "screen: TraceMyApplyList", "lv_icc[1] \"出差报销 | ");
        assertShows(run("item lv_icc 1", "wait 2", "click footer_right2", "wait 2", "click approve_record", "show"),
                "screen: TraceHistoryRecord", "tv_padr_title TextView \"出差报销\"", "tv_pasi_step_title TextView \"大额报销\"");
        // The applicant sees the form as it stands.
        assertShows(run("back", "wait 2", "click footer_right2", "wait 2", "click check_form_content"), "started: android.intent.action.VIEW http://" + server.address()
                + "/OAapp/trace/view/");
        // The posted application now waits in wang's list, because the path sends it to him.
        assertShows(approvals("wang"), "trace_show_list[1] \"出差报销 | 张三");
    }

    @Test
    public void myApplicationsPageOnAndKeepTheFirstPage() throws Exception {
        // Posts 31 applications straight to the module under a session opened for zhang, so the
        // list needs a second page. Row 32 holds an application already in the store, which shows
        // that the second page is appended after the first rather than replacing it.
        TraceModule trace = server.store.module(TraceModule.class);
        String sid = server.store.openSession(server.store.userByLogin("zhang"));
        for (int i = 1; i <= 31; i++) {
            trace.page("POST", TraceModule.PAGES + "new.html", "template=t1&path=p1&sid=" + sid + "&title=申请" + i, "");
        }
        approvals("zhang");
        run("click footer_right1", "wait 2");
        assertShows(run("show"), "lv_icc[1] \"申请31 | ");
        String list = run("scroll lv_icc", "wait 2", "show");
        assertShows(list, "lv_icc[1] \"申请31 | ", "lv_icc[31] \"申请1 | ", "lv_icc[32] \"办公用品申领 | ");
    }

    /**
     * Agrees with an opinion, a local file and a drawn signature. Saving the signature sets the
     * signed background on sign_logo and hands the stored file's path to the form page through a
     * javascript call.
     */
    @Test
    public void agreeingWithAnOpinionAFileAndASignatureCompletesTheStep() throws Exception {
        approvals("zhang");
        run("item trace_show_list 1", "wait 2", "type trace_wait_trace_mind 同意请假", "click footer_right2", "wait 2", "click local_upload",
                "wait 2", "item file_list 0", "item file_list 0", "item select_dialog_listview 0", "wait 2");
        run("click footer_right2", "wait 2", "click signature", "wait 2", "draw tablet_view");
        String signed = run("click btn_nv_save", "wait 2", "show");
        assertShows(signed, "screen: TraceWait", "attachmaent_list[0] \"photo.jpg", "sign_logo TextView \"\" bg=signed",
                "javascript:writeTraceForPhone('OAapp/files/");
        assertShows(run("click footer_right1", "click button1", "wait 2", "show"), "toast \"流程已完成\"", "screen: TraceShowList");

        TraceModule.Inst inst = inst("李四的请假申请");
        assertEquals("finished", inst.state);
        // zhang's entry is the first entry of the step at index 1.
        JSONObject entry = inst.steps.get(1).entries.get(0);
        assertEquals("同意请假", entry.getString("mind"));
        assertEquals("photo.jpg", entry.getJSONArray("files").getJSONObject(0).getString("fileName"));
        String sign = entry.getString("sign");
        // The sign value is a server path: the view page embeds it as an image, and its last
        // segment is the key of the stored file.
        assertTrue(get("http://" + server.address() + "/OAapp/trace/view/" + inst.id + ".html").contains("<img src=\"/" + sign + "\">"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(server.store.files.get(sign.substring(sign.lastIndexOf('/') + 1)).bytes));
        int dark = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Masking with 0xff keeps the blue channel of the ARGB pixel. For example,
                // 0xFF202020 gives 0x20 = 32, below 128, so it counts as dark; any stroke on a
                // light pad makes the count positive.
                dark += (image.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
            }
        }
        assertTrue("the stroke shows in the signature", dark > 0);

        // 已办 → record and handler info.
        run("click trace_tab_finish", "wait 2", "item trace_show_list 1", "wait 2", "click footer_right2", "wait 2");
        String record = run("click approve_record", "show");
        assertShows(record, "tv_pasi_opinion TextView \"同意请假\"", "tv_pasi_result TextView \"同意\"", "attachmaent_list[0] \"photo.jpg");
        assertFalse("the step's file is listed once", record.contains("attachmaent_list[1]"));
        // The menu stays open behind the record.
        assertShows(run("back", "wait 2", "click undertake_info", "show"), "screen: TraceUndertakeInfo",
                "trace_undertake_show_list[1] \"同意：同意请假 | 张三");
    }

    /**
     * Disagreeing on row 2 sends 采购审批 back as refused. After the list reloads, row 1 is completed
     * directly, which finishes its flow.
     */
    @Test
    public void disagreeingRefusesAndCompletingEndsTheFlow() {
        approvals("zhang");
        run("item trace_show_list 2", "wait 2", "click footer_right2", "wait 2", "click disagree");
        assertShows(run("click button1", "wait 2", "show"), "toast \"已退回申请人\"", "screen: TraceShowList");
        assertEquals("refused", inst("采购审批").state);
        run("wait 2", "item trace_show_list 1", "wait 2", "type trace_wait_trace_mind 直接办结", "click footer_right2", "wait 2", "click complete");
        assertShows(run("click button1", "wait 2", "show"), "toast \"流程已办结\"");
        assertEquals("finished", inst("李四的请假申请").state);
    }

    @Test
    public void theFormOpensForEditingAndTheBodyDocumentDownloads() throws Exception {
        approvals("zhang");
        run("item trace_show_list 1", "wait 2", "click footer_right2", "wait 2");
        // The form opens in the browser through the edit path for template t1, carrying the
        // session id.
        assertShows(run("click check_form_content"), "started: android.intent.action.VIEW http://" + server.address() + "/OAapp/trace/edit/t1.html?sid=");
        String opened = run("wait 2", "click footer_right2", "wait 2", "click check_doc_content");
        Matcher file = Pattern.compile("started: android.intent.action.VIEW file://(\\S+) type=text/plain").matcher(opened);
        assertTrue(opened, file.find());
        // The saved file name is percent-encoded. URLEncoder writes spaces as +, so + is turned
        // into %20 to match the path; decoding the whole path gives the file on disk, whose bytes
        // are compared.
        assertTrue(file.group(1).endsWith("/Trace/t1/traceContent/" + java.net.URLEncoder.encode("请假说明.txt", "UTF-8").replace("+", "%20")));
        File saved = new File(java.net.URLDecoder.decode(file.group(1), "UTF-8"));
        assertEquals("因家中有事，申请请假三天。", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void aBranchGoesToItsUsersWhoFindItInTheirList() {
        // Agreeing on row 2 leads to TraceBranch; choosing the first branch and confirming puts
        // the item in wang's list.
        assertShows(agree(2, "转总经理"), "screen: TraceBranch", "lv_approvers[1] \"财务审批\"");
        assertShows(run("item lv_approvers 0", "click button1", "wait 2", "show"), "toast \"已提交总经理审批：王五\"");
        assertShows(approvals("wang"), "trace_show_list[1] \"采购审批 | 李四");
    }

    @Test
    public void appointedUsersAreSearchedAndChosen() {
        // Row 3 leads to TraceAppointed. Typing 王 filters out 李四, so row 0 then holds 王五, stored
        // as u3.
        assertShows(agree(3, "同意出差"), "screen: TraceAppointed", "lv_approvers[0] \"李四 | 技术部\"");
        String found = run("type searchInput 王", "show");
        assertFalse(found.contains("李四"));
        assertShows(run("item lv_approvers 0", "click footer_right2", "wait 2", "show"), "toast \"已提交指定审批：王五\"");
        assertEquals(Arrays.asList("u3"), inst("出差申请").handlers);
    }

    @Test
    public void anyUsersCanBeChosenForAMultiPersonStep() {
        // Row 4 leads to TraceFromAll; people rows 1 and 2 become handlers u2 and u3, in the order
        // picked.
        assertShows(agree(4, "同意用印"), "screen: TraceFromAll");
        pick("trace_from_all_sel_user_btn", 1, 2);
        assertShows(run("click footer_right2", "wait 2", "show"), "toast \"已提交指定审批：李四;王五\"");
        assertEquals(Arrays.asList("u2", "u3"), inst("用印申请").handlers);
    }

    @Test
    public void aParallelStepTakesItsOwnUsers() {
        // A parallel step's box must be checked before its own user button is used; that picker
        // lists only the step's users.
        assertShows(agree(5, "请会签"), "screen: TraceComplicating", "lv_approvers[0] \"法务会签\"");
        run("click lv_approvers[0].branch_check_box");
        // The picker offers only the step's users, 李四 and 王五.
        pick("lv_approvers[0].select_user_btn", 1);
        assertShows(run("click footer_right2", "wait 2", "show"), "toast \"已提交法务会签：王五\"");
        assertEquals(Arrays.asList("u3"), inst("合同会签").handlers);
    }

    @Test
    public void aFreeStepGetsANameATypeAndAnApprover() {
        // Row 6 leads to the free-step setting: a typed name, the operate type at row 1 and the
        // approver at list_user row 2.
        assertShows(agree(6, "请复核"), "screen: TraceFreeStepSetting");
        run("type edit_step_name 复核", "click actv_operate_type", "wait 2", "item lv_approvers 1", "wait 2", "click choose_approver_btn",
                "wait 2", "item list_user 2", "wait 2");
        assertShows(run("show"), "actv_operate_type TextView \"会签\"", "choose_approver TextView \"王五\"");
        assertShows(run("click footer_right2", "wait 2", "show"), "toast \"已提交复核（会签）：王五\"");
        assertEquals(Arrays.asList("u3"), inst("项目立项").handlers);
    }

    @Test
    public void aRoleTakesItsMembers() {
        // Row 7 leads to TraceRoleSelect; choosing role row 0 makes its member 李四 (u2) the
        // handler.
        assertShows(agree(7, "报废"), "screen: TraceRoleSelect", "lv_approvers[1] \"总经理\"");
        assertShows(run("item lv_approvers 0", "click button1", "wait 2", "show"), "toast \"已提交部门经理：李四\"");
        assertEquals(Arrays.asList("u2"), inst("资产报废").handlers);
    }

    @Test
    public void handedOutItIsReadWithARemarkThatTheReadRecordLists() {
        approvals("zhang");
        // For row 8, footer_right1 after the opinion opens distribution. After picking 王五 the
        // footer reads send, and sending leads to a branch choice.
        run("item trace_show_list 8", "wait 2", "type trace_wait_trace_mind 请阅", "click footer_right1", "wait 2");
        pick("trace_distribution_sel_user_btn", 2);
        assertShows(run("show"), "footer_right2 Button \"发送\"");
        assertShows(run("click footer_right2", "wait 2", "show"), "screen: TraceBranch", "lv_approvers[0] \"办公室归档\"");
        assertShows(run("item lv_approvers 0", "click button1", "wait 2", "show"), "toast \"已提交办公室归档：王五\"");

        approvals("wang");
        // 王五 finds the item under the read tab. Saving a remark with footer_right2 removes it from
        // that tab, and zhang's read record later lists the remark.
        assertShows(run("click trace_tab_read", "wait 2", "show"), "trace_show_list[1] \"会议通知传阅 | 张三");
        assertShows(run("item trace_show_list 1", "wait 2", "type trace_wait_trace_mind 已阅知", "click footer_right2", "wait 2", "show"),
                "screen: TraceShowList");
        assertFalse(run("click trace_tab_read", "wait 2", "show").contains("会议通知传阅"));

        approvals("zhang");
        run("click trace_tab_finish", "wait 2", "item trace_show_list 1", "wait 2", "click footer_right2", "wait 2");
        assertShows(run("click read_record", "wait 2", "show"), "screen: TraceReadRecord", "已阅知 | 王五");
    }

    @Test
    public void returningAddingSignersAndSecretRoutingMoveTheItem() {
        approvals("zhang");
        // Adding a signer before with the parallel method makes 王五 the only handler. Once he
        // agrees the item returns to zhang (u1), who sends it back to the applicant (u2). The
        // applicant then routes it secretly to 王五.
        run("item trace_show_list 1", "wait 2", "click footer_right2", "wait 2", "click add_before", "wait 2");
        pick("trace_add_tag_sel_user_btn", 2);
        run("click add_tag_trace_method", "wait 2", "item lv_approvers 1", "wait 2");
        assertShows(run("show"), "trace_add_tag_wait_trace_user TextView \";王五;\"", "add_tag_trace_method TextView \"并行\"");
        assertShows(run("click footer_right2", "click button1", "wait 2", "show"), "toast \"加签成功\"");
        assertEquals(Arrays.asList("u3"), inst("李四的请假申请").handlers);

        // 王五 signs first; then it is back with 张三, who returns it to the applicant.
        assertShows(approvals("wang"), "trace_show_list[1] \"李四的请假申请");
        run("item trace_show_list 1", "wait 2", "click footer_right1", "click button1", "wait 2");
        assertEquals(Arrays.asList("u1"), inst("李四的请假申请").handlers);
        approvals("zhang");
        run("item trace_show_list 1", "wait 2", "click footer_right2", "wait 2", "click back_to_last", "wait 2");
        assertShows(run("show"), "screen: TraceBackStep", "list_info_category[0] \"申请人\"");
        assertShows(run("item list_info_category 0", "wait 2", "show"), "toast \"已退回到申请人\"");
        assertEquals(Arrays.asList("u2"), inst("李四的请假申请").handlers);

        approvals("li");
        run("item trace_show_list 1", "wait 2", "click footer_right2", "wait 2", "click trace_secret", "wait 2", "click actv_operate_type",
                "item select_dialog_listview 0", "wait 2");
        pick("choose_approver_btn", 2);
        assertShows(run("click footer_right2", "wait 2", "show"), "toast \"已提交审批（秘密）：王五\"");
        assertEquals(Arrays.asList("u3"), inst("李四的请假申请").handlers);
    }

    @Test
    public void sentAndReceivedDocumentTilesShowTheirOwnLists() {
        login("zhang", "1234", false);
        // Tiles 8 and 9 each show one item, and each list holds only its own kind of document.
        assertShows(run("show"), "main_grid[8] \"发文 | 1\"", "main_grid[9] \"收文 | 1\"");
        String sent = run("item main_grid 8", "wait 2", "show");
        assertShows(sent, "tv_navigation_second TextView \"发文\"", "trace_show_list[1] \"关于年终考核的通知");
        assertFalse(sent.contains("上级来文"));
        run("back", "wait 2");
        String received = run("item main_grid 9", "wait 2", "show");
        assertShows(received, "tv_navigation_second TextView \"收文\"", "trace_show_list[1] \"上级来文");
        assertFalse(received.contains("请假"));
        // Its own files are listed once in the record after agreeing.
        run("item trace_show_list 1", "wait 2", "type trace_wait_trace_mind 已阅", "click footer_right1", "click button1", "wait 2");
        String record = run("click trace_tab_finish", "wait 2", "item trace_show_list 1", "wait 2", "click footer_right2", "wait 2",
                "click approve_record", "show");
        // Exactly two files are listed for the received document, so row 2 must not exist.
        assertShows(record, "attachmaent_list[0] \"资料.zip", "attachmaent_list[1] \"语音留言.amr");
        assertFalse(record, record.contains("attachmaent_list[2]"));
    }

    private static String hidden(String form, String name) {
        // Expects the attribute order name then value, in double quotes. The test fails if the
        // field is absent; otherwise the result is "name=value".
        Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(form);
        assertTrue(m.find());
        return name + "=" + m.group(1);
    }
}
