package com.oa8000.android.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import com.oa8000.android.AppTestBase;

import oaserver.MessageModule;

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
        for (MessageModule.Msg m : server.store.module(MessageModule.class).messages) {
            if (m.title.equals(title)) {
                return m;
            }
        }
        return null;
    }

    /** Picks the person at row n of UserSelect's people page with the given button. */
    private void pick(String button, int person) {
        run("wait 2", "click " + button, "item list_user 2", "wait 2", "item list_user " + person, "wait 2", "click footer_right2", "wait 2");
    }

    @Test
    public void centreCountsUnreadAndAMailboxSwitchesBetweenInboxAndSentBox() {
        assertShows(openCentre("zhang"), "screen: MessageMain", "list_info_category[0] \"内部邮件 | 2\"",
                "list_info_category[1] \"图片新闻 | 1\"", "list_info_category[3] \"系统通知 | 1\"");
        assertShows(run("item list_info_category 0", "show"), "screen: MessageShowList",
                "msg_show_list[1] \"年终总结提交 | 王五 | 2026年12月15日\"", "msg_show_list[2] \"周例会纪要 | 附件 | 李四 | 2026年12月14日\"");
        assertShows(run("wait 2", "click msg_sendbox", "show"), "msg_show_list[1] \"项目进度 | 李四 | 2026年12月16日\"");
    }

    @Test
    public void readingShowsTheDetailsMarksItReadAndListsTheReaders() {
        openCentre("zhang");
        String view = run("item list_info_category 0", "wait 2", "item msg_show_list 2", "click msg_show_hidden_btn", "show");
        assertShows(view, "screen: MessageView", "message_view_title TextView \"周例会纪要\"", "message_view_sender TextView \"李四\"",
                "message_view_receiver TextView \"张三\"", "message_view_cc TextView \"王五\"",
                "message_view_time TextView \"2026年12月14日 09:30\"", "attachmaent_list[0] \"会议纪要.txt | (50.0B)\"");
        assertShows(run("wait 2", "click footer_right2", "wait 2", "click msg_history", "show"), "screen: MessageViewHistory",
                "msg_view_history_list[0] \"张三 | ");
        assertShows(run("back", "back", "back", "show"), "list_info_category[0] \"内部邮件 | 1\"");
    }

    @Test
    public void attachmentDownloadsAndOpens() {
        openCentre("zhang");
        run("item list_info_category 0", "wait 2", "item msg_show_list 2", "item attachmaent_list 0");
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
        run("item list_info_category 0", "wait 2", "item msg_show_list 1", "wait 2", "click footer_right2", "wait 2", "click delete");
        String list = run("item select_dialog_listview 0", "show");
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
        String form = run("wait 2", "item msg_show_list 1", "show");
        assertShows(form, "screen: MessageCreateAct", "tv_navigation_second TextView \"审批\"", "message_create_title EditText \"采购申请说明\"");
        run("wait 2", "click footer_right2", "wait 2", "click agree");
        String list = run("click button1", "show");
        assertShows(list, "toast \"审批通过，消息已发送\"", "screen: MessageShowList", "msg_show_list[1] \"采购申请说明 | 李四");
        assertEquals("agreed", message("采购申请说明").state);
    }

    @Test
    public void replyAllAndForwardComePrefilledAndSend() {
        openCentre("zhang");
        String form = run("item list_info_category 0", "wait 2", "item msg_show_list 2", "wait 2", "click footer_right2", "wait 2",
                "click msg_replyall", "show");
        assertShows(form, "message_create_receiver TextView \"李四\"", "message_create_cc TextView \"王五\"",
                "message_create_title EditText \"回复：周例会纪要\"", "------ 李四 2026-12-14 09:30 ------");
        assertShows(run("wait 2", "click footer_right2", "show"), "toast \"发送成功\"", "screen: MessageView");
        assertEquals(Arrays.asList("u2"), message("回复：周例会纪要").to);
        assertEquals(Arrays.asList("u3"), message("回复：周例会纪要").cc);

        form = run("wait 2", "click footer_right2", "wait 2", "click msg_revert", "show");
        assertShows(form, "message_create_title EditText \"转发：周例会纪要\"", "attachmaent_list[0] \"会议纪要.txt");
        pick("message_create_receiver_btn", 2);
        assertShows(run("click footer_right2", "show"), "toast \"发送成功\"");
        assertEquals(Arrays.asList("u3"), message("转发：周例会纪要").to);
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
        run("click footer_right1", "item select_dialog_listview 0", "wait 2", "item file_list 0", "item file_list 0",
                "item select_dialog_listview 0", "wait 2");
        String form = run("click footer_right1", "item select_dialog_listview 1", "wait 2", "click record_btn", "click record_ok", "show");
        assertShows(form, "message_create_receiver TextView \";李四;\"", "message_create_cc TextView \";王五;\"",
                "attachmaent_list[0] \"photo.jpg | (676.0B)", "attachmaent_list[1] \"音频文件1 | (326.0B)");
        assertShows(run("wait 2", "click footer_right2", "show"), "toast \"发送成功\"", "screen: MessageShowList");
        assertEquals(Arrays.asList("u3"), message("测试邮件").cc);

        login("li", "1234", false);
        run("item main_grid 0", "item list_info_category 0", "wait 2");
        assertShows(run("show"), "msg_show_list[1] \"测试邮件 | 附件 | 张三");
        assertShows(run("item msg_show_list 1", "show"), "message_view_content TextView \"你好\"",
                "attachmaent_list[0] \"photo.jpg", "attachmaent_list[1] \"音频文件1.amr | (326.0B)");
    }

    @Test
    public void aPhotoComposedFromTheCentreBecomesTheHeaderImage() throws Exception {
        openCentre("zhang");
        run("click footer_right2", "wait 2", "click \"图片新闻\"", "wait 2");
        pick("message_create_receiver_btn", 1);
        run("type message_create_title 新照片", "click footer_right1");
        assertShows(run("item select_dialog_listview 1", "wait 2", "click btn_take_photo", "show"),
                "attachmaent_list[0] \"图片文件1.jpg | (676.0B)");
        run("wait 2", "click footer_right1", "item select_dialog_listview 2", "wait 2", "click record_btn", "click record_ok", "wait 2");
        assertShows(run("click footer_right2", "show"), "toast \"发送成功\"");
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
        assertShows(run("type message_create_title 报销", "click footer_right2", "show"), "screen: TraceStepForMessage",
                "lv_trace_path[0] \"部门经理审批\"");
        assertShows(run("item lv_trace_path 0", "click button1", "show"), "toast \"已提交部门经理审批\"", "screen: MessageShowList");
        assertEquals("pending", message("报销").state);
        assertEquals("u1", message("报销").approver);
    }

    @Test
    public void approverDisagreesAndTheMessageGoesBack() {
        openCentre("zhang");
        run("item list_info_category 2", "wait 2", "item msg_show_list 1", "wait 2", "click footer_right2", "wait 2", "click disagree");
        assertShows(run("click button1", "show"), "toast \"已退回发件人\"", "screen: MessageShowList");
        assertEquals("refused", message("采购申请说明").state);
    }
}
