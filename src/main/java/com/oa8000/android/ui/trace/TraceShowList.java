/*
 * Shows the approval list in three tabs (to-do, to-read, done) and opens the chosen trace or the
 * apply screens. The tab field holds the current tab. On each page, fetch bolds that tab's label
 * and starts a LoadTask with the page and the tab. doInBackground picks the matching
 * HiTraceManagerWs call, and onPostExecute hands the rows back through adapter.loaded. Switching
 * tabs reloads page 1, and a result whose tab no longer matches is passed as null, so the list is
 * left as it is.
 */
package com.oa8000.android.ui.trace;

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
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Trace;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.PagedListAdapter;
import com.oa8000.android.util.PullToRefreshListView;
import com.oa8000.android.util.SingleClickSync;

import java.util.List;

/**
 * 审批首页：待办、待阅、已办三个列表（每页30条），并可进入申请中心和我的申请
 */
public class TraceShowList extends BaseAct implements View.OnClickListener {
    /**
     * Tab ids double as indexes into the tabs array, so their order must match the order the array
     * is built in.
     */
    private static final int TAB_WAIT = 0;
    private static final int TAB_READ = 1;
    private static final int TAB_FINISH = 2;
    /**
     * Read by fetch when labelling and starting a load, by open to choose the target screen, and
     * by onPostExecute to detect stale results.
     */
    private int tab = TAB_WAIT;

    private PagedListAdapter<Trace> adapter;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored state carrying a "quit" key skips building the screen and loading entirely.
        if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
            setContentView(R.layout.trace_show_list);
            // These static strings are set before the first load is started.
            HiTraceManagerWs.yearStr = getString(R.string.year);
            HiTraceManagerWs.monthStr = getString(R.string.month);
            HiTraceManagerWs.dayStr = getString(R.string.day);
            init();
            // Page 1 starts the first request; later pages come from scrolling.
            adapter.load(1);
        }
    }

    private void init() {
        initFooterView();
        initLoadingView();
        backLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        oaBtn.setVisibility(View.VISIBLE);
        oaBtn.setText(R.string.new_apply);
        oaBtn.setOnClickListener(this);
        oaLayout.setVisibility(View.VISIBLE);
        oaLayout.setOnClickListener(this);
        agreeBtn.setVisibility(View.VISIBLE);
        agreeBtn.setText(R.string.my_apply);
        agreeBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_navigation_second)).setText(App.traceMark == App.SENDDOC ? R.string.main_senddoc
                : App.traceMark == App.RECEIVEDOC ? R.string.main_receivedoc : R.string.approve_apply);
        ImageView desk = (ImageView) findViewById(R.id.desktop);
        desk.setVisibility(View.VISIBLE);
        desk.setOnClickListener(this);
        findViewById(R.id.btn_nv_home).setOnClickListener(this);
        // Array positions must equal TAB_WAIT, TAB_READ and TAB_FINISH, because fetch compares
        // each index with tab.
        tabs = new TextView[] {(TextView) findViewById(R.id.trace_tab_wait), (TextView) findViewById(R.id.trace_tab_read),
                (TextView) findViewById(R.id.trace_tab_finish)};
        for (TextView t : tabs) {
            t.setOnClickListener(this);
        }

        PullToRefreshListView list = (PullToRefreshListView) findViewById(R.id.trace_show_list);
        adapter = new PagedListAdapter<Trace>(this, list, R.layout.message_list_item) {
            @Override
            protected void fetch(int page) {
                for (int i = 0; i < tabs.length; i++) {
                    tabs[i].setTypeface(null, i == tab ? Typeface.BOLD : Typeface.NORMAL);
                }
                // The tab is captured now so onPostExecute can tell whether the user switched tabs
                // while this request ran.
                new LoadTask(page, tab).execute();
            }

            @Override
            protected void bind(View row, Trace trace) {
                ((TextView) row.findViewById(R.id.msg_item_title)).setText(trace.getTitle());
                ((TextView) row.findViewById(R.id.msg_item_person)).setText(trace.getAppUser());
                ((TextView) row.findViewById(R.id.msg_item_date)).setText(trace.getAppDate());
                // Rows share the message list layout, and its attachment and trace markers are
                // always hidden here.
                row.findViewById(R.id.msg_item_attach).setVisibility(View.GONE);
                row.findViewById(R.id.msg_item_trace).setVisibility(View.GONE);
            }
        };
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object row = parent.getItemAtPosition(position);
                // The instanceof check skips the footer, whose item is not a Trace, and a fast
                // repeated tap is ignored.
                if (row instanceof Trace && !SingleClickSync.isFastDoubleClick()) {
                    open((Trace) row);
                }
            }
        });
    }

    /** 待办进入办理，待阅进入阅读，已办只读查看 */
    private void open(Trace trace) {
        Bundle b = new Bundle();
        b.putString("traceInstanceIndexId", trace.getId());
        // To-do rows open the handling screen, to-read rows the reading screen, and done rows the
        // read-only template.
        Intent intent = new Intent(this, tab == TAB_WAIT ? TraceWait.class
                : tab == TAB_READ ? TraceWaitRead.class : TraceViewTemplate.class);
        // Only the to-read screen gets the handout id in addition to the instance id.
        if (tab == TAB_READ) {
            b.putString("traceHandoutId", trace.getTraceHandoutId());
        }
        intent.putExtra("bundle", b);
        startActivity(intent);
        // This list is closed after opening a trace.
        finish();
    }

    @Override
    protected void doBack() {
        // Back, the back buttons and the home buttons all leave through backHome rather than
        // returning to a previous screen.
        backHome();
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    @Override
    public void onClick(View v) {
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
                startActivity(new Intent(this, TraceApplyCenter.class));
                finish();
                break;
            case R.id.footer_right1_layout:
            case R.id.footer_right1:
                startActivity(new Intent(this, TraceMyApplyList.class));
                finish();
                break;
            case R.id.trace_tab_wait:
            case R.id.trace_tab_read:
            case R.id.trace_tab_finish:
                // Maps the tapped label to its tab; any id other than wait or read means the done
                // tab.
                tab = v.getId() == R.id.trace_tab_wait ? TAB_WAIT : v.getId() == R.id.trace_tab_read ? TAB_READ : TAB_FINISH;
                // Reloading page 1 clears the rows of the previous tab once the new result
                // arrives.
                adapter.load(1);
                break;
            case R.id.btn_nv_home:
            case R.id.desktop:
                backHome();
                break;
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, List<Trace>> {
        private final int page;
        private final int which;

        LoadTask(int page, int which) {
            this.page = page;
            this.which = which;
        }

        @Override
        protected List<Trace> doInBackground(Void... params) {
            try {
                if (which == TAB_WAIT) {
                    return HiTraceManagerWs.getTraceShowListByWait(page);
                }
                return which == TAB_READ ? HiTraceManagerWs.getWaitTraceReadListForM(page)
                        : HiTraceManagerWs.getTraceShowListByFinish(page);
            } catch (OaSocketTimeoutException e) {
                // A timeout yields null, which loaded treats as a failure and leaves the current
                // rows in place.
                alertTimeout(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Trace> result) {
            mRlLoading.setVisibility(View.GONE);
            // If the tab changed since this task began, null is passed so old rows are not
            // appended to the new tab; loaded still clears its loading flag.
            adapter.loaded(page, which == tab ? result : null);
        }
    }
}
