/*
 * Lets the user pick one or more people for the next trace step and submits the choice. onCreate
 * reads a serialized TraceFreeStep from the "param" extra and starts GetUserArrayUITask, which
 * fills AllItems and the filtered items list. The search watcher and the adapter share that items
 * list, and checkList holds the people picked so far, keyed by id. On confirm, the picked ids are
 * joined into a ";"-delimited string and either sent to the server directly or handed to the
 * registered static callback. The static fromWhere, which TraceBranch sets before starting this
 * screen, decides between the step-based and the user-based path.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.oa8000.android.model.UserSelectItem;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.SpinnerProgressTask;
import com.oa8000.android.util.UserSelectItemAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 追踪人员选择
 */
public class TraceAppointed extends BaseAct implements View.OnClickListener {

	/** 返回此页面  从追踪分支来 */
	public static final int TRACE_BRANCH = 0;
	/** 返回此页面  从追踪待办来 */
	public static final int TRACE_WAIT = 1;
	/** 从哪个页面进入  追踪分支，追踪待办 */
	public static int fromWhere;
	
	/**
	 * People picked so far, keyed by item id. Insertion order is the order they were picked, and
	 * the map is also passed to the adapter.
	 */
	private LinkedHashMap<String,Contact> checkList;
	
	/** 取得人员集合的异步线程 */
	private GetUserArrayUITask getUserArrayUITask;

	/** 人员选择的listview */
	private ListView mLvApprovers;
	/**
	 * AllItems is the full list loaded from the server. items is the currently filtered subset,
	 * which the adapter draws and item clicks index into.
	 */
	private List<UserSelectItem> AllItems;
	private List<UserSelectItem> items;
	private UserSelectItemAdapter mAdapter;
	
	/** 追踪下一步 参数 */
	private TraceFreeStep mFreeStepSetting;

	/**
	 * Static, so it stays set across later launches until replaced. When it is null, this screen
	 * submits to the server itself.
	 */
	private static TraceAppointInterface myInterface;
	
	/** 搜索输入框 */
	private EditText edtSearch;
	/** 总记录数 */
	private int itemsNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the saved state carries a "quit" string, setup stops here, before any layout or data
		// is loaded.
		if(null!=savedInstanceState){
			if(null != savedInstanceState.getString("quit")){
				return;
			}
		}
		setContentView(R.layout.trace_appointed);
		// 取得参数
		mFreeStepSetting = (TraceFreeStep) getIntent().getSerializableExtra("param");

		// 初始化界面
		init();
		// 搜索监听
		initSearchView();
		
