/*
 * Adds a free step to a trace: the user picks a step type, an optional name and one next approver,
 * then confirms. On start, a background task loads the step types for the trace id from the
 * "param" extra. The type list is passed to TraceNodeSel, and the returned position selects a
 * node. SingleUserSelect returns the approver, and only the first contact is used. Confirm
 * requires both an approver and a node. It then either saves through the web service, showing a
 * spinner and locking clicks until it is dismissed, or hands the values to the static interface.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.dao.UserManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Contact;
import com.oa8000.android.model.TraceFreeStep;
import com.oa8000.android.model.TraceNode;
import com.oa8000.android.model.TraceResult;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.SingleUserSelect;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程设置界面
 */
public class TraceFreeStepSetting extends BaseAct implements View.OnClickListener {
    /**
     * Request code for the approver picker, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_APPROVER = 100;
    /**
     * Request code for the step-type picker, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_METHOD = 101;
    /**
     * Extra key under which TraceNodeSel returns the chosen position in mNodes.
     */
    public static final String TRACE_NODE = "traceNode";

    /**
     * Null until the load task succeeds; a refresh replaces it.
     */
    private List<TraceNode> mNodes;

    /**
     * The chosen step type; confirm is refused while it is null.
     */
    private TraceNode mCurApprovalNode;

    private TextView mActvApprovalNode;

    // 步骤名称
    private EditText mEdtPathTitle;

    // 流程信息
    private TraceFreeStep mFreeStepSetting;

    /**
     * Static, so it is shared by every instance. When it is null, this screen saves and navigates
     * itself; when it is set, the interface receives the values.
     */
    private static TraceFreeStepSettingInterface myInterface;

    private GetApprovalNodesUITask task;

    /**
     * Keeps the last chosen contacts so the picker can show them as already selected.
     */
    private List<Contact> nextApproverList = new ArrayList<Contact>();
    
    // 下个审批人
    private TextView nextApprover;

