/*
 * Shows the steps a trace instance can be sent back to and performs the send-back for the step the
 * user taps. initData reads the trace instance id and the opinion text from the "bundle" extra.
 * RefreshDataTask fills items, which the adapter shows, and refresh reloads the same list. A tap
 * either hands the step id to a registered static callback or runs BackStepTask, which calls the
 * server and opens TraceShowList. Back opens TraceWait unless a callback is set.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.TraceStep;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.TraceStepItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择要回退的流程
 */

public class TraceBackStep extends BaseAct implements View.OnClickListener {

	/** 被从其他页面调用的回调方法接口 */
	private static TraceBackStepInterface myInterface;

	/** 页面list */
	private ListView mLvCategory;

	/** 追踪配置 Id  以及  追踪意见*/
	private String traceInstanceIndexId;
	/**
	 * Opinion text sent with the send-back request.
	 */
	private String traceMind;

	/** 导航适配器 */
	private TraceStepItemAdapter adapter;

	/** 导航项集合 */
	List<TraceStepItemAdapter.TraceStepCategoryItem> items = new ArrayList<TraceStepItemAdapter.TraceStepCategoryItem>();

	/** 回退流程的异步线程 */
	private BackStepTask backStepTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(null!=savedInstanceState){
			if(null != savedInstanceState.getString("quit")){
				return;
			}
		}
		setContentView(R.layout.trace_back_step);
		// 初始化页面
		init();
	}

	/**
	 * 被从其他页面回调用此类的回调函数
	 * 
	 * @param traceBackStepInterface
	 *            回调用接口
	 */
	public static void setTraceBackStepInterface(TraceBackStepInterface traceBackStepInterface) {
		myInterface = traceBackStepInterface;
	}

	private void init() {
		initLoadingView();
		// 初始化底部导航栏
		initFooterView();
		// 取得接收页面传递过来的数据
		initData();
		// 监听
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_navigation_second)).setText(R.string.sel_back_step);
		
		// 流程选择list
		mLvCategory = (ListView) findViewById(R.id.list_info_category);
		// The adapter is bound once to items. Later loads clear and refill that same list and then
		// notify the adapter.
		adapter = new TraceStepItemAdapter(this, items);
		mLvCategory.setAdapter(adapter);
		mLvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 显示loading
				mRlLoading.setVisibility(View.VISIBLE);
				// 取出选中的item对象
				TraceStepItemAdapter.TraceStepCategoryItem item = items.get(position);
				// 根据是否设置了Interface选择所需执行的操作
				if (myInterface != null) {
					// The loading view is shown before either path. Only BackStepTask hides it
					// again afterwards.
					myInterface.executeTraceBackStep(item.mId, TraceBackStep.this);
				} else {
					backStepTask = new BackStepTask();
					backStepTask.execute(item.mId);
				}
			}
		});
		// 刷新数据
		refreshData();
	}

	/**
	 * 取得接收页面传递过来的数据
	 */
	private void initData() {
		// 取得intent设置的bundle对象
		Bundle b = getIntent().getBundleExtra("bundle");
		// 取得数据
		traceInstanceIndexId = b.getString("traceInstanceIndexId");
		// The "bundle" extra is dereferenced without a check, so callers must always supply it.
		traceMind = b.getString("traceMind");
	}

	/**
	 * 请求回退流程数据
	 */
	private void refreshData(){
		RefreshDataTask dataTask = new RefreshDataTask();
		dataTask.execute();
	}

	/**
	 * 相关刷新操作放在此方法中
	 */
	@Override
	protected void refresh() {
		super.refresh();
		// A refresh reloads the step list, replacing the old rows.
		refreshData();
	}
	
	/*************************
	 ******返回、选择完毕**
	 *************************/ 

	/**
	 * 按下back键的相应动作
	 */
	@Override
	protected void doBack() {
		if (myInterface == null) {
			Intent intent = new Intent(this, TraceWait.class);
			Bundle bundle = new Bundle();
			bundle.putString("traceInstanceIndexId", traceInstanceIndexId);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			finish();
			// Runs after finish and after starting TraceWait.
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


	/*******************
	 ******异步刷新******
	 ******************/

	/**
	 * 请求回退流程数据的异步线程
	 * 
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, List<TraceStep>> {

		@Override
		protected List<TraceStep> doInBackground(Void... params) {
			List<TraceStep> traceStepslist = null;
			try {
				// The one-argument backStep fetches the step list. The three-argument overload
				// used by BackStepTask performs the actual send-back.
				traceStepslist = HiTraceManagerWs.backStep(traceInstanceIndexId);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return traceStepslist;
		}

		@Override
		protected void onPostExecute(List<TraceStep> traceStepslist) {
			super.onPostExecute(traceStepslist);
			mRlLoading.setVisibility(View.GONE);
			// Loading is hidden even when the list is null. On null the existing rows stay as they
			// were.
			if (traceStepslist != null) {
				// 刷新时清除旧数据，避免重复
				items.clear();
				// 适配导航
				for (TraceStep module : traceStepslist) {
					// The step id is turned into text by concatenation, for example 12 becomes
					// "12". That string is what a tap later passes on.
					items.add(new TraceStepItemAdapter.TraceStepCategoryItem(module.getPathTitle(), module.getStepId() + ""));
				}
				adapter.notifyDataSetChanged();
				// 隐藏loading
				mRlLoading.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * 执行回退请求
	 */
	private class BackStepTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// 取得所选步骤id
			String selStepId = (String) params[0];
			try {
				// 执行退回
				result = HiTraceManagerWs.backStep(traceInstanceIndexId, selStepId, traceMind);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mRlLoading.setVisibility(View.GONE);
			// A null result, as after a timeout, only hides loading and leaves the user on this
			// screen.
			if (result != null) {
				CommToast.show(TraceBackStep.this, result);
				// 返回列表页面
				Intent intent = new Intent(TraceBackStep.this, TraceShowList.class);
				startActivity(intent);
				finish();
			}
		}

	}

	/**
	 * 回调接口：提供用于从外部传入“选择要回退的流程”调用的执行函数接口
	 */
	public static interface TraceBackStepInterface {
		/**
		 * 被从其他页面调用后，其他页面用于执行回退流程的方法
		 * 
		 * @param selectedStepId:所选节点
		 * @param act:被外部调用的TraceBackStep.java
		 */
		void executeTraceBackStep(String selectedStepId,TraceBackStep act);
	}

}
