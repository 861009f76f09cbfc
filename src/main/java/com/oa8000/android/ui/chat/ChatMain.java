/*
 * Hosts the chat screen with three footer tabs: the session list, a contact list, and a settings
 * list. The contact list is sorted either by pinyin, with a side index bar, or by department.
 * onCreate builds the views, loads the sessions for App.USER_ID from MessageDB into chatNewMap and
 * renders them. It then registers itself with ChatGetMessageThread under the key "chatMain", so
 * new session maps arrive through handlerRecieveMsg. That callback replaces chatNewMap and posts
 * what=0 to the HandleUpdateViewList handler, whose handling rebuilds the sorted list through
 * resetListView. isDesktopFlag and isDeptFlg decide whether the top-right desktop icon leaves the
 * screen or toggles the contact sort mode.
 */
package com.oa8000.android.ui.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.model.ChatNewItemVO;
import com.oa8000.android.model.MessageItemVO;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.Main;
import com.oa8000.android.util.ChatChatAdapter;
import com.oa8000.android.util.FooterView;
import com.oa8000.android.util.SideBar;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天~主界面
 */
public class ChatMain extends BaseAct implements View.OnClickListener, ChatRecieveMsgInterface {
    private ChatChatListView chatChatListView;
    public ChatSettingListView chatSettingListView;
    /**
     * Session items keyed by App.USER_ID joined with the peer user or group id (see
     * deleteDbMessage); database reloads and received messages replace the whole map rather than
     * merging into it.
     */
    public Map<String, ChatNewItemVO> chatNewMap = new HashMap<String, ChatNewItemVO>();
    // cahtMap 存放 消息列表的消息
    public Map<String, List<MessageItemVO>> chatChatMap = new HashMap<String, List<MessageItemVO>>();
    /**
     * The three tab icons in tab-index order (0 chat, 1 contacts, 2 settings), the order
     * FooterView receives them in.
     */
    private List<ImageView> footerList;
    private FooterView footerView;
    private ImageView imageViewChat, imageViewUser, imageViewSet, deskTop;
    private Context mContext;
    private LinearLayout contentLayoutChat, contentLayoutUser, settingLayoutChat;

