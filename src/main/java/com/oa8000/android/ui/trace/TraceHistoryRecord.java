/*
 * Shows the processing history of one trace item: its title, applicant, start time, attachments,
 * and each step with the approvals made in it. The instance id comes from the
 * "traceInstanceIndexId" extra. ShortUITask fetches a TraceHistory through
 * HiTraceManagerWs.recordShow off the UI thread, and onPostExecute fills the views, or shows the
 * load-failure view when the result is null. refresh() runs the same fetch again. A public static
 * flag, checked in onResume, lets another screen send this one straight to the home screen.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.TraceHistory;
import com.oa8000.android.model.TraceStep;
import com.oa8000.android.model.TraceStepDetail;
import com.oa8000.android.model.TraceStepHeader;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.AttachListView;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.Util;

import java.util.List;

public class TraceHistoryRecord extends BaseAct implements View.OnClickListener{
    //实体
    private TraceHistory mRecord;

    /**
     * Instance id read in getApprovalRecord; used both for the fetch and for the attachment
     * download path.
     */
    private String mId;
    private TextView mTvTitle;
    private TextView mTvApplyer;
    private TextView mTvApplayTime;
    private LinearLayout mLlSteps;

    //返回主页标示
    public static boolean mDirectBackHome = false;

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        if(savedInstanceState == null || savedInstanceState.getString("quit") == null){
            setContentView(R.layout.trace_history_record);

            initNavigation();
            init();
        }

    }

    @Override
    protected void onResume(){
        super.onResume();
        //直接跳转到主页
        if(mDirectBackHome){
            // Cleared before backHome() runs, so the jump happens once per setting of the flag.
            mDirectBackHome = false;
            backHome();
        }
    }


    /**
     * 初始化控件并获取页面数据
     */
    private void init(){
        initLoadingView();

        //获取控件
        mTvTitle = (TextView) findViewById(R.id.tv_padr_title);
        mTvApplyer = (TextView) findViewById(R.id.tv_padr_applyer);
        mTvApplayTime = (TextView) findViewById(R.id.tv_padr_apply_date);
        mLlSteps = (LinearLayout) findViewById(R.id.ll_padr_steps);

        //加粗文字
        Util.setTextBold((TextView) findViewById(R.id.trace_apply_info_title));
        Util.setTextBold((TextView) findViewById(R.id.trace_history_title));
        Util.setTextBold((TextView) findViewById(R.id.tv_padr_applyer_title));
        Util.setTextBold((TextView) findViewById(R.id.trace_app_date_title));

        //获取页面数据
        getApprovalRecord();
    }

    /**
     * 初始化标题栏
     */
    private void initNavigation(){
        initFooterView();
        //设置事件
        backLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        //隐藏返回主页按钮
        TextView btnHome = (TextView) findViewById(R.id.btn_nv_home);
        // The home button is hidden, so the only visible way out is back.
        btnHome.setVisibility(View.GONE);
        //标题
        TextView tvTitle = (TextView) findViewById(R.id.tv_navigation_second);
        tvTitle.setText(R.string.approve_record_view);
    }

    /**
     * 设置办理步骤页面
     * @param mSteps 待办步骤信息
     */
    private void setStepsView(List<TraceStep> mSteps){
        //遍历步骤
        for(int i=0;i<mSteps.size();i++) {
            // For each step, one header view and then one item view per detail are appended to
            // mLlSteps, so the list reads in server order.
            TraceStep step = mSteps.get(i);
            TraceStepHeader stepHeader = step.getHeader();
            List<TraceStepDetail> stepDetails = step.getDetails();

            //显示步骤标题
            View header = View.inflate(this, R.layout.trace_approve_step_header, null);
            TextView tvStepTitle = (TextView) header.findViewById(R.id.tv_pasi_step_title);
            Util.setTextBold(tvStepTitle);
            tvStepTitle.setText(stepHeader.getStepName());
            mLlSteps.addView(header);

            //显示步骤信息
            for(int j=0;j<stepDetails.size();j++) {
                TraceStepDetail stepDetail = stepDetails.get(j);
                View v = View.inflate(this, R.layout.trace_approve_step_item, null);
                //加粗文字
                Util.setTextBold((TextView) v.findViewById(R.id.tv_pasi_approver_title));
                Util.setTextBold((TextView) v.findViewById(R.id.approve_time_title));
                Util.setTextBold((TextView) v.findViewById(R.id.approve_result_title));
                Util.setTextBold((TextView) v.findViewById(R.id.approve_opinion_title));
                //初始化控件
                TextView tvApprover = (TextView) v.findViewById(R.id.tv_pasi_approver);
                TextView tvTime = (TextView) v.findViewById(R.id.tv_pasi_time);
                TextView tvResult = (TextView) v.findViewById(R.id.tv_pasi_result);
                TextView tvOpinion = (TextView) v.findViewById(R.id.tv_pasi_opinion);

                // Approver, time, result and opinion are copied straight from the detail into the
                // inflated row.
                tvApprover.setText(stepDetail.getApprover());
                tvTime.setText(stepDetail.getApproveTime());
                tvResult.setText(stepDetail.getResult());
                tvOpinion.setText(stepDetail.getOpinion());
                mLlSteps.addView(v);
            }
        }
    }


    /**
     * 获取办理记录
     */
    private void getApprovalRecord(){
        //获取办件标题ID
        Intent mInt = getIntent();
        // Read again on every call, so refresh() fetches the same instance.
        mId = mInt.getStringExtra("traceInstanceIndexId");

        new ShortUITask().execute();
    }

    private class ShortUITask extends AsyncTask<Void, Void, TraceHistory> {
        @Override
        protected TraceHistory doInBackground(Void... nouse) {
            //获取办理记录
            TraceHistory traceHistory = null;
            try {
                // A socket timeout is reported through alertTimeout and returns null, which sends
                // onPostExecute down the failure branch.
                traceHistory = HiTraceManagerWs.recordShow(mId);
            }catch (OaSocketTimeoutException e){
                alertTimeout(e);
            }
            return traceHistory;
        }
        @Override
        protected void onPostExecute(TraceHistory result) {
            // A null result shows the load-failure view and leaves the fields as they were.
            if(result == null){
                setLoadFailView();
            }else{
                mRecord = result;
                List<TraceStep> mSteps = mRecord.getTraceSteps();

                //显示标题，申请人，申请日期
                mTvTitle.setText(mRecord.getTitle());
                mTvApplyer.setText(mRecord.getTracerName());
                mTvApplayTime.setText(mRecord.getTraceStartTime());
                // Built over the history's attachments, with downloads stored under "Trace" and
                // the instance id.
                AttachListView attachListView = new AttachListView(TraceHistoryRecord.this, mRecord.getAttachments(), false, true);

                attachListView.setDownloadPathData("Trace", mId);
                //设置步骤信息
                setStepsView(mSteps);

                // The loading overlay is hidden only after all fields and steps have been filled.
                mRlLoading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void refresh(){
        // Runs the base refresh, then fetches the record again through a new ShortUITask.
        super.refresh();

        //获取页面数据
        getApprovalRecord();
    }

    @Override
    protected void doBack(){
        // Back only finishes this screen and opens no other.
        finish();
    }

    @Override
    public void onBackPressed(){
        doBack();
    }

    /**
     * 点击事件
     * @param v View
     */
    @Override
    public void onClick(View v){
        //防止快速点击
        if(!SingleClickSync.isFastDoubleClick()) {
            // Only the footer back controls are handled; taps flagged as fast repeats by
            // SingleClickSync are ignored.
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
}
