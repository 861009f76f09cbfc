/*
 * Lists who read a message and when. The message id, receive flag and message item come from the
 * launching intent's "bundle" extra. refresh() starts a background task that asks MsgManagerWs for
 * the read records of that id. On success the task appends them to historys and binds a new
 * MessageHistoryItemAdapter over that list. Leaving by the footer back button or the system back
 * key rebuilds the same bundle and reopens MessageView, handing it the same three values.
 */
package com.oa8000.android.ui.message;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.MsgManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.MessageHistory;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.MsgModuleItemAdapter;
import com.oa8000.android.util.SingleClickSync;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息查看记录界面
 */
public class MessageViewHistory extends BaseAct implements View.OnClickListener {

    /**
     * 消息id
     */
    private String msgId;
    /**
     * 消息实体
     */
    private MsgModuleItemAdapter.MsgModuleItem item;
    /**
     * 消息接收类型
     */
    private int receiveFlg;

    private ListView messageHistoryView;
    private MessageHistoryItemAdapter adapter;
    /**
     * Backing list that the adapter reads by position; the task appends to it, so it holds records
     * only after a successful load.
     */
    private List<MessageHistory> historys = new ArrayList<MessageHistory>();
    private RefreshDataTask refreshTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built only on a fresh start or when the saved state carries no "quit"
        // string; otherwise no content view is set and init() does not run.
        if (savedInstanceState == null || (savedInstanceState.getString("quit") == null)) {
            setContentView(R.layout.message_view_history_list);
            init();
        }
    }

    /**
     * 界面初始化
     */
    private void init() {
        initLoadingView();
        initFooterView();
        oaBtn.setVisibility(View.GONE);
        backLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        TextView homeBtn = (TextView) findViewById(R.id.btn_nv_home);
        homeBtn.setVisibility(View.GONE);
        ImageView desktop = (ImageView) findViewById(R.id.desktop);
        desktop.setVisibility(View.GONE);
        TextView messageDetail = (TextView) findViewById(R.id.tv_navigation_second);
        messageDetail.setText(R.string.msg_history);
        initView();
    }

    private void initView() {
        messageHistoryView = (ListView)findViewById(R.id.msg_view_history_list) ;
        Intent it = getIntent();
        // Without the "bundle" extra msgId stays null and receiveFlg keeps 0, and the load still
        // runs with the null id; getInt likewise gives 0 when the key is absent.
        Bundle bundle = it.getBundleExtra("bundle");
        if (bundle != null) {
            msgId = bundle.getString("msgId");
            receiveFlg = bundle.getInt("receiveFlg");
            item = (MsgModuleItemAdapter.MsgModuleItem) bundle.getSerializable("MsgModuleItem");
        }
        // Runs after the extras are read because the background task uses msgId when it executes.
        refresh();
    }

    /**
     * 刷新页面
     */
    @Override
    protected void refresh() {
        super.refresh();
        // A new task is made on every refresh, since an AsyncTask instance can execute only once.
        refreshTask = new RefreshDataTask();
        refreshTask.execute();
    }

    /**
     * 返回按钮操作
     */
    @Override
    protected void doBack() {
        // Rebuilds the bundle with the same keys initView read, so MessageView receives the
        // message this screen was opened for; finish() then removes this screen from the stack.
        Intent it = new Intent(this, MessageView.class);
        Bundle bundle = new Bundle();
        bundle.putString("msgId",msgId);
        bundle.putSerializable("MsgModuleItem",item);
        bundle.putInt("receiveFlg",receiveFlg);
        it.putExtra("bundle",bundle);
        startActivity(it);
        finish();
        super.doBack();
    }

    /**
     * 监听返回按钮
     */
    @Override
    public void onBackPressed() {
        // System back takes the same route as the footer button instead of only finishing.
        doBack();
    }

    /**
     * 监听点击事件
     * @param v 当前点击视图实例
     */
    @Override
    public void onClick(View v) {
        // A second click inside SingleClickSync's fast-double-click window is ignored; both footer
        // ids lead to doBack.
        if (!SingleClickSync.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.footer_left_layout:
                case R.id.footer_left:
                    doBack();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Reads the enclosing historys list directly, so it shows whatever that list holds when the
     * ListView asks for rows.
     */
    private class MessageHistoryItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return historys.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the record; getView fetches the record from
            // historys itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryItemHolder holder;
            // View-holder reuse: a recycled row already carries its holder in its tag, so
            // inflation and view lookups happen only for new rows.
            if (convertView == null) {
                holder = new CategoryItemHolder();
                convertView = View.inflate(MessageViewHistory.this, R.layout.message_history_item, null);
                holder.mTitle = (TextView) convertView.findViewById(R.id.message_history_item_title);
                holder.mDate = (TextView) convertView.findViewById(R.id.message_history_item_date);
                convertView.setTag(holder);
            }else {
                holder = (CategoryItemHolder) convertView.getTag();
            }
            MessageHistory item = historys.get(position);
            // The reader goes in the title slot and the read time in the date slot.
            holder.mTitle.setText(item.getReader());
            holder.mDate.setText(item.getReadTime());
            return convertView;
        }

        private class CategoryItemHolder {
            public TextView mTitle;
            public TextView mDate;
        }
    }

    /**
     * 刷新数据异步执行类
     */
    private class RefreshDataTask extends AsyncTask<Void, Void, List<MessageHistory>> {
        @Override
        protected List<MessageHistory> doInBackground(Void... params) {
            List<MessageHistory> result = null;

            try {
                // Runs off the UI thread; on a socket timeout alertTimeout is called and null is
                // returned, which onPostExecute treats as a failed load.
                result = MsgManagerWs.getMessageViewHistoryList(msgId);
            } catch (OaSocketTimeoutException e) {
                alertTimeout(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<MessageHistory> result) {
            super.onPostExecute(result);
            // Null covers both a timeout and a null answer from the service, and both show the
            // load-failure view; each branch unlocks SingleClickSync for this activity.
            if (result == null) {
                setLoadFailView();
                SingleClickSync.clickUnlock(MessageViewHistory.this);
            } else {
                mRlLoading.setVisibility(View.GONE);
                // Records are appended, then a fresh adapter is set so the ListView reads the
                // filled list.
                historys.addAll(result);
                System.out.println(historys.size());
                adapter = new MessageHistoryItemAdapter();
                messageHistoryView.setAdapter(adapter);
                SingleClickSync.clickUnlock(MessageViewHistory.this);
            }
        }
    }
}