    /**
     * Static, so it holds the window manager of the most recently created ChatMain; every new
     * ChatUserListView is given it.
     */
    public static WindowManager mWindowManager;
    public MessageDB mDB = null;
    public AlertDialog.Builder deleteSessionDialog;
    /**
     * Created in onCreate on the main thread, so the Handler runs resetListView on that thread's
     * looper whichever thread calls handlerRecieveMsg.
     */
    public HandleUpdateViewList hander;
    public ChatGetMessageThread chatGetMessageThread;
    private SideBar sideBar;
    /**
     * 根据哪个Layout 初始化的时候显示
     */
    private int showLayoutIndex = 0;
    /**
     * 当前显示状态
     */
    private String isDesktopFlag = "desktop";
    /**
     * 部分或者拼音
     */
    public String isArrayFlag = "dept";
    private ChatUserListView chatUserListView;
    /**
     * True while the department-sorted contact list is the one in use; the desktop icon reads it
     * to switch to the other mode.
     */
    private boolean isDeptFlg = false;
    /**
     * 部分或者拼音
     */
    private ChatUserListViewForDept chatUserListViewForDept;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state carrying a "quit" string skips all setup, so every view field of this
        // instance stays null.
        if (savedInstanceState != null && savedInstanceState.getString("quit") != null) {
            // 已退出时不再初始化

        } else {
            // Order matters here. init sets deskTop, sideBar and mDB, which initFooter and the
            // thread setup use. isArrayFlag must be read before initFooter chooses the contact
            // list type.
            setContentView(R.layout.chat_main);
            initLoadingView();
            mContext = this;
            mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Intent resultIntent = getIntent();
            /**
             * 根据哪个Layout 初始化的时候显示
             */
            showLayoutIndex = resultIntent.getIntExtra("showLayoutIndex", 0);
            // A missing extra falls back to "pinyin", not the field's initial "dept"; for example,
            // an intent without isArrayFlag opens contacts with the side bar shown.
            isArrayFlag = resultIntent.getStringExtra("isArrayFlag") == null
                    ? "pinyin"
                    : resultIntent.getStringExtra("isArrayFlag");
            System.out.println("chatMain : " + isArrayFlag);
            init();
            initFooter();
            // Sessions are loaded before resetListView so the first render already has data.
            getChatNewFromDB();
            resetListView();
            // The message thread gets the database and context through static setters. This
            // activity is then registered as its listener under "chatMain", the same key onDestroy
            // removes.
            ChatGetMessageThread.setMessageDb(mDB);
            ChatGetMessageThread.setContext(this);

            ChatGetMessageThread.registerObj("chatMain", this);
            hander = new HandleUpdateViewList();
        }
    }

    /**
     * Binds the title bar, routes the three back controls and the desktop icon to onClick, and
     * opens MessageDB.
     */
    private void init() {
        deskTop = (ImageView) findViewById(R.id.desktop);
        deskTop.setVisibility(View.VISIBLE);
        deskTop.setOnClickListener(this);
        TextView second = (TextView) findViewById(R.id.tv_navigation_second);
        second.setText(R.string.main_chat_title);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        TextView btnReturn = (TextView) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(this);
        ImageView imgReturn = (ImageView) findViewById(R.id.img_return);
        imgReturn.setOnClickListener(this);
        TextView txtReturn = (TextView) findViewById(R.id.btn_nv_left);
        txtReturn.setOnClickListener(this);

        mDB = MessageDB.getMessageDB(mContext);

        // Without a database the chat screen cannot work. A non-cancelable warning therefore
        // offers only a button that opens Main in a new task and finishes this activity.
        if (mDB == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setCancelable(false)
                    .setTitle("警告")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(mContext.getResources().getString(R.string.create_chat_datebase_failure))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            /*
                             * 点确定  跳home
                             */
                            Intent intent = new Intent(mContext, Main.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            dialog.dismiss();
                        }
                    });

            builder.show();
        }
        deleteSessionDialog = new AlertDialog.Builder(mContext);
    }

    /**
     * Sizes the tab icons, builds the content views, installs the tab-switch listener and selects
     * the starting tab.
     */
    private void initFooter() {
        contentLayoutChat = (LinearLayout) findViewById(R.id.content_layout_chat);
        contentLayoutUser = (LinearLayout) findViewById(R.id.content_layout_user);
        settingLayoutChat = (LinearLayout) findViewById(R.id.setting_layout_chat);

        imageViewChat = (ImageView) findViewById(R.id.chat_chat_item);
        imageViewUser = (ImageView) findViewById(R.id.chat_user_item);
        imageViewSet = (ImageView) findViewById(R.id.chat_set_item);
        // Each icon gets a third of the active width; for example, 1080 px gives 360 px per icon.
        int minWidth = Util.getActiveWidth(this, true) / 3;
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(minWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        imageViewChat.setLayoutParams(layoutParam);
        imageViewUser.setLayoutParams(layoutParam);
        imageViewSet.setLayoutParams(layoutParam);

        chatChatListView = new ChatChatListView(this, this);
        // Only the contact list type matching isArrayFlag is built up front; the other field stays
        // null until the user switches mode.
        if (isArrayFlag.equals("pinyin")) {
            sideBar.setVisibility(View.VISIBLE);
            chatUserListView = new ChatUserListView(this, this, mWindowManager);
            chatUserListView.edtSearch.setVisibility(View.VISIBLE);
            chatUserListView.listView.setVisibility(View.VISIBLE);
            deskTop.setImageDrawable(getResources().getDrawable(R.drawable.sort_by_dept));
            isDeptFlg = false;
        } else {
            chatUserListViewForDept = new ChatUserListViewForDept(this, this);
            sideBar.setVisibility(View.GONE);
            chatUserListViewForDept.edtSearch.setVisibility(View.VISIBLE);
            chatUserListViewForDept.listView.setVisibility(View.VISIBLE);
            deskTop.setImageDrawable(getResources().getDrawable(R.drawable.sort_by_pinyin));
            isDeptFlg = true;
        }

        chatSettingListView = new ChatSettingListView(this, this);
        footerList = new ArrayList<ImageView>();
        footerList.add(imageViewChat);
        footerList.add(imageViewUser);
        footerList.add(imageViewSet);
        footerView = new FooterView(this, footerList);
        /**
         * 底部切换响应事件
         */
        footerView.setOnClickListener(new FooterView.MyOnclickListener() {

            @Override
            public void BeforeOnclick(View v, int clickIndex) {
            }

            // Every tab switch first hides the search box, all three layouts and the side bar,
            // then shows only the chosen tab. The search box hidden is the pinyin list's when that
            // list exists, otherwise the department list's.
            @Override
            public void AfterOnclick(View v, int clickIndex) {
                if (chatUserListView != null) {
                    chatUserListView.edtSearch.setVisibility(View.GONE);
                } else if (chatUserListViewForDept != null) {
                    chatUserListViewForDept.edtSearch.setVisibility(View.GONE);
                }
                /**
                 * 点下面其中一个时。上面的edittext都是gone
                 */
                contentLayoutChat.setVisibility(View.GONE);
                contentLayoutUser.setVisibility(View.GONE);
                settingLayoutChat.setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
                switch (clickIndex) {
                    // Chat tab: hides the contact list, turns the top-right icon back into the
                    // desktop icon and rebuilds the session list.
                    case 0:
                        if (chatUserListView != null) {
                            chatUserListView.indexBar.setVisibility(View.GONE);
                            chatUserListView.listView.setVisibility(View.GONE);
                        } else if (chatUserListViewForDept != null) {
                            chatUserListViewForDept.edtSearch.setVisibility(View.GONE);
                            chatUserListViewForDept.listView.setVisibility(View.GONE);
                        }

                        chatChatListView.listView.setVisibility(View.VISIBLE);
                        contentLayoutChat.setVisibility(View.VISIBLE);
                        contentLayoutChat.refreshDrawableState();
                        isDesktopFlag = "desktop";
                        deskTop.setImageDrawable(getResources().getDrawable(R.drawable.desktop));
                        // 点消息列表~更新新消息数量~~
                        resetListView();
                        break;
                    // Contacts tab: a fresh list view of the current isArrayFlag type is created
                    // on each visit. Setting isDesktopFlag to "contact" makes the top-right icon
                    // act as the sort toggle.
                    case 1:
                        if (isArrayFlag.equals("pinyin")) {
                            sideBar.setVisibility(View.VISIBLE);
                            chatUserListView = new ChatUserListView(ChatMain.this, ChatMain.this, mWindowManager);
                            chatUserListView.edtSearch.setVisibility(View.VISIBLE);
                            chatUserListView.listView.setVisibility(View.VISIBLE);
                            deskTop.setImageDrawable(getResources().getDrawable(R.drawable.sort_by_dept));
                            isDeptFlg = false;
                        } else {
                            chatUserListViewForDept = new ChatUserListViewForDept(ChatMain.this, ChatMain.this);
                            sideBar.setVisibility(View.GONE);
                            chatUserListViewForDept.edtSearch.setVisibility(View.VISIBLE);
                            chatUserListViewForDept.listView.setVisibility(View.VISIBLE);
                            deskTop.setImageDrawable(getResources().getDrawable(R.drawable.sort_by_pinyin));
                            isDeptFlg = true;
                        }

                        if (chatChatListView != null) {
                            chatChatListView.listView.setVisibility(View.GONE);
                        }
                        contentLayoutUser.setVisibility(View.VISIBLE);
                        contentLayoutUser.refreshDrawableState();
                        isDesktopFlag = "contact";
                        break;
                    // Settings tab: the top-right icon again leaves the screen through backHome.
                    case 2:
                        chatSettingListView.listView.setVisibility(View.VISIBLE);
                        settingLayoutChat.setVisibility(View.VISIBLE);
                        settingLayoutChat.refreshDrawableState();
                        isDesktopFlag = "desktop";
                        deskTop.setImageDrawable(getResources().getDrawable(R.drawable.desktop));
                        break;
                }

                refresh();
            }
        });

        /**
         * 初始选中的底部按钮
         */
        ImageView selectImage;
        // An index outside 0 to 2 selects the chat icon, but the raw index still goes to
        // clickImage; for example, 5 passes (5, imageViewChat).
        switch (showLayoutIndex) {
            case 0:
                selectImage = imageViewChat;
                break;
            case 1:
                selectImage = imageViewUser;
                break;
            case 2:
                selectImage = imageViewSet;
                break;
            default:
                selectImage = imageViewChat;
                break;
        }
        footerView.clickImage(showLayoutIndex, selectImage);
    }

    /**
     * 返回
     */
    @Override
    protected void doBack() {
        // The system back key and the title back controls all end here in backHome.
        backHome();
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        doBack();
    }

    @Override
    public void onClick(View v) {
        // Clicks that SingleClickSync reports as a fast repeat are dropped.
        if (!SingleClickSync.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_return:
                case R.id.img_return:
                case R.id.btn_nv_left:
                    doBack();
                    break;
                case R.id.btn_nv_home:
                    backHome();
                    break;
                case R.id.desktop:
                    // On the chat and settings tabs the icon leaves through backHome; on the
                    // contacts tab it flips between pinyin and department sorting.
                    if (isDesktopFlag.equals("desktop")) {
                        backHome();
                    } else {
                        // The new mode is also written to isArrayFlag, so later visits to the
                        // contacts tab reopen in the mode chosen here.
                        if (isDeptFlg) {
                            System.out.println("isArrayFlag pinyin");
                            sideBar.setVisibility(View.VISIBLE);
                            chatUserListView = new ChatUserListView(this, this, mWindowManager);
                            chatUserListView.edtSearch.setVisibility(View.VISIBLE);
                            chatUserListView.listView.setVisibility(View.VISIBLE);
                            deskTop.setImageDrawable(getResources().getDrawable(R.drawable.sort_by_dept));
                            isArrayFlag = "pinyin";
                            isDeptFlg = false;
                        } else {
                            System.out.println("isArrayFlag dept");
                            chatUserListViewForDept = new ChatUserListViewForDept(this, this);
                            sideBar.setVisibility(View.GONE);
                            chatUserListViewForDept.edtSearch.setVisibility(View.VISIBLE);
                            chatUserListViewForDept.listView.setVisibility(View.VISIBLE);
                            deskTop.setImageDrawable(getResources().getDrawable(R.drawable.sort_by_pinyin));
                            isArrayFlag = "dept";
                            isDeptFlg = true;
                        }

                        if (chatChatListView != null) {
                            chatChatListView.listView.setVisibility(View.GONE);
                        }
                        contentLayoutUser.setVisibility(View.VISIBLE);
                        contentLayoutUser.refreshDrawableState();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 根据userId  得到 所有的chatNew
     */
    private synchronized void getChatNewFromDB() {
        // Without a database, chatNewMap keeps its previous contents, which start as an empty map.
        // The method is synchronized on the activity like resetListView and deleteDbMessage.
        if (mDB != null) {
            chatNewMap = mDB.getChatNewMap(App.USER_ID, "");
        }
    }

    /**
     * <p>
     * Description: 刷新内容
     * </p>
     */
    public synchronized void resetListView() {
        List<ChatNewItemVO> listData = new ArrayList<ChatNewItemVO>();
        // Does nothing unless the chat layout is visible. Updates that arrive while another tab is
        // open therefore show only when the chat tab is selected again, since that selection calls
        // this method.
        if (contentLayoutChat.getVisibility() == View.VISIBLE && chatChatListView != null) {
            listData.clear();
            listData.addAll(chatNewMap.values());
            // Sorting uses ChatNewItemVO's natural ordering, and a new adapter over the sorted
            // copy is set on every rebuild.
            Collections.sort(listData);
            ChatChatAdapter chatChatAdapter = new ChatChatAdapter(mContext, this, listData);
            chatChatListView.listView.setAdapter(chatChatAdapter);
            chatChatAdapter.notifyDataSetChanged();
            // chatChatMap is emptied on every rebuild of the visible session list.
            chatChatMap.clear();
        }
    }

    /**
     * <p>
     * Description:删除某个会话的消息
     * </p>
     */
    private synchronized void deleteDbMessage(String toUserId, String toGroupId) {
        // Removes one session from chatNewMap only; nothing here touches mDB or redraws the list.
        String str_keyName = "";
        // 拼接key()
        if (toUserId != null && !"".equals(toUserId)) {
            str_keyName = App.USER_ID + toUserId;
        } else {
            str_keyName = App.USER_ID + toGroupId;
        }

        ChatNewItemVO vo = chatNewMap.get(str_keyName);
        chatNewMap.remove(str_keyName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the pinyin contact list is given an explicit removeView call.
        if (chatUserListView != null) {
            chatUserListView.removeView();
        }
        // Unregisters under the same key used in onCreate, so the message thread no longer holds
        // this activity under "chatMain".
        ChatGetMessageThread.remove("chatMain");
    }

    /**
     * 重新读取会话列表
     */
    public void refreshDateList() {
        // 查询本地最新数据集合
        getChatNewFromDB();
    }

    /**
     * 接收消息回调函数
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handlerRecieveMsg(Message message) {
        // The bundle must carry the full session map under "chatNew", which replaces chatNewMap.
        // The redraw is posted to hander rather than done here, so the view work runs on hander's
        // thread.
        if (message != null) {
            // 获得最新的消息列表
            chatNewMap = (Map<String, ChatNewItemVO>) message.getData().getSerializable("chatNew");
            Message msg = Message.obtain();
            msg.what = 0;
            hander.sendMessage(msg);
        }

    }

    /**
     * 处理消息执行类
     *
     */
    public class HandleUpdateViewList extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    resetListView();
                    break;
                default:
                    break;
            }

        }


    }
}
