package com.oa8000.android.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
}
