/*
 * Lets the user choose who a trace item is passed on to, then submits that choice. The free-step
 * setting comes in as the "param" extra. Contacts picked in UserSelect come back through
 * onActivityResult, are stored in waitTraceUserList and shown as a semicolon-joined name string.
 * On confirm, ok() builds a semicolon-delimited id string and hands it to one of two paths: if
 * setTraceFromAll has registered a static TraceFromAllInterface, that handler gets the string and
 * this activity; otherwise a background task saves it through HiTraceManagerWs. The same static
 * handler also decides where back leads.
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
import com.oa8000.android.model.TraceResult;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.UserSelect;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.List;

public class TraceFromAll extends BaseAct implements View.OnClickListener {

    //选择接收人请求码
    public static final int REQUEST_CODE_CHOOSE_READERS = 534;

    //添加流程外借口调用接口
    private static TraceFromAllInterface myInferface;

    //待流转人员列表
    private List<Contact> waitTraceUserList = new ArrayList<Contact>();

    //待流转人员显示的TextView
    private TextView waitTraceUserView;

    //自由步骤参数
    private TraceFreeStep mFreeStepSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs only on a fresh start, or when the saved state has no "quit" string; in
        // any other case the layout and fields stay unset.
        if(savedInstanceState == null || savedInstanceState.getString("quit") == null){
            setContentView(R.layout.trace_from_all);
            //保存自由步骤参数
            Intent mInt = getIntent();
            mFreeStepSetting = (TraceFreeStep) mInt.getSerializableExtra("param");
            initLoadingView();
            initNavigation();
            init();
        }
    }

    /**
     * 初始化控件
     */
    private void init(){
        // Nothing is loaded when the screen opens, so the loading overlay is hidden at once.
        mRlLoading.setVisibility(View.GONE);
        waitTraceUserView = (TextView) findViewById(R.id.trace_from_all_wait_trace_user);

        TextView btnChooseReaders = (TextView) findViewById(R.id.trace_from_all_sel_user_btn);
        btnChooseReaders.setOnClickListener(this);

        // The shared footer button is relabelled as the confirm button, and its clicks are routed
        // to onClick.
        oaBtn.setVisibility(View.VISIBLE);
        oaBtn.setText(R.string.ok);
        oaBtn.setBackgroundDrawable(null);
        oaBtn.setOnClickListener(this);

        footerRightImge.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化Top导航
     */
    private void initNavigation(){
        initFooterView();
        //初始化左侧按钮
        backLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        TextView titleBtn = (TextView) findViewById(R.id.tv_navigation_second);
        titleBtn.setText(R.string.sel_trace_user);
    }

    /**
     * 设置接口方法
     * @param traceFromAllInterface TraceFromAllInterface 接口实例
     */
    public static void setTraceFromAll(TraceFromAllInterface traceFromAllInterface){
        myInferface = traceFromAllInterface;
    }

    /**
     * 进行确定操作
     */
    private void ok(){
        // With an empty selection nothing is sent; the user only sees the "please choose" toast.
        if (waitTraceUserList.size() != 0) {
            //获得选中人员
            String userIdList = ";";
            for (Contact contact : waitTraceUserList) {
                if(";;".equals(contact.getId())){
                    userIdList = ";;";
                    break;
                }
                userIdList += contact.getId() + ";";
            }
            //选中人员id
            final String selectedUserIdList = userIdList;

            if(myInferface == null){
                // Runs saveTraceMindByUser off the UI thread; a socket timeout is reported through
                // alertTimeout and leaves the result null.
                new SpinnerProgressTask<Void, TraceResult>(this, R.string.wait, R.string.wait) {
                    @Override
                    protected TraceResult doInBackground(Void... nouse) {
                        TraceResult result = null;
                        try {
                            result = HiTraceManagerWs.saveTraceMindByUser(mFreeStepSetting, selectedUserIdList);
                        } catch (OaSocketTimeoutException e) {
                            alertTimeout(e);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(TraceResult result) {
                        super.onPostExecute(result);
                        // A null result covers both a timeout and no reply; the user gets the
                        // generic failure toast and stays on the screen.
                        if(result == null){
                            CommToast.show(TraceFromAll.this, R.string.operation_failure);
                        }else{
                            //判断返回值,如果有错，不退出界面，否则退出
                            CommToast.show(TraceFromAll.this, result.getResultInfo());
                            // The server's message is always shown, but the screen leaves for the
                            // list only when the error flag is clear, so the user can correct the
                            // choice and retry.
                            if(!result.isErrorFlag()){
                                //返回办件查询页面
                                backToApproveListAct();
                            }
                        }
                    }
                }.execute();
            } else {
                // With a handler registered, no save call is made here; the handler gets the id
                // string and this activity, and it takes care of the outcome and of closing the
                // screen.
                myInferface.executeTraceFromAll(selectedUserIdList, this);
            }
        }else{
            CommToast.show(this, R.string.please_choose_approvers);
        }
    }


    /**
     * 回到办件查询
     */
    private void backToApproveListAct() {
        // Opens TraceShowList and finishes this screen so it is not left on the back stack.
        Intent intent = new Intent(this, TraceShowList.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent leaves the current selection as it is.
        if (data != null) {
            Bundle bundle = data.getExtras();
            List<Contact> receivers;
            if (requestCode == REQUEST_CODE_CHOOSE_READERS && resultCode == RESULT_OK) {
                // The picker returns its list under "msg_receivers".
                receivers = bundle.getParcelableArrayList("msg_receivers");
                addTraceUserView(filterReceivers(waitTraceUserList, receivers));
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
        // Returns the new selection in every case; the current list is cleared only when both
        // lists are non-empty and either first contact has an empty id. addTraceUserView then
        // shows the returned list either way.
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
        for (int i = 0; i < waitTraceUserList.size(); i++) {
            Contact contact = waitTraceUserList.get(i);
            showReceiver += contact.getName() + ";";
        }
        waitTraceUserView.setText(showReceiver);
    }

    @Override
    protected void doBack() {
        // Without a handler, opens TraceWait with the step's id under "traceInstanceIndexId",
        // inside a Bundle stored as the "bundle" extra, then finishes and runs the base doBack;
        // with a handler, it only finishes.
        if(myInferface == null){
            //跳转回待办页面
            Intent intent = new Intent(this, TraceWait.class);
            Bundle bundle = new Bundle();
            bundle.putString("traceInstanceIndexId", mFreeStepSetting.getId());
            intent.putExtra("bundle", bundle);
            this.startActivity(intent);
            this.finish();

            super.doBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        // Hardware back takes the same path as the footer back button and does not call super.
        doBack();
    }

    /**
     * 按钮点击事件
     * @param v View
     */
    @Override
    public void onClick(View v) {
        //防止快速点击
        if(!SingleClickSync.isFastDoubleClick()) {
            // The switch runs only when SingleClickSync does not flag a fast repeat click, so a
            // quick second tap cannot start a second submit.
            switch (v.getId()) {
                //返回
                case R.id.footer_left:
                case R.id.footer_left_layout:
                    doBack();
                    break;
                //完成
                case R.id.footer_right2:
                case R.id.footer_right2_layout:
                    ok();
                    break;
                //选择人员
                case R.id.trace_from_all_sel_user_btn:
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

        // Sets the shared static title on App before the picker is launched.
        App.PERSON_SELECT_TITLE = getString(R.string.please_choose_approvers);
        //跳转选择接收人界面
        Intent intent = new Intent();
        // Company and department selection flags are false on both branches.
        intent.putExtra("companySelectedAbleFlag", false);
        intent.putExtra("deptSelectedAbleFlag", false);

        // With no current selection the picker opens with just the two flags; otherwise it also
        // gets the request code, startPage 4, and the ids from UserManagerWs.getContactsIdList, so
        // the current choice is shown.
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

    /**
     * 流程外借口
     */
    public interface TraceFromAllInterface {
        /**
         * Gets the same semicolon-delimited id string that ok() would otherwise save, together
         * with the calling activity.
         */
        public void executeTraceFromAll(String userIdList, TraceFromAll activity);
    }
}