    /**
     * Id of the first chosen contact; null means no approver and blocks confirm.
     */
    private String nextApproverId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 已标记退出的保存状态下不重建界面
        if (savedInstanceState != null && savedInstanceState.getString("quit") != null) {
            return;
        }
        setContentView(R.layout.trace_free_step_setting);
        mFreeStepSetting = (TraceFreeStep) getIntent().getSerializableExtra("param");
        initNavigation();
        init();
    }

    private void initNavigation() {
        initFooterView();
        backLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        TextView mBtnHome = (TextView) findViewById(R.id.btn_nv_home);
        mBtnHome.setVisibility(View.GONE);
        oaBtn.setVisibility(View.VISIBLE);
        oaBtn.setText(R.string.ok);
        oaBtn.setBackgroundDrawable(null);
        oaBtn.setOnClickListener(this);
        oaLayout.setOnClickListener(this);

        footerRightImge.setVisibility(View.VISIBLE);

        TextView navigationTitle = (TextView) findViewById(R.id.tv_navigation_second);
        navigationTitle.setText(R.string.free_step_setting);

    }

    private void init() {
        initLoadingView();
        mActvApprovalNode = (TextView) findViewById(R.id.actv_operate_type);
        mEdtPathTitle = (EditText) findViewById(R.id.edit_step_name);
        nextApprover = (TextView) findViewById(R.id.choose_approver);
        mActvApprovalNode.setOnClickListener(this);
        TextView btnChooseApprover = (TextView) findViewById(R.id.choose_approver_btn);
        btnChooseApprover.setOnClickListener(this);
        getApprovalNodes();
    }

    public static void setTraceFreeStepSetting(TraceFreeStepSettingInterface convenient) {
        myInterface = convenient;
    }

    /**
     * The position must index the currently loaded mNodes.
     */
    public void setSelectNode(int position) {
        TraceNode node = mNodes.get(position);
        mActvApprovalNode.setText(node.getActionTitle());
        mCurApprovalNode = node;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (requestCode == REQUEST_CODE_APPROVER && resultCode == RESULT_OK) {
                List<Contact> selectedUser = bundle.getParcelableArrayList("msg_receivers");
                setApprover(selectedUser);
            }
            if (requestCode == REQUEST_CODE_CHOOSE_METHOD && resultCode == RESULT_OK) {
                int position = bundle.getInt(TRACE_NODE);
                setSelectNode(position);
            }
        }

    }

    /**
     * Only the first contact sets the shown name and the id; an empty selection resets both.
     */
    private void setApprover(List<Contact> selectedUser) {
        nextApproverList.clear();
        nextApproverList.addAll(selectedUser);
        if (selectedUser == null || selectedUser.isEmpty()) {
            nextApprover.setText("");
            nextApproverId = null;
        } else {
            Contact c = selectedUser.get(0);
            nextApprover.setText(c.getName());
            nextApproverId = c.getId();
        }
    }

    /**
     * Checks the approver first and then the step type, showing a toast and stopping at the first
     * one missing.
     */
    private void doOkAction() {
        if (nextApproverId == null) {
            CommToast.show(TraceFreeStepSetting.this, R.string.please_choose_approvers);
            return;
        }
        if (mCurApprovalNode == null) {
            CommToast.show(TraceFreeStepSetting.this, R.string.please_choose_step_type);
            return;
        }
        // Skips the save when clickLock returns true; onDismiss releases the lock once the spinner
        // closes.
        if (SingleClickSync.clickLock(this))
            return;
        new SpinnerProgressTask<Void, TraceResult>(this, R.string.wait, R.string.wait) {
            protected TraceResult doInBackground(Void... arg0) {
                TraceResult result = null;
                try {
                    // Sends the typed title, which may be empty, with the node's dictionary id and
                    // the approver id.
                    result = HiTraceManagerWs.saveTraceMindByFree(mFreeStepSetting,mEdtPathTitle.getText().toString(),mCurApprovalNode.getTraceActionDictId(),nextApproverId);
                } catch (OaSocketTimeoutException e) {
                    alertTimeout(e);
                }
                return result;
            };

            protected void onPostExecute(TraceResult result) {
                super.onPostExecute(result);
                if (result == null) {
                    CommToast.show(TraceFreeStepSetting.this, R.string.operation_failure);
                } else {
                    CommToast.show(TraceFreeStepSetting.this, result.getResultInfo());
                    if (!result.isErrorFlag()) {
                        // 创建成功后跳转到流程列表界面
                        Intent intent = new Intent(TraceFreeStepSetting.this, TraceShowList.class);
                        startActivity(intent);
                        finish();
                    }
                }
            };

            protected void onDismiss() {
                SingleClickSync.clickUnlock(TraceFreeStepSetting.this);
            };
        }.execute();
    }

    private void getApprovalNodes() {
        task = new GetApprovalNodesUITask();
        task.execute();
    }

    /**
     * Reloads the step types when the base screen asks for a refresh.
     */
    @Override
    protected void refresh() {
        super.refresh();
        getApprovalNodes();
    }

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
            // A timeout or failed load yields null and shows the load-failure view; success hides
            // the loading overlay.
            if (result == null) {
                setLoadFailView();
            } else {
                mRlLoading.setVisibility(View.GONE);
                mNodes = result;
            }
        };
    }

    @Override
    protected void doBack() {
        // Without an interface, opens TraceWait with only the trace id in a nested "bundle" extra,
        // unlike the complicating screen, which also passes the param.
        if (myInterface == null) {
            Intent intent = new Intent(TraceFreeStepSetting.this, TraceWait.class);
            Bundle b = new Bundle();
            b.putString("traceInstanceIndexId", mFreeStepSetting.getId());
            intent.putExtra("bundle", b);
            startActivity(intent);
            finish();
            super.doBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then doBack.
        super.onBackPressed();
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
                // The interface path repeats the same checks and takes the click lock before
                // handing off the title, dictionary id and approver id.
                if (myInterface == null) {
                    doOkAction();
                } else {
                    if (nextApproverId == null) {
                        CommToast.show(TraceFreeStepSetting.this, R.string.please_choose_approvers);
                        return;
                    }
                    if (mCurApprovalNode == null) {
                        CommToast.show(TraceFreeStepSetting.this, R.string.please_choose_step_type);
                        return;
                    }
                    if (SingleClickSync.clickLock(this))
                        return;
                    myInterface.executeTraceFreeStep(mEdtPathTitle.getText().toString(), mCurApprovalNode.getTraceActionDictId(), nextApproverId,this);
                }
                break;

            case R.id.actv_operate_type:
                selectMethod();
                break;

            case R.id.choose_approver_btn:
                // 选择下个审批人
                Intent intent = new Intent();
                intent.setClass(TraceFreeStepSetting.this, SingleUserSelect.class);
                // A static title read by the picker, set just before it launches.
                SingleUserSelect.title = getString(R.string.sel_trace_user);
                intent.putExtra("selectedIdList", UserManagerWs.getContactsIdList(nextApproverList));
                intent.putExtra("deptId", "");
                startActivityForResult(intent, REQUEST_CODE_APPROVER);
                break;

            default:
                break;
            }
        }

    }

    private void selectMethod() {
        Intent intent = new Intent();
        intent.setClass(TraceFreeStepSetting.this, TraceNodeSel.class);
        // The raw cast passes the loaded list as a parcelable extra, so the loaded list must be an
        // ArrayList.
        intent.putParcelableArrayListExtra("mNodes", (ArrayList) mNodes);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_METHOD);
    }

   /**
    * Lets a caller take the entered title, type id and approver id and handle saving itself.
    */
   public interface TraceFreeStepSettingInterface {
        void executeTraceFreeStep(String titleStr,String dicIdStr,String nextDicIdStr,TraceFreeStepSetting setting);
    }

}
