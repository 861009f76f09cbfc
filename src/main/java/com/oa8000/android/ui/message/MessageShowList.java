/*
 * A paged inbox or sent-box list for one message module. onCreate reads the module from the
 * MsgModuleItem in the "bundle" extra and copies its type, name and read flags into static fields,
 * which are also used when no item is passed. receiveFlg picks the inbox (1) or the sent box (0).
 * The PagedListAdapter calls fetch(page), which starts a LoadTask. The task asks MsgManagerWs on a
 * background thread and hands the rows back through adapter.loaded. Tapping a row opens a screen
 * chosen by its link type. Switching tabs, or returning to this screen, reloads page 1.
 */
package com.oa8000.android.ui.message;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.MsgManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Info;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.meeting.MeetingDetail;
import com.oa8000.android.ui.trace.TraceWait;
import com.oa8000.android.ui.trace.TraceWaitRead;
import com.oa8000.android.util.MsgModuleItemAdapter.MsgModuleItem;
import com.oa8000.android.util.PagedListAdapter;
import com.oa8000.android.util.PullToRefreshListView;
import com.oa8000.android.util.SingleClickSync;

import java.util.List;

/**
 * 短信邮件模块的收件箱/发件箱，按页（每页30条）加载；模块由静态字段或"bundle"中的MsgModuleItem确定
 */
public class MessageShowList extends BaseAct implements View.OnClickListener {
    /**
     * These fields are static, so the last module's settings outlive the activity and apply when a
     * later launch passes no item.
     */
    public static int MSG_MODULE_TYPE;
    public static String MSG_MODULE_NAME;
    public static boolean isReadSendFlag;
    public static boolean isReadReceiveFlag;

