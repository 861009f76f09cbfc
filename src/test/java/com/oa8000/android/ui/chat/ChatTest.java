/*
 * Tests chat end to end: the app runs under Robolectric as u1, and the other users are played by
 * posting form bodies straight to the test server's chat servlets. send encodes text the way the
 * app does, poll fetches and Base64-decodes what a user would receive, and download pulls uploaded
 * pictures and voice back so that their bytes can be checked. The sent counter gives each
 * simulated message a distinct chatId (other1, other2 and so on), and the polling test uses that
 * id to look the message up on the server. Assertions combine the screen dumps from run with
 * direct reads of the top ChatTalkActivity's message list and of the server's chat state.
 */
package com.oa8000.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.oa8000.android.AppTestBase;

import oaserver.ChatModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Chat: 张三 on the phone, 李四 (u2) and 王五 (u3) as other clients that post to the chat servlets.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestBase {
    /**
     * Counts messages from send and is pre-incremented, so the first one gets chatId other1; JUnit
     * makes a new instance per test, so the count starts at 0 in each test.
     */
    private int sent;

    /** Logs in as 张三 and opens Main's chat tile. */
    private String openChat() {
        login("zhang", "1234", false);
        // Tile 6 of Main's grid is chat.
        return run("item main_grid 6", "show");
    }

    /** Opens the private chat with 李四 from the pinyin contact list. */
    private String chatWithLi() {
        openChat();
        // Row 2 of the contact tab is u2; rows 0 and 1 lead to the group lists.
        return run("click chat_user_item", "item chat_user_listView 2", "show");
    }

    private String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.address() + path).openConnection();
        // Setting doOutput makes the connection a POST; the body is written as given, with no URL
        // encoding, so values must not carry & or bare =.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // Reading the input stream performs the request; a failing HTTP status makes
        // getInputStream throw, which fails the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Another client sends a text, as the app does: Base64 with + and = escaped. */
    private void send(String from, String to, String groupId, String text) throws Exception {
        // Base64 output may hold + and =, which would break the unencoded form body (a + can be
        // read as a space, and = splits a key from its value), so they become the app's escapes.
        String content = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)).replace("+", "#6x;").replace("=", "#7x;");
        // Private messages leave groupId empty; group messages leave receiver empty and set
        // groupId instead.
        post("/OAapp/HtClientServlet1", "command=sendAndroid&sender=" + from + "&receiver=" + to + "&content=" + content
                + "&groupId=" + groupId + "&chatId=other" + (++sent));
    }

    /** Another client's poll; returns the decoded JSON. */
    private String poll(String user, String received) throws Exception {
        // receivedIdList names the clientIds the user already has, joined by __, and the server
        // leaves those out of the reply.
        String body = post("/OAapp/HtClientServlet2", "command=getChat&sender=;;&receiver=" + user + "&groupId=&receivedIdList="
                + received + "&senderIdList=&macAddr=");
        // The reply is Base64 of JSON text; it is trimmed first because the decoder rejects
        // trailing whitespace.
        return new String(Base64.getDecoder().decode(body.trim()), StandardCharsets.UTF_8);
    }

    private byte[] download(String path) throws Exception {
        try (java.io.InputStream in = new URL("http://" + server.address() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private ChatTalkActivity talk() {
        // The cast only works while a chat conversation is the top screen.
        return (ChatTalkActivity) phone.top();
    }

    @Test
    public void contactsByPinyinAndDepartmentOpenAPrivateChat() {
        openChat();
        String screen = run("click chat_user_item", "show");
        assertShows(screen, "chat_user_listView[0] \"群\"", "chat_user_listView[2] \"L | 李四\"", "chat_user_listView[3] \"W | 王五\"");
        // Search filters the contact list by name, so only the 王 entry stays.
        screen = run("type searchInput 王", "show");
        assertShows(screen, "\"W | 王五\"");
        assertFalse(screen, screen.contains("李四"));
        // The search is cleared first; desktop then switches to the department view.
        screen = run("type searchInput ", "wait 2", "click desktop", "show");
        assertShows(screen, "办公室", "技术部", "李四", "王五");
        // Row 4 of the department view is u1's own row, and picking it is refused with a message.
        screen = run("wait 2", "click desktop", "item chat_user_listView 4", "show");
        assertShows(screen, "不能选择自己作为聊天对象");
        // button1 closes the message; row 2 then opens the private chat with u2.
        screen = run("click button1", "item chat_user_listView 2", "show");
        assertShows(screen, "screen: ChatTalkActivity", "tv_navigation_second TextView \"李四\"");
    }

    @Test
    public void sendTextFacesPicturesAndVoiceThatReachTheOtherUserWithTheirMarks() throws Exception {
        chatWithLi();
        // Text and a face typed together go out as one message, which arrives as 你好[微笑].
        run("type edit_message 你好", "click face_btn", "click chat_face_listview[0].image0", "click player", "wait 1");
        // One picture from the gallery and one from the camera, sent as two messages.
        run("click bottom_add", "click select_photo", "wait 1", "click bottom_add", "click select_from_camera", "wait 1");
        // Holding the voice button for 1.5 seconds records and sends one voice message.
        run("click change_audio_btn", "press audio_btn", "wait 1.5", "release audio_btn", "wait 1");
        org.json.JSONArray got = new org.json.JSONArray(poll("u2", ""));
        // u2 gets the four messages in the order they were sent: text, gallery picture, camera
        // picture, voice.
        assertEquals(4, got.length());
        assertEquals("你好[微笑]", new String(Base64.getDecoder().decode(got.getJSONObject(0).getString("content")), StandardCharsets.UTF_8));
        assertEquals("张三", got.getJSONObject(0).getString("senderName"));
        java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(
                download(got.getJSONObject(1).getString("imageDownloadPath"))));
        assertEquals("the picture keeps its proportions", "64x48", picture.getWidth() + "x" + picture.getHeight());
        assertTrue(download(got.getJSONObject(2).getString("imageDownloadPath")).length > 0);
        // The uploaded voice has exactly as many bytes as the stub recording on the device.
        assertEquals(java.nio.file.Files.size(java.nio.file.Paths.get("stubs/device/recording.amr")), download(got.getJSONObject(3).getString("voiceDownloadPath")).length);
        assertTrue(Integer.parseInt(got.getJSONObject(3).getString("voiceLength")) >= 1);
        String ids = got.getJSONObject(0).getString("clientId");
        // Builds the __-joined id list that poll sends as already received.
        for (int i = 1; i < 4; i++) {
            ids += "__" + got.getJSONObject(i).getString("clientId");
        }
        // Once all four ids are acknowledged, the next poll returns an empty array.
        assertEquals("[]", poll("u2", ids));
        // u2's client reports state 3 for the text and 4 for the voice.
        post("/OAapp/HtClientServlet4", "sender=u1&receiver=u2&clientId=" + got.getJSONObject(0).getString("clientId") + "&state=3");
        post("/OAapp/HtClientServlet4", "sender=u1&receiver=u2&clientId=" + got.getJSONObject(3).getString("clientId") + "&state=4");
        run("wait 1");
        assertEquals("3", talk().listDate.get(0).getReceiverState());
        // The gallery picture got no report, so it stays at state 1 while the others take the
        // reported states.
        assertEquals("1", talk().listDate.get(1).getReceiverState());
        assertEquals("4", talk().listDate.get(3).getReceiverState());
    }

    /** The sound of the latest notification. */
    private String sound() {
        android.app.NotificationManager nm = (android.app.NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Reads what Robolectric's shadow NotificationManager has recorded; null means nothing was
        // posted, while a notification without a sound gives the text null.
        java.util.List<android.app.Notification> all = org.robolectric.Shadows.shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).sound);
    }

    @Test
    public void messagesArriveInTheOpenChatOrInTheConversationListWithUnreadCountAndSound() throws Exception {
        login("zhang", "1234", false);
        send("u2", "u1", "", "在吗");
        run("wait 2");
        // With no chat open, the arriving message raises a notification with this sound.
        assertEquals("android.resource://com.oa8000.android/2131034113", sound());
        String screen = run("item main_grid 6", "show");
        // The conversation row shows the sender, the last text and an unread count of 1.
        assertShows(screen, "chat_chat_listView[0] \"李四 |", "| 在吗 | 1\"");
        screen = run("item chat_chat_listView 0", "show");
        assertShows(screen, "tv_navigation_second TextView \"李四\"", "\"李四 | 在吗\"");
        send("u2", "u1", "", "还有一件事");
        screen = run("wait 2", "show");
        assertShows(screen, "\"李四 | 还有一件事\"");
        // A message arriving in the open chat uses a different sound from one arriving while the
        // chat is closed.
        assertEquals("android.resource://com.oa8000.android/2131034112", sound());
    }

    @Test
    public void olderHistoryLoadsByPullingDownAndAFailedSendResendsOnTap() throws Exception {
        login("zhang", "1234", false);
        for (int i = 1; i <= 12; i++) {
            send("u2", "u1", "", "消息" + i);
        }
        run("wait 2", "item main_grid 6", "item chat_chat_listView 0");
        // Opening the chat loads only the newest 10 of the 12 messages.
        assertEquals(10, talk().listDate.size());
        // Pulling the list down loads the two older ones, so the first message shows at row 1.
        String screen = run("draw msg_listView", "show");
        assertShows(screen, "msg_listView[1] \"李四 | 消息1\"");
        assertEquals(12, talk().listDate.size());
        // With the server stopped the send fails, and the message row carries the chat_state
        // marker.
        server.stop();
        run("type edit_message 明天见", "click player", "wait 1");
        assertShows(run("show"), "\"明天见\" {chat_state}");
        server.restart();
        // Tapping the failed message's marker asks whether to resend.
        screen = run("click msg_listView[13].chat_state", "show");
        assertShows(screen, "确认重发该消息吗？");
        run("click button1", "wait 1");
        org.json.JSONArray got = new org.json.JSONArray(poll("u2", ""));
        assertEquals("明天见", new String(Base64.getDecoder().decode(got.getJSONObject(0).getString("content")), StandardCharsets.UTF_8));
        // After the resend, the message at index 12 of the list has state 1.
        assertEquals("1", talk().listDate.get(12).getReceiverState());
        screen = run("back", "click chat_chat_item", "show");
        assertShows(screen, "chat_chat_listView[0] \"李四 |", "| 明天见\"");
    }

    @Test
    public void groupAndDiscussionGroupChatsWithTheirMembers() throws Exception {
        openChat();
        // Row 1 of the contact tab is the discussion groups.
        String screen = run("click chat_user_item", "item chat_user_listView 1", "show");
        assertShows(screen, "screen: ChatGroupActivity", "\"技术讨论组\"");
        // Row 0 is the groups, where 全体员工 is listed.
        screen = run("back", "item chat_user_listView 0", "show");
        assertShows(screen, "\"全体员工\"");
        screen = run("item chat_group_listView 0", "type edit_message 大家好", "click player", "wait 1", "show");
        assertShows(screen, "tv_navigation_second TextView \"全体员工\"", "\"大家好\"");
        // u3 gets the group message with the group's id g1 and its name.
        org.json.JSONObject got = new org.json.JSONArray(poll("u3", "")).getJSONObject(0);
        assertEquals("g1", got.getString("groupId"));
        assertEquals("全体员工", got.getString("groupName"));
        assertEquals("1", new org.json.JSONArray(poll("u2", "")).length() + "");
        // A group message from u2: empty receiver and groupId g1.
        send("u2", "", "g1", "收到");
        screen = run("wait 2", "show");
        assertShows(screen, "\"李四 | 收到\"");
        // In a group chat, desktop opens the member list.
        screen = run("click desktop", "show");
        assertShows(screen, "screen: ChatGroupUsersActivity", "张三", "李四", "王五");
        // Member row 2 opens a private chat with that member.
        screen = run("item group_user_list 2", "show");
        assertShows(screen, "screen: ChatTalkActivity", "tv_navigation_second TextView \"王五\"");
    }

    @Test
    public void conversationsAndMessagesAreDeletedAndCopiedAndANumberIsCalledOrAdded() throws Exception {
        login("zhang", "1234", false);
        send("u2", "u1", "", "我的电话13900001234");
        send("u2", "u1", "", "好的");
        // Long-press on the second message, then the first menu item copies its text.
        run("wait 2", "item main_grid 6", "item chat_chat_listView 0", "longclick msg_listView[2].\"好的\"", "item select_dialog_listview 0");
        android.content.ClipboardManager clip = (android.content.ClipboardManager) phone.top().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("好的", clip.getText().toString());
        // The second menu item deletes the message from the chat.
        String screen = run("longclick msg_listView[2].\"好的\"", "item select_dialog_listview 1", "show");
        assertFalse(screen, screen.contains("好的"));
        // Tapping a message that holds a phone number offers to call it or add it to contacts.
        screen = run("click msg_listView[1].\"我的电话13900001234\"", "show");
        assertShows(screen, "alertTitle DialogTitle \"13900001234\"", "\"拨打电话\"", "\"添加到联系人\"");
        assertShows(run("item select_dialog_listview 0"), "started: android.intent.action.DIAL tel:13900001234");
        assertShows(run("click msg_listView[1].\"我的电话13900001234\"", "item select_dialog_listview 1"),
                "started: android.intent.action.INSERT content://com.android.contacts/contacts name=null phone=13900001234");
        screen = run("back", "show");
        assertShows(screen, "chat_chat_listView[0] \"李四 |", "| 我的电话13900001234\"");
        // Long-pressing a conversation offers deletion, which asks for confirmation.
        screen = run("longitem chat_chat_listView 0", "item select_dialog_listview 0", "show");
        assertShows(screen, "您确定要删除此会话吗？");
        screen = run("click button1", "show");
        assertFalse(screen, screen.contains("chat_chat_listView[0]"));
    }

    @Test
    public void thePagerShowsTheChatsPicturesZoomsAndSavesThem() throws Exception {
        chatWithLi();
        // Sends two pictures so the pager has two pages.
        run("click bottom_add", "click select_photo", "wait 1", "click bottom_add", "click select_from_camera", "wait 1");
        String screen = run("click msg_listView[1].chat_image", "show");
        // The pager opens on the tapped picture with the save button hidden.
        assertFalse(screen, screen.contains("保存"));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) phone.top().findViewById(com.oa8000.android.R.id.div_main);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // A single tap brings up the save button in btn_nv_home.
        screen = run("press div_main", "release div_main", "wait 0.5", "show");
        assertShows(screen, "btn_nv_home TextView \"保存\"");
        // Captures the saved file's path from the toast, up to the first whitespace.
        java.util.regex.Pattern savedAs = java.util.regex.Pattern.compile("toast \"图片已保存，路径为(\\S+)\"");
        java.util.regex.Matcher firstSaved = savedAs.matcher(run("click btn_nv_home", "show"));
        assertTrue(firstSaved.find());
        // Two taps 0.1 seconds apart make a double tap, which zooms the first page to scale 2.
        run("press div_main", "release div_main", "wait 0.1", "press div_main", "release div_main", "wait 0.5");
        uk.co.senab.photoview.PhotoView first = ((com.oa8000.android.util.ViewPageAdapter) pager.getAdapter()).getViewMap().get(0);
        assertEquals(2, first.getScale(), 0);
        // Swiping to the second page resets the first page's scale to 1.
        run("swipe div_main");
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, first.getScale(), 0);
        java.util.regex.Matcher saved = savedAs.matcher(run("click btn_nv_home", "show"));
        assertTrue(saved.find());
        assertTrue(new java.io.File(saved.group(1)).length() > 0);
        assertNotEquals("the second picture does not overwrite the first", firstSaved.group(1), saved.group(1));
        assertTrue(new java.io.File(firstSaved.group(1)).length() > 0);
    }

    @Test
    public void settingsReachTheServerAndStayAndHistoryAndConversationsAreCleared() throws Exception {
        openChat();
        // Turning off row 1, the ring, removes the group reminder row from the settings list.
        String screen = run("click chat_set_item", "click setting_chat_listView[1].chatsetting_check", "wait 1", "show");
        assertFalse("the group reminder row goes with the ring", screen.contains("是否提醒群消息"));
        // Row 0 turns off notifications.
        run("click setting_chat_listView[0].chatsetting_check", "wait 1");
        // The server keeps each flag as the string 0 or 1.
        assertEquals("{\"acceptNotificationFlg\":\"0\",\"ringNotificationFlg\":\"0\",\"groupRemindFlg\":\"1\","
                + "\"acceptChatFromWapFlg\":\"1\",\"acceptChatFromClientFlg\":\"1\"}", server.chat.setup("u1").toString());
        send("u2", "u1", "", "在吗");
        screen = run("wait 2", "click chat_chat_item", "show");
        assertShows(screen, "| 在吗 | 1\"");
        // With notifications off, the message still counts as unread, but no notification is
        // posted, so sound() returns null.
        assertEquals("no ring", null, sound());
        // Row 4 clears the local chat history after confirmation with button1.
        screen = run("click chat_set_item", "click setting_chat_listView[4].chatsetting_link", "click button1", "show");
        assertShows(screen, "清空本地聊天记录操作成功。");
        // After the clear, neither the conversation list nor the private chat shows the old
        // message.
        screen = run("wait 2.5", "click chat_chat_item", "show");
        assertFalse(screen, screen.contains("在吗"));
        screen = run("click chat_user_item", "item chat_user_listView 2", "show");
        assertFalse(screen, screen.contains("在吗"));
        // A new message brings the conversation back, which row 5 then clears.
        send("u2", "u1", "", "你好");
        screen = run("wait 2", "back", "click chat_chat_item", "show");
        assertShows(screen, "李四 |", "| 你好\"");
        screen = run("click chat_set_item", "click setting_chat_listView[5].chatsetting_link", "click button1", "wait 2.5", "click chat_chat_item", "show");
        assertFalse(screen, screen.contains("你好"));
        // The next start of the app logs in with the saved settings.
        com.oa8000.android.App.isChatPush = true;
        com.oa8000.android.App.isChatPushBeep = true;
        login("zhang", "1234", false);
        assertFalse(com.oa8000.android.App.isChatPush);
        assertFalse(com.oa8000.android.App.isChatPushBeep);
    }

    @Test
    public void homeAndLockPausePollingReturningResumesItAndALoginElsewhereKicksThePhoneOff() throws Exception {
        login("zhang", "1234", false);
        run("wait 2");
        // The server tracks u1 as polling while the app is in front.
        assertTrue(server.chat.polling.contains("u1"));
        // Going home stops the polling.
        run("home", "wait 1");
        assertFalse(server.chat.polling.contains("u1"));
        send("u2", "u1", "", "在吗");
        run("wait 2");
        // The message stays at state 1 while the phone is not polling and becomes 2 once the phone
        // polls again.
        assertEquals("1", server.chat.messages.get("other1").state);
        run("return", "wait 2");
        assertTrue(server.chat.polling.contains("u1"));
        assertEquals("2", server.chat.messages.get("other1").state);
        // Locking the screen during a chat also stops the polling, and returning resumes it.
        run("item main_grid 6", "item chat_chat_listView 0", "lock", "wait 1");
        assertFalse(server.chat.polling.contains("u1"));
        run("return", "wait 2");
        assertTrue(server.chat.polling.contains("u1"));
        // A SOAP login for the same account from another device id makes the server push the phone
        // off.
        post("/OAapp/WebObjects/OAapp.woa/ws/WSClientInterface", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<loginForAndroid><loginId>zhang</loginId><pwd>1234</pwd><otherData>{\"devicesUUID\":\"tablet\"}</otherData></loginForAndroid>"
                + "</soap:Body></soap:Envelope>");
        assertShows(run("wait 2", "show"), "您的账号已经在别的设备登陆");
    }

    @Test
    public void aTooShortRecordingIsRefusedAndSlidingUpCancelsOneButNotTheNext() throws Exception {
        chatWithLi();
        // A 0.3-second press is too short, and the recording is refused with a message.
        String screen = run("click change_audio_btn", "press audio_btn", "wait 0.3", "release audio_btn", "wait 1", "show");
        assertShows(screen, "录音时间不能少于1秒");
        // Sliding up before release cancels the recording, so nothing reaches the list or u2.
        run("press audio_btn", "wait 1.5", "slide audio_btn", "release audio_btn", "wait 1");
        assertEquals(0, talk().listDate.size());
        assertEquals("[]", poll("u2", ""));
        // The next full-length recording is sent as usual.
        run("wait 2", "press audio_btn", "wait 1.5", "release audio_btn", "wait 1");
        assertEquals("the next recording is sent", 1, talk().listDate.size());
    }
}
