/*
 * Sends a trace item out to chosen readers and moves to the screen that comes next. The remark,
 * attachment and instance id come from intent extras. Readers picked in UserSelect come back
 * through onActivityResult into waitTraceUserList. distribute() builds a semicolon-delimited id
 * string on a background thread and calls HiTraceManagerWs.actHandOut. It then routes on the
 * returned target: "FREE" opens TraceFreeStepSetting, "STEP" opens TraceBranch, and anything else
 * shows the server message, returning to TraceShowList when no error is flagged. Back reopens
 * TraceWait for the same instance id.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.dao.UserManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Contact;
import com.oa8000.android.model.TraceFreeStep;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.UserSelect;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.List;

public class TraceHandout extends BaseAct implements View.OnClickListener {

    //选择接收人请求码
    public static final int REQUEST_CODE_CHOOSE_READERS = 534;
    //待流转人员列表
    private List<Contact> waitTraceUserList = new ArrayList<Contact>();
    //待流转人员显示的TextView
    private TextView waitTraceUserView;

    //理由
    private String mRemark;

    //附件
    private String attachFile;

    //待办信息ID
    private String traceInstanceIndexId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup runs only on a fresh start, or when the saved state has no "quit" string.
        if(savedInstanceState == null || savedInstanceState.getString("quit") == null){
            setContentView(R.layout.trace_distribution);

            Intent mInt = getIntent();
            mRemark = mInt.getStringExtra("traceMind");
            attachFile = mInt.getStringExtra("attachFile");
            traceInstanceIndexId = mInt.getStringExtra("traceInstanceIndexId");
            init();
        }

    }

    private void init(){
        //初始化进度条
        initLoadingView();

        //初始化top控件
        initNavigation();
        // Hidden straight away because no data is fetched when the screen opens.
        mRlLoading.setVisibility(View.GONE);

        //初始化接收人
        waitTraceUserView = (TextView) findViewById(R.id.trace_distribution_wait_trace_user);
        TextView btnChooseReaders = (TextView) findViewById(R.id.trace_distribution_sel_user_btn);
        btnChooseReaders.setOnClickListener(this);

        // The footer button becomes the send button; both the button and its layout report clicks
        // to onClick.
        oaBtn.setVisibility(View.VISIBLE);
        oaBtn.setText(R.string.apply_send);
        oaBtn.setBackgroundDrawable(null);
        oaBtn.setOnClickListener(this);
        oaLayout.setOnClickListener(this);

        footerRightImge.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化Top导航
     */
    private void initNavigation(){
        initFooterView();
        backLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        TextView titleBtn = (TextView) findViewById(R.id.tv_navigation_second);
        titleBtn.setText(R.string.distribute);
    }

    /**
     * 进行分发操作
     */
    private void distribute(){

        //是否选择接收人
        if(waitTraceUserList.size() == 0){
            // Returns before any task is started when no reader has been chosen.
            CommToast.show(this, R.string.please_choose_reader);
            return;
        }

        new SpinnerProgressTask<Void, TraceFreeStep>(this, R.string.wait, R.string.wait) {
            @Override
            protected TraceFreeStep doInBackground(Void... nouse) {
                //获得选中人员
                String userIdList = ";";
                // Ids are joined as ";a;b;"; a contact whose id is exactly ";;" turns the whole
                // string into ";;" and stops the loop.
                for (Contact contact : waitTraceUserList) {
                    if(";;".equals(contact.getId())){
                        userIdList = ";;";
                        break;
                    }
                    userIdList += contact.getId() + ";";
                }

                TraceFreeStep traceFreeStep = null;
                try {
                    // On a socket timeout, alertTimeout reports it and null is returned, which
                    // onPostExecute treats as a failure.
                    traceFreeStep = HiTraceManagerWs.actHandOut(traceInstanceIndexId, mRemark, userIdList.toString(),attachFile);
                }catch (OaSocketTimeoutException e){
                    alertTimeout(e);
                }
                return traceFreeStep;
            }

            @Override
            protected void onPostExecute(TraceFreeStep result) {
                super.onPostExecute(result);
                //进入自由步骤页面，分支步骤，结束分发
                if(result == null){
                    // Null means a timeout or no reply; the user stays on this screen.
                    CommToast.show(TraceHandout.this, R.string.operation_failure);
                }else if(result.getTarget().equals("FREE")){
                    // A "FREE" target passes the returned step on for free-step setup; "STEP"
                    // confirms the send with a toast and then opens the branch screen.
                    enterFreeStepSettingAct(result);
                }else if(result.getTarget().equals("STEP")){
                    CommToast.show(TraceHandout.this, "已分发给所选人员");
                    enterBranchAct(result);
                }else{
                    CommToast.show(TraceHandout.this, result.getMessage());
                    // For any other target the message is shown either way, but the screen leaves
                    // for the list only when the error flag is clear.
                    if(!result.isErrorFlg()){
                        //返回办件查询页面
                        backToApproveListAct();
                    }
                }
            }
        }.execute();
    }

    /**
     * 进入自由步骤设置界面
     * @param result TraceFreeStep 待办详情
     */
    private void enterFreeStepSettingAct(TraceFreeStep result){
        // The returned TraceFreeStep goes to the next screen as its "param" extra, and this screen
        // is finished.
        Intent intent = new Intent(this, TraceFreeStepSetting.class);
        intent.putExtra("param", result);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * 回到办件查询
     */
    private void backToApproveListAct(){
        Intent intent =  new Intent(this, TraceShowList.class);
        startActivity(intent);
        finish();
    }

    /**
     * 进入分支步骤设置界面
     * @param result TraceFreeStep 待办详情
     */
    private void enterBranchAct(TraceFreeStep result){
        // Passes the returned step as "param" to TraceBranch and finishes, so this screen is not
        // returned to.
        Intent intent = new Intent(this, TraceBranch.class);
        intent.putExtra("param", result);
        this.startActivity(intent);
        this.finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent leaves the current readers untouched.
        if (data != null) {
            Bundle bundle = data.getExtras();
            List<Contact> receivers;
            if (requestCode == REQUEST_CODE_CHOOSE_READERS && resultCode == RESULT_OK) {
                receivers = bundle.getParcelableArrayList("msg_receivers");
                addTraceUserView(filterReceivers(waitTraceUserList,receivers));
            }
        }

    }

    /**
     * 过滤接收人
     * 如果当前或后选中的第一个接收人ID为空，则清空当前接收人，返回后选中的接收人
     * @param receiverList List<Contact> 当前界面接收人
     * @param allSelectedList List<Contact> 后选中接收人
     * @return List<Contact> 过滤后的接收人列表
     */
    private List<Contact> filterReceivers(List<Contact> receiverList,List<Contact> allSelectedList){
        // Always returns the new selection; the old list is cleared only when both lists are
        // non-empty and either first id is an empty string.
        if(receiverList.size()!=0&&allSelectedList.size()!=0){
            if(receiverList.get(0).getId().equals("")||allSelectedList.get(0).getId().equals("")){
                receiverList.clear();
            }
        }
        return allSelectedList;
    }

    /**
     * 显示接收人名字
     * @param receivers List<Contact> 接收人数据
     */
    private void addTraceUserView(List<Contact> receivers) {
        waitTraceUserList.clear();
        waitTraceUserList.addAll(receivers);

        //显示用户名
        String showReceiver = ";";
        // Builds the display text as ";" followed by each name and ";", for example ";A;B;".
        for (int i = 0; i < waitTraceUserList.size(); i++) {
            Contact contact = waitTraceUserList.get(i);
            showReceiver += contact.getName() + ";";
        }
        waitTraceUserView.setText(showReceiver);
    }

    @Override
    public void onBackPressed(){
        // Runs the platform back handling first and then the base class back(), not doBack() as
        // the footer button does.
        super.onBackPressed();
        back();
    }

    @Override
    protected void doBack(){
        //跳转回待办页面
        Bundle b = new Bundle();
        // TraceWait gets the instance id inside a Bundle stored under the "bundle" extra.
        b.putString("traceInstanceIndexId",traceInstanceIndexId);
        Intent intent = new Intent(this, TraceWait.class);
        intent.putExtra("bundle",b);

        this.startActivity(intent);
        this.finish();

        // Runs after this screen has already called finish.
        super.doBack();
    }

    /**
     * 按钮点击事件
     * @param v View
     */
    @Override
    public void onClick(View v) {
        //防止快速点击
        if(!SingleClickSync.isFastDoubleClick()) {
            // Taps that SingleClickSync flags as a fast repeat are dropped, so one tap starts at
            // most one distribute task.
            switch (v.getId()) {
                case R.id.footer_left_layout:
                case R.id.footer_left:
                    doBack();
                    break;
                case R.id.footer_right2:
                case R.id.footer_right2_layout:
                    distribute();
                    break;
                case R.id.trace_distribution_sel_user_btn:
                    // The picker title is set only here, just before the picker is opened.
                    App.PERSON_SELECT_TITLE = getString(R.string.sel_trace_reader);
                    selectReceiver(waitTraceUserList, REQUEST_CODE_CHOOSE_READERS);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 选择办理人
     * @param contacts List<Contact> 已选中的人员数据
     * @param requestCode int 请求码
     */
    private void selectReceiver(List<Contact> contacts, int requestCode) {
        //跳转选择接收人界面
        Intent intent = new Intent();
        intent.putExtra("companySelectedAbleFlag", false);
        intent.putExtra("deptSelectedAbleFlag", false);

        // An empty selection opens the picker with only the two flags; otherwise it adds the
        // request code, startPage 4, and the current ids as "selectedIdList".
        if (contacts.isEmpty()) {
            intent.setClass(this, UserSelect.class);
            startActivityForResult(intent, requestCode);
        } else {
            intent.setClass(this, UserSelect.class);
            intent.putExtra("requestCode", requestCode);
            intent.putExtra("startPage", 4);
            String selectedIdList = UserManagerWs.getContactsIdList(contacts);
            intent.putExtra("selectedIdList", selectedIdList);
            startActivityForResult(intent, requestCode);
        }

    }
}