    private MsgModuleItem item;
    /** 1 收件箱，0 发件箱 */
    private int receiveFlg;
    private PagedListAdapter<Info> adapter;
    private TextView inboxTab;
    private TextView sentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the saved state holds "quit", nothing is set up or loaded.
        if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
            setContentView(R.layout.message_show_list);
            Bundle b = getIntent().getBundleExtra("bundle");
            item = b == null ? null : (MsgModuleItem) b.getSerializable("MsgModuleItem");
            if (item != null) {
                MSG_MODULE_TYPE = Integer.valueOf(item.getModuleType());
                MSG_MODULE_NAME = item.getModuleName();
                isReadSendFlag = item.isReadSendFlag();
                isReadReceiveFlag = item.isReadReceiveFlag();
            }
            // Defaults to 1 when the inbox is readable, otherwise 0; a "receiveFlg" in the bundle
            // overrides it. For example, with no bundle and isReadReceiveFlag false, the sent box
            // opens.
            receiveFlg = b == null ? (isReadReceiveFlag ? 1 : 0) : b.getInt("receiveFlg", isReadReceiveFlag ? 1 : 0);
            // The date unit strings are filled in from resources only if any of the three is still
            // missing.
            if (MsgManagerWs.yearStr == null || MsgManagerWs.monthStr == null || MsgManagerWs.dayStr == null) {
                MsgManagerWs.yearStr = getString(R.string.year);
                MsgManagerWs.monthStr = getString(R.string.month);
                MsgManagerWs.dayStr = getString(R.string.day);
            }
            init();
            // The first load comes after init, because init creates the adapter.
            adapter.load(1);
        }
    }

    private void init() {
        initFooterView();
        initLoadingView();
        backLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        // The new-message button is shown when there is no item or the item allows sending.
        if (item == null || item.isSendFlag()) {
            oaBtn.setVisibility(View.VISIBLE);
            oaBtn.setBackgroundResource(R.drawable.new_btn);
            oaBtn.setOnClickListener(this);
            oaLayout.setVisibility(View.VISIBLE);
            oaLayout.setOnClickListener(this);
        }
        ((TextView) findViewById(R.id.tv_navigation_second)).setText(MSG_MODULE_NAME);
        ImageView desk = (ImageView) findViewById(R.id.desktop);
        desk.setVisibility(View.VISIBLE);
        desk.setOnClickListener(this);
        findViewById(R.id.btn_nv_home).setOnClickListener(this);
        inboxTab = (TextView) findViewById(R.id.msg_inbox);
        sentTab = (TextView) findViewById(R.id.msg_sendbox);
        // A tab is hidden when the module does not allow reading that box.
        inboxTab.setVisibility(isReadReceiveFlag ? View.VISIBLE : View.GONE);
        sentTab.setVisibility(isReadSendFlag ? View.VISIBLE : View.GONE);
        inboxTab.setOnClickListener(this);
        sentTab.setOnClickListener(this);

        PullToRefreshListView list = (PullToRefreshListView) findViewById(R.id.msg_show_list);
        adapter = new PagedListAdapter<Info>(this, list, R.layout.message_list_item) {
            @Override
            protected void fetch(int page) {
                // The tab bold state is refreshed first. The task then captures the current
                // receiveFlg, so its result can be checked against the box shown when it finishes.
                showTabs();
                new LoadTask(page, receiveFlg).execute();
            }

            @Override
            protected void bind(View row, Info info) {
                TextView title = (TextView) row.findViewById(R.id.msg_item_title);
                title.setText(info.getTitle());
                // Bold marks unread rows, and only in the inbox.
                title.setTypeface(null, receiveFlg == 1 && !info.isReadFlag() ? Typeface.BOLD : Typeface.NORMAL);
                ((TextView) row.findViewById(R.id.msg_item_person)).setText(receiveFlg == 1 ? info.getSender() : info.getReceiver());
                ((TextView) row.findViewById(R.id.msg_item_date)).setText(info.getDate());
                row.findViewById(R.id.msg_item_attach).setVisibility(info.hasAttach() ? View.VISIBLE : View.GONE);
                row.findViewById(R.id.msg_item_trace).setVisibility(
                        App.LINK_TYPE_MESSAGE_TRACE.equals(info.getLinkType()) ? View.VISIBLE : View.GONE);
            }
        };
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object row = parent.getItemAtPosition(position);
                // Items that are not Info are ignored, and so are fast repeated taps.
                if (row instanceof Info && !SingleClickSync.isFastDoubleClick()) {
                    open((Info) row);
                }
            }
        });
    }

    private void showTabs() {
        inboxTab.setTypeface(null, receiveFlg == 1 ? Typeface.BOLD : Typeface.NORMAL);
        sentTab.setTypeface(null, receiveFlg == 0 ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** 按行的linkType转到对应界面，普通消息打开详情 */
    private void open(Info info) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        String linkType = info.getLinkType();
        // A meeting link opens the meeting. Both trace link types open their trace screen with the
        // link id. A message-trace link opens the create screen for that message. Any other link
        // opens the message view with the current box and module.
        if (App.LINK_TYPE_MEETING_M.equals(linkType)) {
            intent.setClass(this, MeetingDetail.class);
            intent.putExtra("meetingId", info.getLinkId());
            intent.putExtra("fromMessage", true);
        } else if (App.LINK_TYPE_TRACE_M.equals(linkType) || App.LINK_TYPE_TRACEREAD_M.equals(linkType)) {
            intent.setClass(this, App.LINK_TYPE_TRACE_M.equals(linkType) ? TraceWait.class : TraceWaitRead.class);
            b.putString("traceInstanceIndexId", info.getLinkId());
            intent.putExtra("bundle", b);
            intent.putExtra("fromMessage", true);
        } else if (App.LINK_TYPE_MESSAGE_TRACE.equals(linkType)) {
            intent.setClass(this, MessageCreateAct.class);
            b.putString("msgId", info.getId());
            b.putBoolean("isMessageTrace", true);
            intent.putExtra("bundle", b);
        } else {
            intent.setClass(this, MessageView.class);
            b.putString("msgId", info.getId());
            b.putInt("receiveFlg", receiveFlg);
            b.putSerializable("MsgModuleItem", item);
            intent.putExtra("bundle", b);
        }
        startActivity(intent);
        // Only message-trace rows keep this list open; every other target replaces it.
        if (!App.LINK_TYPE_MESSAGE_TRACE.equals(linkType)) {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the list reloads page 1, so read state and new rows appear.
        adapter.load(1);
    }

    @Override
    protected void doBack() {
        // Back always goes to MessageMain explicitly rather than relying on the back stack.
        Intent intent = new Intent(this, MessageMain.class);
        startActivity(intent);
        finish();
        super.doBack();
    }

    @Override
    public void onBackPressed() {
        // The back key is routed through doBack, so both paths return to MessageMain.
        doBack();
    }

    @Override
    public void onClick(View v) {
        // Fast repeated clicks are ignored for every button here.
        if (SingleClickSync.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.footer_left_layout:
            case R.id.footer_left:
                doBack();
                break;
            case R.id.footer_right2_layout:
            case R.id.footer_right2:
                Bundle b = new Bundle();
                b.putSerializable("MsgModuleItem", item);
                b.putInt("operation", MessageCreateAct.OPERATION_CREATE);
                Intent intent = new Intent(this, MessageCreateAct.class);
                intent.putExtra("bundle", b);
                // The static origin is set before the create screen starts, recording that it was
                // opened from this list.
                MessageCreateAct.fromWhere = MessageCreateAct.FROM_INFO_CATEGORY;
                startActivity(intent);
                finish();
                break;
            case R.id.msg_inbox:
            case R.id.msg_sendbox:
                // For example, tapping the sent tab sets receiveFlg to 0 and reloads page 1.
                receiveFlg = v.getId() == R.id.msg_inbox ? 1 : 0;
                adapter.load(1);
                break;
            case R.id.btn_nv_home:
            case R.id.desktop:
                backHome();
                break;
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, List<Info>> {
        private final int page;
        /**
         * A snapshot of receiveFlg taken when the request was made.
         */
        private final int flag;

        LoadTask(int page, int flag) {
            this.page = page;
            this.flag = flag;
        }

        @Override
        protected List<Info> doInBackground(Void... params) {
            try {
                return MsgManagerWs.getMessageShowList(MSG_MODULE_TYPE, flag, page);
            } catch (OaSocketTimeoutException e) {
                // A timeout is reported through alertTimeout and gives a null result.
                alertTimeout(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Info> result) {
            mRlLoading.setVisibility(View.GONE);
            // If the user switched tabs during the load, flag no longer equals receiveFlg and null
            // is passed instead. For example, an inbox request (1) that finishes after a tap on
            // the sent tab (0) never hands its rows to the adapter.
            adapter.loaded(page, flag == receiveFlg ? result : null);
        }
    }
}