		// 取得人员集合
		getApprovers();
	}
	
	/**
	 * 初始化界面
	 */
	private void init() {
		initLoadingView();
		initNavigation();
		AllItems = new ArrayList<UserSelectItem>();
		items = new ArrayList<UserSelectItem>();
		checkList = new LinkedHashMap<String,Contact>();
		mLvApprovers = (ListView) findViewById(R.id.lv_approvers);
		oaLayout.setOnClickListener(this);
		oaBtn.setVisibility(View.VISIBLE);
		oaBtn.setBackgroundDrawable(null);
		oaBtn.setText(R.string.ok);
		oaBtn.setOnClickListener(this);
		footerRightImge.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化title
	 */
	private void initNavigation() {
		initFooterView();
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_navigation_second)).setText(R.string.appointed_user);
	}
	
	/**
	 * 被从其他页面回调用此类的回调函数
	 * 
	 * @param traceAppointInterface 回调用接口
	 */
	public static void setTraceAppointInterface(TraceAppointInterface traceAppointInterface) {
		myInterface = traceAppointInterface;
	}
	
	/**
	 * 人员搜索
	 */
	private void initSearchView(){
		// 搜索输入框
		edtSearch = (EditText)findViewById(R.id.searchInput);
		//输入框内容改变监听
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//搜索内容处理
				String sNameId=edtSearch.getText().toString();
				items.clear();
				// A query that is not blank keeps items whose name, pinyin or id contains the raw
				// query as a case-sensitive substring. For example, "zh" matches the pinyin
				// "zhangsan". A blank or whitespace-only query restores the whole list.
				if(s!=null && !"".equals(sNameId.trim())){
					// Bounded by itemsNum, which stays 0 until the list has loaded, so typing
					// before then shows no rows.
					for (int i = 0; i < itemsNum; i++) {
						UserSelectItem c= AllItems.get(i);
						//中文名
						if(c.mLeftname!=null && c.mLeftname.indexOf(sNameId)>-1 || 
								//搜索名拼音和拼音简写
						    (c.mPinyin!=null && c.mPinyin.indexOf(sNameId)>-1)||
						    //ID
						    (c.mRightname!=null && c.mRightname.indexOf(sNameId)>-1)){		
							items.add(c);
						}
					}
					
					if (mAdapter != null) mAdapter.notifyDataSetChanged();
				}else{
					items.addAll(AllItems);
					if (mAdapter != null) mAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});		
	}

	/*******************
	******人员选择******
	 ******************/
	
	/**
	 * 获取人员集合
	 */
	private void getApprovers() {
		getUserArrayUITask = new GetUserArrayUITask();
		getUserArrayUITask.execute();
	}

	/**
	 * 点击人员项的处理
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {		
			// position refers to the filtered items list. The mSelect flag lives on the shared
			// UserSelectItem object, so it survives changes to the filter, and checkList is kept
			// in step with it.
			UserSelectItem item = items.get(position);
			if (item.mSelect) {
				item.mSelect = false;
				checkList.remove(item.mId);
			} else {
				item.mSelect = true;
				Contact c = new Contact();
				c.setId(item.mId);
				c.setName(item.mLeftname);
				c.setIsSelected(1);
				checkList.put(item.mId, c);
			}
			mAdapter.notifyDataSetChanged();	
		}

	}

	/**
	 * 选择好的人员的id用某标识符隔开并异步提交到后台。
	 */
	private void ok() {	
		// 转换集合为List<Contact>
		List<Contact> mSelectedUserlist = UserManagerWs.getCotactList(checkList);
		// getCotactList converts the map of picks. An empty result means nothing is picked, so
		// only a prompt is shown.
		if (mSelectedUserlist.size() == 0) {
			CommToast.show(this, R.string.please_choose_approvers);
		} else {
			// Each id is followed by ";" after a leading ";". For example, ids a and b give
			// ";a;b;".
			String str = ";";
			for (Contact c : mSelectedUserlist) {
				str += c.getId() + ";";
			}
			final String selectedUserList = str;
			App.Logger.e("ProcessAppointedAct:ok", "selectedUserList:" + selectedUserList);
			// 根据是否设置了Interface选择所需执行的操作
			if (myInterface == null) {
				// 判断来源并执行相应操作
				new SpinnerProgressTask<Void, TraceResult>(this, R.string.wait,
						R.string.wait) {
					@Override
					protected TraceResult doInBackground(Void... params) {
						// result stays null if the timeout exception is caught, and onPostExecute
						// reports null as an operation failure.
						TraceResult result = null;
						// fromWhere ：0：来自追踪分支，1：来自追踪待办
						if(fromWhere == TRACE_BRANCH){
							// 根据id集合找到步骤
							String stepId = HiTraceManagerWs.getSelectedSteps(mFreeStepSetting.getTracePathDetailId(), selectedUserList);
							// In branch mode the picked ids are first mapped to a step id for the
							// chosen path detail and saved by step. Otherwise the raw id string is
							// saved by user.
							try {
								// 调用更新提交接口
								result = HiTraceManagerWs.saveTraceMindByStep(mFreeStepSetting, stepId);
							} catch (OaSocketTimeoutException e) {
								alertTimeout(e);
							}
						}else{
							try {
								// 调用更新提交接口
								result = HiTraceManagerWs.saveTraceMindByUser(mFreeStepSetting, selectedUserList);
							} catch (OaSocketTimeoutException e) {
								alertTimeout(e);
							}
						}
						return result;
					}

					@Override
					protected void onPostExecute(TraceResult result) {
						super.onPostExecute(result);
						if(null == result){
							CommToast.show(TraceAppointed.this,R.string.operation_failure);
						}else{
							CommToast.show(TraceAppointed.this,result.getResultInfo());
							// Only a result without the error flag returns to TraceShowList. An
							// error result shows its message and keeps the user here.
							if(!result.isErrorFlag()){
								backToApproveListAct();
							}
						}
					}
					
					@Override
					protected void onDismiss() {
						// Runs when the progress dialog closes and calls
						// SingleClickSync.clickUnlock for this activity.
						SingleClickSync.clickUnlock(TraceAppointed.this);
					}
				}.execute();
			} else {
				// 判断来源并执行相应操作
				if(fromWhere == TRACE_BRANCH){
					System.out.println("执行宣布周选人。。。");
					// With a callback set, the step lookup runs here rather than in a background
					// task. The callback receives the step id or the id string, together with this
					// activity.
					String stepId = HiTraceManagerWs.getSelectedSteps(mFreeStepSetting.getTracePathDetailId(), selectedUserList);
					myInterface.executeTraceAppointedByTraceBrance(stepId, this);
				}else{
					System.out.println("执行选人。。。");
					myInterface.executeTraceAppointed(selectedUserList, this);
				}
			}
		}
	}
	
	/**
	 * 跳入TraceShowList
	 */
	private void backToApproveListAct() {
		startActivity(new Intent(this, TraceShowList.class));
		finish();
	}

	
	/*************************
	 ******返回、选择完毕**
	 *************************/ 
	
	@Override
	public void onBackPressed() {
		doBack();
	}
	
	/**
	 * 按下back键的相应动作
	 */
	@Override
	protected void doBack() {
		// 判断是否被从其他页面调用：是，返回其他页面；否，按来源返回
		if (myInterface == null) {
			// 判断来源并执行相应操作
			if(fromWhere == TRACE_BRANCH){
				// Without a callback, the branch origin simply finishes. The wait origin reopens
				// TraceWait with the trace instance id.
				finish();
			}else if(fromWhere == TRACE_WAIT){
				Intent intent = new Intent(this, TraceWait.class);
				Bundle bundle = new Bundle();
				bundle.putString("traceInstanceIndexId", mFreeStepSetting.getId());
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				finish();
			}else{
				// Any other fromWhere value returns without finishing or calling super.doBack.
				return;
			}
			super.doBack();
		}else{
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Fast repeat taps are ignored. A layout id and its inner view id trigger the same action.
		if (!SingleClickSync.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.footer_left_layout:
			case R.id.footer_left:
				doBack();
				break;
			case R.id.footer_right2_layout:
			case R.id.footer_right2:
				ok();
				break;
			default:
				break;
			}
		}
	}
	
	/*******************
	******异步提交******
	 ******************/

	/*
	 * 请求人员列表
	 */
	private class GetUserArrayUITask extends AsyncTask<Void, Void, List<UserSelectItem>> {
		
		@Override
		protected List<UserSelectItem> doInBackground(Void... params) {
			// userlist stays null when the timeout is caught, and onPostExecute treats null as a
			// load failure.
			List<UserSelectItem> userlist = null;
			try {
				// mFreeStepSetting.getNextTraceUserList() 取出参数中包含的人员集合
				userlist = HiTraceManagerWs.getUserAry(mFreeStepSetting.getNextTraceUserList());
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return userlist;
		}

		@Override
		protected void onPostExecute(List<UserSelectItem> userlist) {
			super.onPostExecute(userlist);
			if (userlist == null) {
				setLoadFailView();
			}else{
				// 隐藏loading
				mRlLoading.setVisibility(View.GONE);
				//初始化参数
				AllItems.clear();
				// Both lists are refilled in place on each load, and the adapter is recreated over
				// items and checkList. The search watcher must therefore also modify items in
				// place.
				AllItems.addAll(userlist);
				//记录总记录数
				itemsNum = AllItems.size();
				//重新初始化items
				items.clear();
				items.addAll(userlist);
				// 适配
				mAdapter = new UserSelectItemAdapter(TraceAppointed.this, items,checkList);
				mLvApprovers.setOnItemClickListener(new ItemClickListener());
				mLvApprovers.setAdapter(mAdapter);
			}
		}

	}

	
	/**
	 * 回调接口：提供用于从外部传入选人后执行的函数的接口
	 */
	public static interface TraceAppointInterface {
		/**
		 * 被从其他页面调用后，其他页面用于执行追踪 选人的方法
		 * 
		 * @param resultIds:追踪选人后的id集合，以";"分隔
		 * @param activity:被外部调用的TraceAppointed.java
		 */
		void executeTraceAppointed(String resultIds, TraceAppointed activity);
		
		/**
		 * 被从其他页面调用后，其他页面用于执行追踪分支 选人的方法
		 * 
		 * @param nextFlowUserListSelected:根据选人结果找到的步骤
		 * @param activity:被外部调用的TraceAppointed.java
		 */
		void executeTraceAppointedByTraceBrance(String nextFlowUserListSelected, TraceAppointed activity);
	}
	
	
}
