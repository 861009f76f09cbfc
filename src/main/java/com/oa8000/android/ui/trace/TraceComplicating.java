/*
 * Shows the branch steps of a trace as a checkable list, lets the user pick receivers for each
 * checked step, and submits the choice. The steps come from the "param" extra's path detail array,
 * and the picked contacts live in stepUsers keyed by path id. The adapter, selectReceiver,
 * onActivityResult and chooseOk all read or write that map. Each step's picker is launched with
 * request code stepId + 100, and onActivityResult uses that code to find the step again. On
 * confirm, the static interface, if set, gets the serialized selection; otherwise a background
 * task saves it and the screen returns to the list.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.dao.UserManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Contact;
import com.oa8000.android.model.TraceFreeStep;
import com.oa8000.android.model.TraceResult;
import com.oa8000.android.model.TraceStep;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.UserSelect;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 流程调整界面
 */
public class TraceComplicating extends  BaseAct implements View.OnClickListener{
    private TraceFreeStep mParam;
    private List<TraceStep> mComplicateSteps;
    /**
     * Static, so it is shared by every instance and stays set until reassigned. When it is null,
     * chooseOk uses the built-in save and doBack opens TraceWait; when it is set, both defer to it
     * or simply finish.
     */
    private static TraceComplicatingInterface myInterface;
    private ListView mLvComplicateSteps;
    private MyAdapter complicateStepAdapter;
    /**
     * Added to a step id to form that step's picker request code; for example, step id 3 gives
     * request code 103.
     */
    public static final int RESULT_CODE_PICK_SOME_RECEIVER = 100;
    //<PathId, List<Contact>>
    private HashMap<String, List<Contact>> stepUsers = new HashMap<String,List<Contact>>();
    /**
     * Restores nothing from the bundle: the step list and selection flags all come from the
     * launching intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state carrying a "quit" key skips the layout and init, so the fields stay null
        // for this instance.
        if (savedInstanceState != null&&savedInstanceState.getString("quit")!=null) {
            return;
        }
        setContentView(R.layout.trace_complicating);
        mParam = (TraceFreeStep) getIntent().getSerializableExtra("param");
        // The adapter and the checkbox listeners read and change the selection flags on this same
        // list of step objects held by mParam.
        mComplicateSteps = mParam.getTracePathDetailArray();
        init();
    }
    
    private void init(){
        initNavigation();
        mLvComplicateSteps = (ListView)findViewById(R.id.lv_approvers);
        complicateStepAdapter = new MyAdapter();
        mLvComplicateSteps.setAdapter(complicateStepAdapter);
        // The footer's right button is relabelled "agree", and both it and its layout route to
        // onClick, which calls chooseOk.
        oaBtn.setVisibility(View.VISIBLE);
        oaBtn.setText(R.string.agree);
        oaBtn.setBackgroundDrawable(null);
        oaBtn.setOnClickListener(this);
        oaLayout.setOnClickListener(this);
        footerRightImge.setVisibility(View.VISIBLE);
    }
    
    
    private void initNavigation(){
        initFooterView();
        backLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        TextView homeBtn=(TextView)findViewById(R.id.btn_nv_home);
        homeBtn.setVisibility(View.GONE);
        TextView tvSecondTitle=(TextView)findViewById(R.id.tv_navigation_second);
        tvSecondTitle.setText(R.string.sel_trace_branch);
    }
 
    /**
     * 设置接口
     * @param gcmi
     */
    public static void setTraceComplicatingInterface(TraceComplicatingInterface gcmi){
        myInterface = gcmi;
    }
   
