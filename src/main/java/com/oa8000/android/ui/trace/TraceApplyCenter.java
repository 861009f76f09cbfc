/*
 * Lists trace templates grouped by category and opens the one the user taps. onCreate starts
 * RefreshDataTask, which fetches the templates, replaces mTrace and rebuilds the layout through
 * drawView; refresh repeats this. Tapping a template runs traceDataTask. That task opens the
 * returned trace's URL in a viewer when it has no path id, and otherwise hands the trace to
 * TracePathSelect. fromWhere decides whether back goes to Main or to TraceShowList.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Trace;
import com.oa8000.android.model.TraceTemplate;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.Main;
import com.oa8000.android.util.SingleClickSync;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程申请中心
 */
public class TraceApplyCenter extends BaseAct implements View.OnClickListener {
	public static final int FROM_MAIN = 1;// 表示从首页跳入此页面
	/**
	 * Also the default when the launching intent has no fromWhere extra.
	 */
	public static final int FROM_TRACE_SHOW_LIST = -999;// 表示从流程列表中跳入此页面
	private int fromWhere;
	/**
	 * Public static list, cleared and refilled by each successful refresh.
	 */
	public static List<TraceTemplate> mTrace;// 申请流程中心列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.trace_apply);
			fromWhere = this.getIntent().getIntExtra("fromWhere", FROM_TRACE_SHOW_LIST);
			// onPostExecute runs on the UI thread after onCreate returns, so the mTrace list
			// created in init exists by the time the task uses it.
			new RefreshDataTask().execute();
			init();
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		initLoadingView();
		initFooterView();
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_navigation_second)).setText(R.string.approve_apply);
		TextView btnHome = (TextView) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(this);

		ImageView desktopImg = (ImageView) findViewById(R.id.desktop);
		desktopImg.setVisibility(View.VISIBLE);
		desktopImg.setOnClickListener(this);
		mTrace = new ArrayList<TraceTemplate>();
	}

	/**
	 * 动态加载控件
	 */
	private void drawView() {
		// A new category block starts whenever the category name differs from the previous
		// template's, so grouping relies on the server order; categories A, A, B, A give three
		// blocks.
		String categoryName = "";
		int count = mTrace.size();

		LinearLayout templates = (LinearLayout) findViewById(R.id.lv_trace_app);

		LinearLayout category = null, categoryItem = null;

		for (int i = 0; i < count; i++) {
			final TraceTemplate tt = mTrace.get(i);

			if ("".equals(categoryName) || categoryName.equals(tt.getCategoryName()) == false) {
				categoryName = tt.getCategoryName();
				category = (LinearLayout) View.inflate(this, R.layout.trace_apply_category, null);
				categoryItem = (LinearLayout) category.findViewById(R.id.template_layout);
				TextView title = (TextView) category.findViewById(R.id.trace_app_category_title);
				title.setText(categoryName);
				templates.addView(category);
			}

			LinearLayout template = (LinearLayout) View.inflate(this, R.layout.trace_apply_item, null);
			TextView title = (TextView) template.findViewById(R.id.tv_trace_app_title);
			title.setText(tt.getTemplateName());
			title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the template id is read by the task.
					new traceDataTask().execute(tt.getTemplateId(), "");
				}
			});
			if (category != null) {
				categoryItem.addView(template);
			}
		}
	}

	@Override
	protected void refresh() {
		super.refresh();
		// Reloads the templates; onPostExecute clears the old views first.
		new RefreshDataTask().execute();
	}

	@Override
	protected void doBack() {
		// 如果是从home列表跳转的,则直接返回到主界面
		if (fromWhere == FROM_MAIN) {
			Intent intent = new Intent();
			intent.setClass(this, Main.class);
			startActivity(intent);
			finish();
			// 否则返回TraceShowList
		} else {
			Intent intent = new Intent(this, TraceShowList.class);
			startActivity(intent);
			finish();
		}
		// Base back handling runs after this screen has finished.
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

			case R.id.btn_nv_home:
				backHome();
				break;

			case R.id.desktop:
				backHome();
				break;
			}
		}

	}

	/**
	 * 获取流程列表
	 * 
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, List<TraceTemplate>> {

		protected List<TraceTemplate> doInBackground(Void... params) {
			List<TraceTemplate> traceTemplateList = null;
			try {
				traceTemplateList = HiTraceManagerWs.getTraceTemplateList();
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return traceTemplateList;
		}

		protected void onPostExecute(List<TraceTemplate> result) {
			super.onPostExecute(result);

			// A null result, from a failed fetch or a timeout, shows the load-fail view. Otherwise
			// the list and views are cleared before refilling, so a refresh does not duplicate
			// entries.
			if (result == null) {
				setLoadFailView();
			} else {
				mRlLoading.setVisibility(View.GONE);
				mTrace.clear();
				((LinearLayout) findViewById(R.id.lv_trace_app)).removeAllViews();
				mTrace.addAll(result);
				drawView();
			}
		}

	}

	private class traceDataTask extends AsyncTask<String, Void, Trace> {

		protected Trace doInBackground(String... params) {
			Trace trace = null;
			try {
				trace = HiTraceManagerWs.openCreateTraceForPhone(params[0], "");
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return trace;
		}

		protected void onPostExecute(Trace result) {
			super.onPostExecute(result);
			if (result == null) {
				setLoadFailView();
			} else {
				mRlLoading.setVisibility(View.GONE);
				// With no path id, the URL is joined to App.BASE_DOMAIN with "/" and opened
				// through ACTION_VIEW. Otherwise the Trace is passed as the serializable "traceV"
				// extra to TracePathSelect.
				if (result.getTracePathId() == null) {
					String traceUrl = result.getUrl();
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(App.BASE_DOMAIN + "/" + traceUrl);// URL
					intent.setData(content_url);
					startActivity(intent);
				} else {
					Intent intent = new Intent(TraceApplyCenter.this, TracePathSelect.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("traceV", result);
					intent.putExtras(bundle);
					startActivity(intent);
					// Only the TracePathSelect branch closes this screen; after the external
					// viewer it stays open.
					finish(); 
				}
				
			}
		}

	}

}
