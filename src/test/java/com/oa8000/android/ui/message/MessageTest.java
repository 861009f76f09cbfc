/*
 * Tests the message centre: unread counts, inbox and sent box, reading and readers, attachments,
 * deleting, composing, reply-all and forward, and the approval flows a message can pass through.
 * The helpers build the shared paths. openCentre logs in and opens tile 0. choose opens a row of
 * the approval box (category 2) and taps a footer menu item. agree does that with "agree" and
 * confirms. pick and pickApprovers choose people in UserSelect, and addSigner adds a signer.
 * Results are checked in the screen dump and in the stub server's MessageModule and TraceModule,
 * looked up by title. From the assertions, u1 is 张三, u2 is 李四 and u3 is 王五.
 */
package com.oa8000.android.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import com.oa8000.android.AppTestBase;

import oaserver.MessageModule;
import oaserver.TraceModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message jobs, from Main's message tile. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends AppTestBase {

    private String openCentre(String account) {
        login(account, "1234", false);
        return run("item main_grid 0", "show");
    }

    private MessageModule.Msg message(String title) {
        // Returns the first stored message with this title. If none matches it returns null, and
        // handlers or the assertion that reads the result then throws a NullPointerException.
        for (MessageModule.Msg m : server.store.module(MessageModule.class).messages) {
            if (m.title.equals(title)) {
                return m;
            }
        }
        return null;
    }

    /** Who must act on the message's approval now. */
    private java.util.List<String> handlers(String title) {
        // The approval instance is keyed by the message's id, and its handlers list holds the user
        // ids who must act next.
        return server.store.module(TraceModule.class).instances.get(message(title).id).handlers;
    }

    /** Picks the people at the rows of UserSelect's people page, as the approval screens open it. */
    private void pickApprovers(String button, int... people) {
        // As opened from the approval screens, row 1 of the first list_user page leads to the
        // people. Each given row is tapped in turn, and footer_right2 confirms all of them at
        // once.
        run("click " + button, "wait 2", "item list_user 1", "wait 2");
        for (int person : people) {
            run("item list_user " + person);
        }
        run("click footer_right2", "wait 2");
    }

    /** Opens the message at the row of the user's 审批邮件 box and taps the item of its menu. */
    private String choose(String account, int row, String item) {
        openCentre(account);
        // footer_right2 on the opened message brings up the menu that holds item.
        return run("item list_info_category 2", "wait 2", "item msg_show_list " + row, "wait 2", "click footer_right2", "wait 2",
                "click " + item);
    }

    /** Opens the message at the row of the user's 审批邮件 box and agrees. */
    private String agree(String account, int row) {
        choose(account, row, "agree");
        // button1 confirms the dialog that agree raises, and the wait lets the next screen load
        // before the dump.
        return run("click button1", "wait 2", "show");
    }

    /** 张三 adds 王五 to 年度预算说明 as a signer (before or after him, in parallel). */
    private String addSigner(String item) {
        // Row 8 of zhang's approval box is 年度预算说明. The extra wait lets the add-signer screen load
        // before UserSelect is opened.
        choose("zhang", 8, item);
        run("wait 2");
        pickApprovers("trace_add_tag_sel_user_btn", 2);
        // Row 1 of the method list is taken for both add_before and add_after. Only the menu item
        // passed in decides whether the signer comes before or after.
        run("click add_tag_trace_method", "wait 2", "item lv_approvers 1", "wait 2");
        return run("click footer_right2", "click button1", "wait 2", "show");
    }

    /** Picks the person at row n of UserSelect's people page with the given button. */
    private void pick(String button, int person) {
        // Unlike pickApprovers, the compose screens reach the people page through row 2, and only
        // one person is taken.
        run("wait 2", "click " + button, "item list_user 2", "wait 2", "item list_user " + person, "wait 2", "click footer_right2", "wait 2");
    }

    @Test
    public void centreCountsUnreadAndAMailboxSwitchesBetweenInboxAndSentBox() {
        // Each category shows its unread count after a bar, for example two unread internal mails
        // for zhang.
        assertShows(openCentre("zhang"), "screen: MessageMain", "list_info_category[0] \"内部邮件 | 2\"",
                "list_info_category[1] \"图片新闻 | 1\"", "list_info_category[3] \"系统通知 | 1\"");
        // Rows start at 1. A message with files carries an extra 附件 field between title and
        // sender.
        assertShows(run("item list_info_category 0", "show"), "screen: MessageShowList",
                "msg_show_list[1] \"年终总结提交 | 王五 | 2026年12月15日\"", "msg_show_list[2] \"周例会纪要 | 附件 | 李四 | 2026年12月14日\"");
        // msg_sendbox switches the same list to the sent messages.
        assertShows(run("wait 2", "click msg_sendbox", "show"), "msg_show_list[1] \"项目进度 | 李四 | 2026年12月16日\"");
    }

    @Test
    public void readingShowsTheDetailsMarksItReadAndListsTheReaders() {
        openCentre("zhang");
        String view = run("item list_info_category 0", "wait 2", "item msg_show_list 2", "click msg_show_hidden_btn", "show");
        assertShows(view, "screen: MessageView", "message_view_title TextView \"周例会纪要\"", "message_view_sender TextView \"李四\"",
                "message_view_receiver TextView \"张三\"", "message_view_cc TextView \"王五\"",
                "message_view_time TextView \"2026年12月14日 09:30\"", "attachmaent_list[0] \"会议纪要.txt | (50.0B)\"");
        // msg_history lists who has read the message, and zhang now appears there.
        assertShows(run("wait 2", "click footer_right2", "wait 2", "click msg_history", "show"), "screen: MessageViewHistory",
                "msg_view_history_list[0] \"张三 | ");
        // Three backs return to the centre, where the internal-mail count has dropped from 2 to 1
        // after 周例会纪要 was read.
        assertShows(run("back", "back", "back", "show"), "list_info_category[0] \"内部邮件 | 1\"");
    }

    @Test
    public void attachmentDownloadsAndOpens() {
        openCentre("zhang");
        run("item list_info_category 0", "wait 2", "item msg_show_list 2", "item attachmaent_list 0");
        // The downloaded file is stored under Message/m1/f1 and opened with the text/plain type.
        assertShows(run("item lv_dialog 0"), "started: android.intent.action.VIEW file:", "/Message/m1/f1/", "type=text/plain");
    }

    @Test
    public void headerImageOfAPictureModuleOpensFullScreen() {
        openCentre("zhang");
        run("item list_info_category 1", "wait 2", "item msg_show_list 1");
        assertShows(run("click message_view_img", "show"), "screen: MessageImageView", "message_image ImageView");
    }

    @Test
    public void deletingRemovesItFromTheBox() {
        openCentre("zhang");
        // Deleting needs the confirm dialog's item 0, which the next step taps.
        run("item list_info_category 0", "wait 2", "item msg_show_list 1", "wait 2", "click footer_right2", "wait 2", "click delete");
        String list = run("item select_dialog_listview 0", "show");
        // The next message moves up to row 1 and the deleted one is gone.
        assertShows(list, "screen: MessageShowList", "msg_show_list[1] \"周例会纪要");
        assertFalse(list.contains("年终总结提交"));
    }

    @Test
    public void sendingWithoutAReceiverIsRefused() {
        openCentre("zhang");
        assertShows(run("item list_info_category 0", "wait 2", "click footer_right2", "wait 2", "click footer_right2", "show"),
                "screen: MessageCreateAct", "toast \"请选择收件人\"");
    }

    @Test
    public void approverAgreesAndTheMessageReachesItsReceiver() {
        openCentre("zhang");
        assertShows(run("item list_info_category 2", "show"), "msg_show_list[1] \"采购申请说明 | 审批 | 李四");
        // An approval message opens in MessageCreateAct with the 审批 heading and its title
        // prefilled, rather than in the read-only view.
        String form = run("wait 2", "item msg_show_list 1", "show");
        assertShows(form, "screen: MessageCreateAct", "tv_navigation_second TextView \"审批\"", "message_create_title EditText \"采购申请说明\"");
        run("wait 2", "click footer_right2", "wait 2", "click agree");
        String list = run("click button1", "show");
        // Once agreed, the row loses its 审批 mark and the stored state becomes "agreed".
        assertShows(list, "toast \"审批通过，消息已发送\"", "screen: MessageShowList", "msg_show_list[1] \"采购申请说明 | 李四");
        assertEquals("agreed", message("采购申请说明").state);
    }

    @Test
    public void replyAllAndForwardComePrefilledAndSend() {
        openCentre("zhang");
        String form = run("item list_info_category 0", "wait 2", "item msg_show_list 2", "wait 2", "click footer_right2", "wait 2",
                "click msg_replyall", "show");
        // Reply-all fills the sender as receiver and keeps the cc, prefixes 回复： to the title, and
        // quotes the original under a line with sender and time.
        assertShows(form, "message_create_receiver TextView \"李四\"", "message_create_cc TextView \"王五\"",
                "message_create_title EditText \"回复：周例会纪要\"", "------ 李四 2026-12-14 09:30 ------");
        assertShows(run("wait 2", "click footer_right2", "show"), "toast \"发送成功\"", "screen: MessageView");
        assertEquals(Arrays.asList("u2"), message("回复：周例会纪要").to);
        assertEquals(Arrays.asList("u3"), message("回复：周例会纪要").cc);

        // After sending, the app is back on MessageView, so msg_revert forwards the same message
        // with its attachment kept.
        form = run("wait 2", "click footer_right2", "wait 2", "click msg_revert", "show");
        assertShows(form, "message_create_title EditText \"转发：周例会纪要\"", "attachmaent_list[0] \"会议纪要.txt");
        pick("message_create_receiver_btn", 2);
        assertShows(run("click footer_right2", "show"), "toast \"发送成功\"");
        assertEquals(Arrays.asList("u3"), message("转发：周例会纪要").to);
        // The forward carries exactly the one original attachment.
        assertEquals(1, message("转发：周例会纪要").files.length());
    }

    @Test
    public void composedWithCcALocalFileAndARecordingReachesTheReceiver() {
        openCentre("zhang");
        run("item list_info_category 0", "wait 2", "click footer_right2", "wait 2");
        pick("message_create_receiver_btn", 1);
        run("click lativeLayout1", "wait 2");
        pick("message_create_cc_btn", 2);
        run("type message_create_title 测试邮件", "type message_create_content 你好");
        // footer_right1 opens the attach menu. Item 0 browses local files, where file_list row 0
        // is tapped twice before the choice is confirmed with item 0.
        run("click footer_right1", "item select_dialog_listview 0", "wait 2", "item file_list 0", "item file_list 0",
                "item select_dialog_listview 0", "wait 2");
        // Item 1 of the same menu records audio. The recording shows as 音频文件1 on the form and
        // reaches the receiver as an .amr file.
        String form = run("click footer_right1", "item select_dialog_listview 1", "wait 2", "click record_btn", "click record_ok", "show");
        // Receivers and cc picked through UserSelect show between semicolons, unlike those filled
        // in by reply-all.
        assertShows(form, "message_create_receiver TextView \";李四;\"", "message_create_cc TextView \";王五;\"",
                "attachmaent_list[0] \"photo.jpg | (676.0B)", "attachmaent_list[1] \"音频文件1 | (326.0B)");
        assertShows(run("wait 2", "click footer_right2", "show"), "toast \"发送成功\"", "screen: MessageShowList");
        assertEquals(Arrays.asList("u3"), message("测试邮件").cc);

        // Logging in as li checks the receiving side: the attachment mark, the content and both
        // attachments.
        login("li", "1234", false);
        run("item main_grid 0", "item list_info_category 0", "wait 2");
        assertShows(run("show"), "msg_show_list[1] \"测试邮件 | 附件 | 张三");
        assertShows(run("item msg_show_list 1", "show"), "message_view_content TextView \"你好\"",
                "attachmaent_list[0] \"photo.jpg", "attachmaent_list[1] \"音频文件1.amr | (326.0B)");
    }

    @Test
    public void aPhotoComposedFromTheCentreBecomesTheHeaderImage() throws Exception {
        openCentre("zhang");
        // From the centre, footer_right2 first asks for the category, and choosing 图片新闻 composes a
        // picture message.
        run("click footer_right2", "wait 2", "click \"图片新闻\"", "wait 2");
        pick("message_create_receiver_btn", 1);
        run("type message_create_title 新照片", "click footer_right1");
        // In this form's attach menu, item 1 takes a photo and item 2 records, so its items differ
        // from the inbox compose form.
        assertShows(run("item select_dialog_listview 1", "wait 2", "click btn_take_photo", "show"),
                "attachmaent_list[0] \"图片文件1.jpg | (676.0B)");
        run("wait 2", "click footer_right1", "item select_dialog_listview 2", "wait 2", "click record_btn", "click record_ok", "wait 2");
        assertShows(run("click footer_right2", "show"), "toast \"发送成功\"");
        // The photo is stored in the message's pics array as its header image, and the recording
        // in files.
        assertEquals("图片文件1.jpg 音频文件1.amr", message("新照片").pics.getJSONObject(0).getString("fileName") + " "
                + message("新照片").files.getJSONObject(0).getString("fileName"));
        login("li", "1234", false);
        run("item main_grid 0", "item list_info_category 1", "wait 2", "item msg_show_list 1");
        assertShows(run("click message_view_img", "show"), "screen: MessageImageView");
    }

    @Test
    public void aModuleWithApprovalPathsAsksForOneAndSendsForApproval() {
        login("li", "1234", false);
        run("item main_grid 0", "item list_info_category 2", "wait 2", "click footer_right2", "wait 2");
        pick("message_create_receiver_btn", 2);
        // Sending in a module with approval paths stops on TraceStepForMessage, where a path must
        // be chosen.
        assertShows(run("type message_create_title 报销", "click footer_right2", "show"), "screen: TraceStepForMessage",
                "lv_trace_path[0] \"部门经理审批\"");
        // Path 0 sends the message for approval: its state becomes pending and u1 is the handler.
        assertShows(run("item lv_trace_path 0", "click button1", "show"), "toast \"已提交部门经理审批\"", "screen: MessageShowList");
        assertEquals("pending", message("报销").state);
        assertEquals(Arrays.asList("u1"), handlers("报销"));
    }

    @Test
    public void approverDisagreesAndTheMessageGoesBack() {
        openCentre("zhang");
        run("item list_info_category 2", "wait 2", "item msg_show_list 1", "wait 2", "click footer_right2", "wait 2", "click disagree");
        // Disagreeing returns the message to its sender and sets its state to "refused".
        assertShows(run("click button1", "show"), "toast \"已退回发件人\"", "screen: MessageShowList");
        assertEquals("refused", message("采购申请说明").state);
        // The sender finds it back in his inbox as a new plain row.
        assertShows(openCentre("li"), "list_info_category[2] \"审批邮件 | 1\"");
        assertShows(run("item list_info_category 2", "wait 2", "item msg_show_list 1", "wait 2", "show"), "screen: MessageView",
                "采购申请说明");
    }

    @Test
    public void aBranchTakesTheMessageToItsApproverAndTheLastAgreementToItsReceiver() {
        // Row 2 of zhang's box reaches a branch step. Row 0, chosen next, leads to 王五's
        // general-manager approval.
        assertShows(agree("zhang", 2), "screen: TraceBranch", "lv_approvers[1] \"财务审批\"");
        assertShows(run("item lv_approvers 0", "click button1", "wait 2", "show"), "toast \"已提交总经理审批：王五\"",
                "msg_show_list[2] \"采购合同说明 | 李四");
        // 王五's agreement is the last step, so the message reaches its receiver and is marked
        // "agreed".
        assertShows(agree("wang", 1), "toast \"审批通过，消息已发送\"", "msg_show_list[1] \"采购合同说明 | 李四");
        assertEquals("agreed", message("采购合同说明").state);
    }

    @Test
    public void appointedAnyParallelFreeAndRoleStepsTakeTheMessageToTheChosenUsers() {
        // Rows 3 to 7 of zhang's box open, in turn, an appointed step, an any-user step, a
        // parallel step, a free step and a role step, and each sends the message to the chosen
        // users.
        assertShows(agree("zhang", 3), "screen: TraceAppointed", "lv_approvers[0] \"李四 | 技术部\"");
        // Filtering the appointed list by 王 hides 李四.
        assertFalse(run("type searchInput 王", "show").contains("李四"));
        assertShows(run("item lv_approvers 0", "click footer_right2", "wait 2", "show"), "toast \"已提交指定审批：王五\"");
        assertEquals(Arrays.asList("u3"), handlers("出差费用说明"));

        assertShows(agree("zhang", 4), "screen: TraceFromAll");
        // Two people are picked in one pass, so the handlers become u2 and u3 in that order.
        pickApprovers("trace_from_all_sel_user_btn", 1, 2);
        assertShows(run("click footer_right2", "wait 2", "show"), "toast \"已提交指定审批：李四;王五\"");
        assertEquals(Arrays.asList("u2", "u3"), handlers("用印说明"));

        assertShows(agree("zhang", 5), "screen: TraceComplicating", "lv_approvers[0] \"法务会签\"");
        // The parallel branch's box is checked before its user button is used.
        run("click lv_approvers[0].branch_check_box");
        pickApprovers("lv_approvers[0].select_user_btn", 1);
        assertShows(run("click footer_right2", "wait 2", "show"), "toast \"已提交法务会签：王五\"");
        assertEquals(Arrays.asList("u3"), handlers("合同会签说明"));

        assertShows(agree("zhang", 6), "screen: TraceFreeStepSetting");
        // A free step takes a name, an operation type from row 1 of lv_approvers, and an approver.
        // The toast shows the type in brackets.
        run("type edit_step_name 复核", "click actv_operate_type", "wait 2", "item lv_approvers 1", "wait 2", "click choose_approver_btn",
                "wait 2", "item list_user 2", "wait 2");
        assertShows(run("click footer_right2", "wait 2", "show"), "toast \"已提交复核（会签）：王五\"");
        assertEquals(Arrays.asList("u3"), handlers("立项说明"));

        assertShows(agree("zhang", 7), "screen: TraceRoleSelect", "lv_approvers[1] \"总经理\"");
        assertShows(run("item lv_approvers 0", "click button1", "wait 2", "show"), "toast \"已提交部门经理：李四\"");
        assertEquals(Arrays.asList("u2"), handlers("报废说明"));
        // The role step hands the message to li, who finds it at row 2 of his approval box, still
        // marked 审批.
        openCentre("li");
        assertShows(run("item list_info_category 2", "wait 2", "show"), "msg_show_list[2] \"报废说明 | 审批 | 李四");
    }

    @Test
    public void aMessageIsReturnedGivenSignersBeforeAndAfterAndCompleted() {
        // Adding 王五 before zhang makes 王五 the handler first.
        assertShows(addSigner("add_before"), "toast \"加签成功\"");
        assertEquals(Arrays.asList("u3"), handlers("年度预算说明"));

        // 王五 signs first; then it is back with 张三, who returns it to the sender.
        assertShows(agree("wang", 1), "toast \"已提交部门经理审批\"");
        // After 王五 signs, the message goes back to zhang, who is u1.
        assertEquals(Arrays.asList("u1"), handlers("年度预算说明"));
        choose("zhang", 8, "back_to_last");
        // back_to_last opens TraceBackStep, where row 0 is the applicant. Choosing it returns the
        // message to li, who is u2.
        assertShows(run("wait 2", "show"), "screen: TraceBackStep", "list_info_category[0] \"申请人\"");
        assertShows(run("item list_info_category 0", "wait 2", "show"), "toast \"已退回到申请人\"");
        assertEquals(Arrays.asList("u2"), handlers("年度预算说明"));

        // li resends it, and zhang then adds 王五 after himself, so 王五 is the handler again.
        assertShows(agree("li", 1), "toast \"已提交部门经理审批\"");
        assertShows(addSigner("add_after"), "toast \"加签成功\"");
        assertEquals(Arrays.asList("u3"), handlers("年度预算说明"));

        // complete ends the flow from 王五's step: the message is agreed and reaches its receiver.
        choose("wang", 1, "complete");
        assertShows(run("click button1", "wait 2", "show"), "toast \"流程已办结\"", "msg_show_list[1] \"年度预算说明 | 李四");
        assertEquals("agreed", message("年度预算说明").state);
    }

    @Test
    public void aPathWhoseFirstStepAsksForUsersLetsTheSenderChooseThem() {
        login("li", "1234", false);
        run("item main_grid 0", "item list_info_category 2", "wait 2", "click footer_right2", "wait 2");
        pick("message_create_receiver_btn", 2);
        run("type message_create_title 借款", "click footer_right2");
        // Path 1 starts with an appointed step, so the sender chooses its approver before the
        // message goes out.
        assertShows(run("item lv_trace_path 1", "click button1", "wait 2", "show"), "screen: TraceAppointed", "lv_approvers[0] \"张三 | 办公室\"");
        assertShows(run("item lv_approvers 0", "click footer_right2", "wait 2", "show"), "toast \"已提交指定审批：张三\"");
        assertEquals(Arrays.asList("u1"), handlers("借款"));
    }

    @Test
    public void openingAMessagesApprovalLeavesTheApprovalScreensTheirOwnOperations() {
        openCentre("zhang");
        // Opens an approval message and backs out first, then logs in again and handles an
        // approval from tile 2. That approval's branch screen must still offer its own choice,
        // which leads to 王五.
        run("item list_info_category 2", "wait 2", "item msg_show_list 1", "wait 2", "back", "wait 2");
        login("zhang", "1234", false);
        run("item main_grid 2", "wait 2", "item trace_show_list 2", "wait 2", "type trace_wait_trace_mind 转总经理", "click footer_right1",
                "click button1", "wait 2");
        assertShows(run("item lv_approvers 0", "click button1", "wait 2", "show"), "toast \"已提交总经理审批：王五\"");
    }

    @Test
    public void aMessagesApprovalScreensAskForAMissingChoice() {
        assertShows(agree("zhang", 5), "screen: TraceComplicating");
        // Confirming with no user chosen keeps TraceComplicating open and asks for a handler. The
        // appointed screen behaves the same way.
        assertShows(run("click footer_right2", "wait 2", "show"), "toast \"请选择办理人\"", "screen: TraceComplicating");
        assertShows(agree("zhang", 3), "screen: TraceAppointed");
        assertShows(run("click footer_right2", "wait 2", "show"), "screen: TraceAppointed", "toast \"请选择");
    }
}
