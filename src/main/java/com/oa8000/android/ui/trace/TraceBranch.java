/*
 * Lists the branch paths carried in the serialized TraceFreeStep and lets the user confirm one.
 * After an OK/cancel prompt, chooseOk takes one of three routes. If the branch needs people
 * picked, it copies the branch's user list and path id into mParam and opens TraceAppointed.
 * Otherwise, with no callback, it submits the branch on the server; with a registered static
 * callback, it hands the path id to that callback. Back reopens TraceWait with the instance id
 * unless a callback is set.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.TraceFreeStep;
import com.oa8000.android.model.TraceResult;
import com.oa8000.android.model.TraceStep;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.PromptOkCancel;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.SpinnerProgressTask;

import java.util.List;

/**
 * 追踪分支选择
 */

public class TraceBranch extends BaseAct implements View.OnClickListener {
	
	/** 被“返回回调”此类的回调接口 */
	private static TraceBranchInterface myInterface;

	/** 追踪步骤 */
	private List<TraceStep> mBranchSteps;
	
	/** 追踪步骤集合的listview */
	private ListView mLvBranchSteps;
	/** 追踪参数 */
	private TraceFreeStep mParam;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(null!=savedInstanceState){
			if(null!=savedInstanceState.getString("quit")){
				return;
			}
		}
		setContentView(R.layout.trace_branch);
		// 取得参数
		mParam = (TraceFreeStep) getIntent().getSerializableExtra("param");
		// 取出追踪分支集合
		mBranchSteps = mParam.getTracePathDetailArray();
		// 初始化页面
		init();
	}
	
	/**
	 * 初始化页面
	 */
	private void init() {
		// title
		initNavigation();
		// 设置listview适配器
		mLvBranchSteps = (ListView) findViewById(R.id.lv_approvers);
		// The adapter reads mBranchSteps directly, and that list is not changed after onCreate.
		mLvBranchSteps.setAdapter(new MyAdapter(mBranchSteps));
		mLvBranchSteps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copied into a final local so the anonymous prompt can use it when OK is pressed.
				final int index = position;
				new PromptOkCancel(TraceBranch.this){
					@Override
					protected void onOk() {
						// Only the OK button acts; cancel leaves the list as it was.
						chooseOk(mBranchSteps.get(index));
					}
				}.show(R.string.branch_step_select, 
						getResources().getString(R.string.you_have_choosed_is)+mBranchSteps.get(position).getPathTitle());
			}
		});
	}

	/**
	 * 被“返回回调”此类，则调用回调方法的接口set方法
	 * 
	 * @param traceBranchInterface：此类实现了接口TraceBranchInterface的act对象
	 */
	public static void setTraceBranchInterface(TraceBranchInterface traceBranchInterface) {
		myInterface = traceBranchInterface;
	}
	
	/*************************
	 ******标题 **************
	 *************************/ 
	
	/**
	 * 初始化title
	 */
	private void initNavigation() {
		initFooterView();
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.btn_nv_home)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_navigation_second)).setText(R.string.sel_trace_branch);
	}

	private class MyAdapter extends BaseAdapter{

		private List<TraceStep> mData;

		public MyAdapter(List<TraceStep> data) {
			this.mData = data;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Rows are inflated once and then reused through the tag's ViewHolder, so only the
			// title is rebound each time.
			if(convertView == null){
				vh = new ViewHolder();
				convertView = View.inflate(TraceBranch.this, R.layout.trace_branch_item, null);
				vh.txtName = (TextView) convertView.findViewById(R.id.txt_name);
				((ImageView)convertView.findViewById(R.id.right_img)).setVisibility(View.VISIBLE);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.txtName.setText((mData.get(position).getPathTitle()));
			return convertView;
		}

		private class ViewHolder{
			TextView txtName;
		}
	}
	
	/**
	 * 跳入  TraceAppointed.java
	 * 
	 * @param result ：
	 *            选人页面所需参数
	 */
	private void enterSpecifiedApproversAct(TraceFreeStep result) {
		// 设置跳转页面
		Intent intent = new Intent(this, TraceAppointed.class);
		// 把选人页面所需参数放到intent里
		intent.putExtra("param", result);
		// 标识：来自TraceBranch.java
		TraceAppointed.fromWhere = TraceAppointed.TRACE_BRANCH;

		// fromWhere is set first, so TraceAppointed uses its branch paths on confirm and on back.
		startActivity(intent);

		// 如果外部有调用此方法设置Interface回调，则销毁当前act
		if (myInterface != null) {
			// With a callback set, this screen closes, so leaving the picker does not return here.
			finish();
		}
	}
	
	/**
	 * 跳入TraceShowList.java
	 */
	private void backToApproveListAct() {
		startActivity(new Intent(this, TraceShowList.class));
		finish();
	}
	/**
	 * 点击确定
	 * @param step
	 */
	private void chooseOk(final TraceStep step){
		// isNeedSelUserFlag: [下一步]是否需要选人
		if (step.isNeedSelUserFlag()) {
			// 进入选人界面
			mParam.setNextTraceUserList(step.getUserIdList());
			// mParam is changed in place before it is serialized into the intent. Picking another
			// branch later overwrites these fields.
			mParam.setTracePathDetailId(step.getPathId());
			enterSpecifiedApproversAct(mParam);
		} else {
			// 根据是否设置了Interface选择所需执行的操作
			if (myInterface == null) {
				new SpinnerProgressTask<Void, TraceResult>(TraceBranch.this,
						R.string.wait, R.string.wait) {
					@Override
					protected TraceResult doInBackground(Void... params) {
						TraceResult result = null;
						try {
							// Submits the chosen path directly when no people need to be picked.
							result = HiTraceManagerWs.actSelectBtn(mParam, step.getPathId());
						} catch (OaSocketTimeoutException e) {
							alertTimeout(e);
						}
						return result;
					}

					@Override
					protected void onPostExecute(TraceResult traceResult) {
						super.onPostExecute(traceResult);
						// Unlike TraceAppointed, any result that is not null returns to the list,
						// whatever its error state.
						if(null == traceResult){
							CommToast.show(TraceBranch.this,R.string.operation_failure);
						}else{
							CommToast.show(TraceBranch.this,traceResult.getResultInfo());
							// 跳回 TraceShowList.java
							backToApproveListAct();
						}
					}
				}.execute();
			} else {
				// 执行用户自定义的执行方法
				myInterface.executeTraceBranch(step.getPathId(), this);
			}
		}
	};

	
	/*************************
	 ******返回、选择完毕**
	 *************************/ 

	/**
	 * 按下back键的相应动作
	 */
	@Override
	protected void doBack() {
		// 判断是否被从其他页面调用：是，返回其他页面；否，返回TraceWait.java
		if (myInterface == null) {
			Intent intent = new Intent(this, TraceWait.class);
			Bundle bundle = new Bundle();
			bundle.putString("traceInstanceIndexId", mParam.getId());
			intent.putExtra("bundle", bundle);
			// Sends both the instance id and the full parameter back to TraceWait.
			intent.putExtra("param", mParam);
			startActivity(intent);
			finish();
			super.doBack();
		}else{
			finish();
		}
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
			default:
				break;
			}
		}
	}
	
	/**
	 * 回调接口：提供用于从外部传入选择分支后执行的函数的接口
	 */
	public static interface TraceBranchInterface {

		/**
		 * 被从其他页面调用后，其他页面用于执行追踪分支方法
		 * 
		 * @param nextFlowStepId:追踪分支ID
		 * @param activity:被外部调用的TraceBranch.java
		 */
		void executeTraceBranch(String nextFlowStepId, TraceBranch activity);

	}
}