    /**
     * 跳转到审批列表界面
     */
    private void backToApproveListAct() {
        Intent intent = new Intent(TraceComplicating.this, TraceShowList.class);
        startActivity(intent);
        finish();

    }
    
    
    /**
     * 单步流程选择接收人
     * @param step
     */
    private void selectReceiver(TraceStep step) {
        // Creates the step's entry on first use, so the picker result and the row text can rely on
        // a list existing under this path id.
        List<Contact> contacts = stepUsers.get(step.getPathId());
        if(contacts==null){
            contacts = new ArrayList<Contact>();
            stepUsers.put(step.getPathId(), contacts);
        }
        // The picker hands this code back through onActivityResult, which matches it to the step
        // again.
        int requestCode = step.getStepId()+RESULT_CODE_PICK_SOME_RECEIVER;
        Intent intent = new Intent();
        // 是否可以选择单位、部门
        intent.putExtra("companySelectedAbleFlag", false);
        intent.putExtra("deptSelectedAbleFlag", false);
        // A step with no user id list may pick from anyone, while a step with an id list passes it
        // as "idList" to limit the picker. In both cases, contacts already chosen switch to
        // startPage 4 and are passed as selectedIdList so they show as marked.
        if(step.getUserIdList()==null){
            // A global title read by the picker; it is set only on this branch.
            App.PERSON_SELECT_TITLE = getString(R.string.please_choose_reader);
            if(contacts.isEmpty()){
                intent.setClass(this, UserSelect.class);
                startActivityForResult(intent, requestCode);
            }else{
                intent.setClass(this, UserSelect.class);
                intent.putExtra("requestCode", requestCode);
                intent.putExtra("startPage", 4);
                intent.putExtra("selectedIdList", UserManagerWs.getContactsIdList(contacts));
                startActivityForResult(intent,requestCode);
            }
            
        }else{
            if(contacts.isEmpty()){
                intent.setClass(this, UserSelect.class);
                intent.putExtra("startPage", 3);
                intent.putExtra("idList", step.getUserIdList());
                startActivityForResult(intent, requestCode);
            }else{
                intent.setClass(this, UserSelect.class);
                intent.putExtra("idList", step.getUserIdList());
                intent.putExtra("requestCode", requestCode);
                intent.putExtra("startPage", 4);
                intent.putExtra("selectedIdList", UserManagerWs.getContactsIdList(contacts));
                startActivityForResult(intent,requestCode);
            }
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker that returns no data is ignored; otherwise the result still has to be
        // RESULT_OK to be applied.
        if(data!=null){
            Bundle bundle = data.getExtras();
            int count = mComplicateSteps.size();
            TraceStep step;
            int stepId;
            // Scans every step for the one whose code matches. If two steps share a step id, both
            // steps receive the same returned contacts.
            for(int i=0;i<count;i++){
                step = mComplicateSteps.get(i);
                stepId = step.getStepId();
                if(requestCode==stepId+RESULT_CODE_PICK_SOME_RECEIVER 
                        && resultCode == RESULT_OK){
                    String pathId = step.getPathId();
                    List<Contact> mReceivers = stepUsers.get(pathId);
                    if(mReceivers==null){
                        mReceivers = new ArrayList<Contact>();
                        stepUsers.put(pathId, mReceivers);
                    }
                    // Reads the picker's chosen contacts from the "msg_receivers" extra.
                    List<Contact> receivers = bundle.getParcelableArrayList("msg_receivers");
                    List<Contact> filterReceivers = filterReceivers(mReceivers, receivers);
                    addLlReceiversView(mReceivers,filterReceivers,step.getStepId());
                }
            }
        }
    }
    
    private List<Contact> filterReceivers(List<Contact> mReceivers,List<Contact> receivers){
        // Clears the stored list when both lists are non-empty and the first contact of either has
        // an empty id. It always returns the new list unchanged.
        if(mReceivers.size() != 0 && receivers.size() != 0 && (mReceivers.get(0).getId().equals("") || receivers.get(0).getId().equals(""))){
            mReceivers.clear();
        }
        return receivers;
    }
    
    /**
     * 设置选择的接收人
     */
    private void addLlReceiversView(List<Contact> mReceiverList,List<Contact> receiverList,int stepId){
        // Replaces the contents in place, so the list object stored in stepUsers stays the same.
        // The adapter refresh then redraws the joined names.
        mReceiverList.clear();
        mReceiverList.addAll(receiverList);
        //选择用户名称显示
        complicateStepAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void doBack(){
        // Without an interface, opens TraceWait with the trace id in a nested "bundle" extra plus
        // the full param, then finishes. With an interface set, it only finishes.
        if(myInterface==null){
            Intent intent=new Intent(this, TraceWait.class);
            Bundle b = new Bundle();
            b.putString("traceInstanceIndexId", mParam.getId());
            intent.putExtra("bundle", b);
            intent.putExtra("param", mParam);
            startActivity(intent);
            finish();
            super.doBack();
        }else{
            finish();
        }
    }
    
    @Override
    public void onBackPressed(){
        // Replaces the default back handling, so every back press goes through doBack.
        doBack();
    }
    
    private void chooseOk(){
        if(myInterface==null){
            // The steps are serialized with their users in the background. A socket timeout is
            // reported through alertTimeout and leaves the result null, which shows the failure
            // toast. The server's message is shown in every other case, and only a result without
            // the error flag returns to the list screen.
            new SpinnerProgressTask<Void, TraceResult>(this, R.string.wait,R.string.wait) {
                protected TraceResult doInBackground(Void... arg0) {
                    TraceResult result = null;
                    String stepstr = HiTraceManagerWs.getSelectedSteps(mComplicateSteps,stepUsers);
                    try{
                        result = HiTraceManagerWs.saveTraceMindByStep(mParam,stepstr);
                    }catch(OaSocketTimeoutException e){
                        alertTimeout(e);
                    }
                    return result;
                };
                
                protected void onPostExecute(TraceResult result) {
                    super.onPostExecute(result);
                    if(result==null){
                        CommToast.show(TraceComplicating.this, R.string.operation_failure);
                    }else{
                        CommToast.show(TraceComplicating.this, result.getResultInfo());
                        if(!result.isErrorFlag()){
                            backToApproveListAct();
                        }
                    }
                    
                }
            }.execute();
        }else{
            // Runs on the UI thread and leaves saving and finishing to the interface, which
            // receives this activity.
            String stepstr = HiTraceManagerWs.getSelectedSteps(mComplicateSteps,stepUsers);
            myInterface.executeTraceComplicating(stepstr,this);
        }
    }
    
    /**
     * Binds one row per step, showing its title, check state and the names chosen for it.
     */
    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mComplicateSteps.size();
        }

        @Override
        public Object getItem(int position) {
            return mComplicateSteps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            final ViewHolder holder ;
            if(convertView ==null){
                holder = new ViewHolder();
                convertView = View.inflate(TraceComplicating.this, R.layout.trace_complicating_item, null);
                holder.txtName = (TextView)convertView.findViewById(R.id.txt_name);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.branch_check_box);
                holder.selUserLayout = (LinearLayout)convertView.findViewById(R.id.selected_user_layout);
                holder.userName = (TextView)convertView.findViewById(R.id.selected_user);
                holder.selUserBtn = (TextView)convertView.findViewById(R.id.select_user_btn);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            final TraceStep step = mComplicateSteps.get(position);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.txtName.setText(step.getPathTitle());
            holder.checkBox.setChecked(step.isSelected());
            // The picker area shows only for a step that both needs a user and is checked.
            holder.selUserLayout.setVisibility(step.isNeedSelUserFlag() && step.isSelected() ? View.VISIBLE : View.GONE);
            List<Contact> users = stepUsers.get(step.getPathId());
            // Joins names with a trailing separator; for example, users A and B give "A;B;".
            String names = "";
            if(users!=null){
                for(Contact c : users){
                    names = names + c.getName() + ";";
                }
            }
            holder.userName.setText(names);
            // Listeners are reattached on every bind because rows are recycled, and each one reads
            // the step again by the bound position.
            holder.checkBox.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    TraceStep step = mComplicateSteps.get(position);
                    // Unchecking empties the chosen contacts, so they are not serialized for a
                    // step that is no longer selected.
                    if(step.isSelected()){
                        List<Contact> contacts = stepUsers.get(step.getPathId());
                        if(contacts!=null){
                            contacts.clear();
                        }
                        step.setSelected(false);
                    }else{
                        step.setSelected(true);
                    }
                    // Updates only this row's views directly instead of refreshing the whole
                    // adapter.
                    if(step.isNeedSelUserFlag()){
                        if(step.isSelected()){
                            holder.selUserLayout.setVisibility(View.VISIBLE);
                        }else{
                            holder.selUserLayout.setVisibility(View.GONE);
                            holder.userName.setText("");
                        }
                    }
                }});
            holder.selUserBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    TraceStep step = mComplicateSteps.get(position);
                    selectReceiver(step);
                }});
            return convertView;
        }
        
        private class ViewHolder{
             TextView txtName;
             CheckBox checkBox;
             LinearLayout selUserLayout;
             TextView userName;
             TextView selUserBtn;
        }
    }
    
    @Override
    public void onClick(View v){
        // Clicks that come too fast after the previous one are dropped.
        if (!SingleClickSync.isFastDoubleClick()) {
            switch (v.getId()) {
    
            case R.id.footer_left_layout:
            case R.id.footer_left:
                doBack();
                break;
    
            case R.id.footer_right2_layout:
            case R.id.footer_right2:
                chooseOk();
                break;
            }
        }
    }
   /**
    * Receives the serialized step selection and this activity when a caller wants to handle
    * submission itself.
    */
   public interface TraceComplicatingInterface{
       void executeTraceComplicating(String stepstr,TraceComplicating complicating);
   }
   
}
