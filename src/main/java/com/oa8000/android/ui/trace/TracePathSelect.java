/*
 * Shows the paths a trace can be started with and, when one is tapped, asks the web service to
 * open a new trace on that path and hands the returned page to a viewer. The Trace comes from the
 * "traceV" extra and feeds both TracePathAdapter and the item click, which looks up the path id at
 * the tapped position. traceDataTask runs the call off the main thread, then launches a VIEW
 * intent with the returned url, or shows the failure view when nothing came back.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Trace;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.TracePathAdapter;

import java.util.List;

/**
 * 流程路径选择画面
 */
public class TracePathSelect extends BaseAct implements View.OnClickListener {

	// 绑定的数据
	private Trace trace;

	public static List<Trace> mTrace;

	//显示列表数据用的LISTVIEW
	private ListView mLvCategory;

	private TracePathAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 调用父类的onCreate方法
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
			// 指定activity的布局
			setContentView(R.layout.trace_path);
			// Must be set before init, because both the adapter and the click listener read it.
			trace = (Trace)getIntent().getSerializableExtra("traceV");
			//初始化
			init();
		}
	}

	private void init()
	{
		initLoadingView();
		initFooterView();
		//设置header区域
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		//标题区域为第一层
		TextView tvFirstNavi = (TextView) findViewById(R.id.tv_navigation_second);
		tvFirstNavi.setText(R.string.trace_step_select);

		//无HOME键
		TextView btnHome = (TextView) findViewById(R.id.btn_nv_home);
		btnHome.setVisibility(View.GONE);

		//获取数据list
		mLvCategory = (ListView) findViewById(R.id.lv_trace_path);
		mLvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position p sends the p-th entry of getTracePathId() with the trace id, so the
				// adapter must list the paths in that same order.
				new traceDataTask().execute(trace.getId(),trace.getTracePathId()[position]);
			}
		});

		adapter = new TracePathAdapter(TracePathSelect.this, trace);
		mLvCategory.setAdapter(adapter);
	}

	@Override
	protected void refresh()
	{
		super.refresh();
	}

	@Override
	protected void doBack()
	{
		// Back rebuilds TraceApplyCenter instead of relying on the back stack, then closes this
		// screen.
		Intent intent = new Intent(this, TraceApplyCenter.class);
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
		if (SingleClickSync.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.footer_left_layout:
			case R.id.footer_left:
				doBack();
				break;
			case R.id.btn_nv_home:
				adapter.notifyDataSetChanged();
				doBack();
				break;
			default:
				break;
		}
	}

	/**
	 * 查询表单异步读取数据
	 */
	private class traceDataTask extends AsyncTask<String, Void, Trace>{

		@Override
		protected Trace doInBackground(String... params) {
			Trace instance = null;
			try {
				instance = HiTraceManagerWs.openCreateTraceForPhone(params[0], params[1]);
			} catch (OaSocketTimeoutException e) {
				// A timeout is reported through alertTimeout and returns null, which onPostExecute
				// turns into the failure view.
				alertTimeout(e);
			}
			return instance;
		}

		@Override
		protected void onPostExecute(Trace result) {
			super.onPostExecute(result);
			if (result == null) {
				setLoadFailView();
			}else {
				String url = result.getUrl();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				// The address is App.BASE_DOMAIN, a slash, then the relative url from the result,
				// so a url of "a/b" becomes BASE_DOMAIN + "/a/b".
				Uri content_url = Uri.parse(App.BASE_DOMAIN + "/" + result.getUrl());
				intent.setData(content_url);
				startActivity(intent);
			}
		}
	}

}
