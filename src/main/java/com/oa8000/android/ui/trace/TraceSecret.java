/*
 * Screen that configures a free step through saveTraceMindBySecret. The user picks a step type
 * from nodes loaded by HiTraceManagerWs.getTraceActionDict and one or more next approvers from
 * UserSelect, then confirms. onCreate reads the TraceFreeStep from the "param" extra, and init
 * starts GetApprovalNodesUITask, whose result fills mNodes for the step type context menu. Picked
 * approvers come back through onActivityResult into setApprover, which builds both the shown names
 * and the semicolon-joined id string. doOkAction checks that approvers and a node are chosen, then
 * submits in a locked background task and on success returns to TraceShowList.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.dao.UserManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Contact;
import com.oa8000.android.model.TraceFreeStep;
import com.oa8000.android.model.TraceNode;
import com.oa8000.android.model.TraceResult;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.UserSelect;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目名称：oa8000-android
 */
public class TraceSecret extends BaseAct implements View.OnClickListener {
    /**
     * Filled only when the node request succeeds; the context menu and onContextItemSelected both
     * index into it, so menu item ids equal list positions.
     */
    private List<TraceNode> mNodes;
    /**
     * Stays null until a menu choice is made; doOkAction refuses to submit while it is null.
     */
    private TraceNode mCurApprovalNode;
    private TraceFreeStep mFreeStepSetting;
    /**
     * Semicolon-terminated ids of the chosen approvers, e.g. "a;b;" for two contacts; null or
     * empty means none chosen.
     */
    private String nextApproverId;
    /**
     * Holds the last UserSelect result and is passed back to preselect those users when the picker
     * is reopened.
     */
    private List<Contact> nextApproverList = new ArrayList<Contact>();
    private static final int REQUEST_CODE_APPROVER = 100;
    private TextView mActvApprovalNode;
    private TextView nextApprover;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == savedInstanceState || null == savedInstanceState.getString("quit")) {
            setContentView(R.layout.trace_secret);
            mFreeStepSetting = (TraceFreeStep) getIntent().getSerializableExtra("param");
            initNavigation();
            init();
        }
    }

    private void initNavigation() {
        initFooterView();
        backLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.btn_nv_home)).setVisibility(View.GONE);
        oaBtn.setVisibility(View.VISIBLE);
        oaBtn.setText(R.string.ok);
        oaBtn.setBackgroundDrawable(null);
        oaBtn.setOnClickListener(this);
        oaLayout.setOnClickListener(this);
        footerRightImge.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_navigation_second)).setText(R.string.free_step_setting);
    }

    private void init() {
        initLoadingView();
        mActvApprovalNode = (TextView) findViewById(R.id.actv_operate_type);
        nextApprover = (TextView)findViewById(R.id.choose_approver);
        // A plain click opens the context menu registered below, so the text view behaves like a
        // drop-down.
        mActvApprovalNode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.showContextMenu();
            }
        });
        mActvApprovalNode.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(R.string.please_choose_step_type);
                // Each node becomes a menu item whose id is its index i, which
                // onContextItemSelected uses to look it back up.
                int count = mNodes.size();
                for (int i = 0; i < count; i++) {
                    TraceNode node = mNodes.get(i);
                    menu.add(0, i, 0, node.getActionTitle());
                }
            }
        });
        TextView btnChooseApprover = (TextView) findViewById(R.id.choose_approver_btn);
        btnChooseApprover.setOnClickListener(this);
        getApprovalNodes();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A selection flagged by isFastDoubleClick is discarded and reported as unhandled.
        if (SingleClickSync.isFastDoubleClick()) {
            return false;
        }
        // The item id is the node's index from onCreateContextMenu, e.g. the third entry maps to
        // mNodes.get(2).
        TraceNode node = mNodes.get(item.getItemId());
        mActvApprovalNode.setText(node.getActionTitle());
        mCurApprovalNode = node;
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without returning data leaves the current approvers unchanged.
        if (data != null) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case REQUEST_CODE_APPROVER:
                    // Only an OK result replaces the approvers; the list arrives under
                    // "msg_receivers".
                    if (resultCode == RESULT_OK) {
                        List<Contact> selectedUser = bundle.getParcelableArrayList("msg_receivers");
                        setApprover(selectedUser);
                    }
            }
        }
    }

    private void setApprover(List<Contact> selectedUser) {
        nextApproverList.clear();
        nextApproverList.addAll(selectedUser);
        // The display text starts with a separator and gets name plus ";" for each contact, so
        // contacts A and B show as ";A;B;".
        String showReceiver = ";";
        // 重新选择时丢弃之前的审批人
        nextApproverId = null;
        for (int i = 0; i < nextApproverList.size(); i++) {
            Contact contact = nextApproverList.get(i);
            showReceiver += contact.getName() + ";";
            // The id string is created only once a contact exists, so an empty selection leaves
            // nextApproverId null, which doOkAction treats as no approver.
            if (nextApproverId == null) {
                nextApproverId = "";
            }
            nextApproverId += contact.getId() + ";";
        }
        nextApprover.setText(showReceiver);
    }

    private void doOkAction() {
        // Checks run in order: approvers first, then step type, then the click lock; the request
        // is sent only when all pass.
        if (null == nextApproverId || nextApproverId.equals("")) {
            CommToast.show(this, R.string.please_choose_approvers);
        } else if (null == mCurApprovalNode) {
            CommToast.show(this, R.string.please_choose_step_type);
        } else if (SingleClickSync.clickLock(this)){
            return;
        }else {
            new SpinnerProgressTask<Void, TraceResult>(this, R.string.wait, R.string.wait) {

                @Override
                protected TraceResult doInBackground(Void... params) {
                    TraceResult result = null;
                    try {
                        // Sends the step, the chosen node's action dict id and the joined approver
                        // ids; a timeout goes to alertTimeout and leaves the result null.
                        result = HiTraceManagerWs.saveTraceMindBySecret(mFreeStepSetting, mCurApprovalNode.getTraceActionDictId(), nextApproverId);
                    } catch (OaSocketTimeoutException e) {
                        alertTimeout(e);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(TraceResult result) {
                    super.onPostExecute(result);
                    if(null == result) {
                        CommToast.show(TraceSecret.this, R.string.operation_failure);
                    }else {
                        CommToast.show(TraceSecret.this, result.getResultInfo());
                        // The server message is always shown, but only an error-free result moves
                        // on to TraceShowList.
                        if (!result.isErrorFlag()) {
                            Intent intent = new Intent(TraceSecret.this, TraceShowList.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
                @Override
                protected void onDismiss() {
                    SingleClickSync.clickUnlock(TraceSecret.this);
                }
            }.execute();
        }
    }

    /**
     * Holds the most recent loader; each call to getApprovalNodes replaces it with a new task.
     */
    private GetApprovalNodesUITask task;
    private void getApprovalNodes() {
    	task = new GetApprovalNodesUITask();
    	task.execute();
    }

    /**
     * Reloads the node list through a new task, since an AsyncTask instance can be executed only
     * once.
     */
    @Override
    protected void refresh() {
        super.refresh();
        getApprovalNodes();
    }

    /**
     * Returns to TraceWait with the trace instance id in a nested "bundle" extra.
     */
    @Override
    protected void doBack() {
        Intent intent = new Intent(TraceSecret.this, TraceWait.class);
        Bundle bundle1 = new Bundle();
        bundle1.putString("traceInstanceIndexId", mFreeStepSetting.getId());
        intent.putExtra("bundle", bundle1);
        startActivity(intent);
        finish();
        super.doBack();
    }

    @Override
    public void onBackPressed() {
        doBack();
    }
    @Override
    public void onClick(View v) {
        if (!SingleClickSync.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.footer_left_layout:
                case R.id.footer_left:
                    doBack();
                    break;
                case R.id.footer_right2_layout:
                case R.id.footer_right2:
                    doOkAction();
                    break;
                case R.id.choose_approver_btn:
                    //选择下一步审批人
                    Intent intent = new Intent();
                    // The picker title is passed through a static field on App rather than through
                    // the intent.
                    App.PERSON_SELECT_TITLE = getString(R.string.reader);
                    intent.putExtra("companySelectedAbleFlag", false);
                    intent.putExtra("deptSelectedAbleFlag", false);
                    // When approvers already exist, the picker opens on page 4 with their ids
                    // preselected; on first use it opens with its defaults.
                    if (nextApproverList.isEmpty()) {
                        //第一次进入
                        intent.setClass(this, UserSelect.class);
                        startActivityForResult(intent, REQUEST_CODE_APPROVER);
                    } else {
                        intent.setClass(this, UserSelect.class);
                        intent.putExtra("startPage", 4);
                        intent.putExtra("selectedIdList", UserManagerWs.getContactsIdList(nextApproverList));
                        startActivityForResult(intent, REQUEST_CODE_APPROVER);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fetches nodes for the step's id off the UI thread; on success it hides the loading view and
     * stores them, and on null it shows the load failure view.
     */
    private class GetApprovalNodesUITask extends AsyncTask<Void, Void, List<TraceNode>> {

        @Override
        protected List<TraceNode> doInBackground(Void... params) {
            List<TraceNode> nodes = null;
            try {
                nodes = HiTraceManagerWs.getTraceActionDict(mFreeStepSetting.getId());
            } catch (OaSocketTimeoutException e) {
                alertTimeout(e);
            }
            return nodes;
        }

        @Override
        protected void onPostExecute(List<TraceNode> result) {
            super.onPostExecute(result);
            if (result != null) {
                mRlLoading.setVisibility(View.GONE);
                mNodes = result;
            } else {
            	setLoadFailView();
            }
        }
    }
}
