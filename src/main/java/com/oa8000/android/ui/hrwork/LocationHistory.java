/*
 * Shows a paged history of attendance location records in a pull-to-refresh list. init adds a
 * loading footer and starts LocationHistoryUITask for page mPageNumber. Each parsed page appends
 * HrWorkPerson rows to the list shared with the adapter, stores the total page count in mDataPages
 * and advances mPageNumber. The scroll listener requests the next page when the bottom is reached,
 * and stops once mPageNumber passes mDataPages. Back opens LocationOverlay.
 */
package com.oa8000.android.ui.hrwork;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiHrWorkManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.HrWorkPerson;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.LocationHistoryAdapter;
import com.oa8000.android.util.PullToRefreshListView;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationHistory extends BaseAct implements View.OnClickListener {

	/**
	 * Owned here and shared with the adapter. Tasks only append to it, so notifyDataSetChanged
	 * must follow each page's additions.
	 */
	private List<HrWorkPerson> list;
	private LocationHistoryAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * The next page to request, starting at 1. It is advanced after a parsed response unless that
	 * response has type "0".
	 */
	private int mPageNumber = 1;
	/**
	 * The total page count from lastPageNum. It stays 0 until a response reports it, and it keeps
	 * its old value when the field is empty.
	 */
	private int mDataPages = 0;
	/**
	 * 加载数据视图
	 */
	private LinearLayout mLoadingLayout;
	/**
	 * 数据加载提示
	 */
	private TextView mLoadingTip;
	/**
	 * 数据加载进度条
	 */
	private ProgressBar mLoadingPrg;

	/**
	 * 重写onCreate方法
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null == savedInstanceState
				|| null == savedInstanceState.getString("quit")) {
			// 设置界面显示view
			setContentView(R.layout.location_history);
			init();
		}
	}
	/**
	 * 初始化
	 */
	private void init() {
		// 初始化底部视图
		initFooterView();
		// 监听
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		// 页面二级页面
		TextView textView = (TextView)findViewById(R.id.tv_navigation_second);
		textView.setText(R.string.work_history);
		ImageView deskTop = (ImageView) findViewById(R.id.desktop);
		deskTop.setVisibility(0);
		deskTop.setOnClickListener(this);
		// 返回第一页按钮设置
		TextView btnHome = (TextView) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(this);
		
		// 底部加载提示视图
		mLoadingLayout = (LinearLayout) View.inflate(this,
				R.layout.list_footer_view, null);
		mLoadingTip = (TextView) mLoadingLayout
				.findViewById(R.id.txt_footer_loading);
		mLoadingPrg = (ProgressBar) mLoadingLayout
				.findViewById(R.id.prg_footer_progress);
		listView = (PullToRefreshListView) this.findViewById(R.id.list_info_history);
		// 在底部添加加载提示视图
		listView.addFooterView(mLoadingLayout);
		// 先初始化时新建一个空的list集合
		list = new ArrayList<HrWorkPerson>();
		// 当list中所有项完全滑出时刷新数据
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Remembers the last bottom position handled, so repeated onScroll calls at the same
			// bottom do not start duplicate loads.
			private int lastSavedFirst = -1;
			private int lastSavedVisible = -1;

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Every item fits on screen, footer included, so there is no further position to
				// scroll to.
				if (visibleItemCount >= totalItemCount)
					return;
				else if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// At the bottom, with the first index moved up and fewer rows visible, the
					// position is only recorded and no load starts.
					if (firstVisibleItem > lastSavedFirst
							&& visibleItemCount < lastSavedVisible) {
						lastSavedFirst = firstVisibleItem;
						lastSavedVisible = visibleItemCount;
						return;
					}
					else {
						int preFirst = firstVisibleItem;
						// The same first index as last time means this bottom was already handled.
						if (preFirst == lastSavedFirst) {
							return;
						}
						else {
							lastSavedFirst = firstVisibleItem;
							lastSavedVisible = visibleItemCount;
						}
						//判断第一次加载和获取到所有数据不再刷新
						if (mPageNumber == 1) {
							// mPageNumber is still 1 only until the first page has been applied,
							// so the request started by init is not duplicated.
							return;
						} else if (mPageNumber <= mDataPages) {
							// Example: after page 1 loads, mPageNumber is 2. With mDataPages 3,
							// the next bottoms load pages 2 and 3. Then mPageNumber 4 exceeds 3
							// and loading stops.
							refreshDate();
						} else {
						return;
						}
					}
				}
			}
		});
		// 创建list适配器
		adapter = new LocationHistoryAdapter(this, list);
		// listView填充list适配器数据
		listView.setAdapter(adapter);
		// 调用方法，访问接口获取数据并刷新页面
		LocationHistoryUITask task = new LocationHistoryUITask();
		task.execute();
	}
	/**
	 * 刷新页面数据
	 */
	protected void refreshDate() {
		// Requests page mPageNumber as it stands when the task runs.
		LocationHistoryUITask task = new LocationHistoryUITask();
		task.execute();
	}
	/**
	 * 访问接口并刷新页面
	 * 
	 */
	private class LocationHistoryUITask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String workHistory = null;
			try {
				// The page goes as a decimal string, for example "2".
				workHistory = HiHrWorkManagerWs.getAttendanceHistoryList("" + mPageNumber);
				

			} catch (OaSocketTimeoutException exce1) {
				alertTimeout(exce1);
			}
			return workHistory;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result, including after a timeout, is treated as the end of data. The
			// progress bar is removed and the tip shows how many rows are loaded.
			if (null == result) {
				mLoadingLayout.removeView(mLoadingPrg);
				mLoadingTip.setText(String.format(
						getString(R.string.loading_completed), list.size()));
			} else {
				try {
					// 转为json格式
					JSONObject jo = new JSONObject(result);
					// 返回状态码
					String type = Util.getJasonValue(jo, "type", "0");
					// 返回值
					String message = Util.getJasonValue(jo, "info", "");
					// type "1" carries the page inside info as a JSON string, and type "0" carries
					// a message to show.
					if ("1".equals(type)) {
						JSONObject jo1 = new JSONObject(message);
						// 返回展现数据总页数
						String pageNum = Util.getJasonValue(jo1,
								"lastPageNum", "");
						if (!"".equals(pageNum)) {
							mDataPages = Integer.parseInt(pageNum);
						}
						String ary = Util.getJasonValue(jo1, "ary", "");
						// A missing ary yields "", and parsing it throws JSONException. The catch
						// below handles it, so no rows are added and the page does not advance.
						JSONArray ja = new JSONArray(ary);
						// 循环读取
						for (int i = 0; i < ja.length(); i++) {

							JSONObject jtemp = ja.getJSONObject(i);
							HrWorkPerson hp = new HrWorkPerson();
							hp.setLocationTime(Util.getJasonValue(jtemp, "time", ""));// 时间
							hp.setLocationOperation(Util.getJasonValue(jtemp,
									"operation", ""));// 操作
							hp.setLocationAddress(Util.getJasonValue(jtemp,
									"location", ""));// 地址
							hp.setUserName(Util.getJasonValue(jtemp,
									"userName", ""));// name
							list.add(hp);

						}
					} else if ("0".equals(type)) {
						if (!"".equals(message)) {
							CommToast.show(LocationHistory.this, message,
									4000);
						}
						// The page number and the adapter are left unchanged.
						return;
					}
					// 数据加载完毕 提醒用户
					if (mPageNumber == mDataPages) {
						// 数据加载完毕, 不再存在更多数据
						mLoadingLayout.removeView(mLoadingPrg);
						// Reached on the last page, for example mPageNumber 3 with mDataPages 3.
						// The tip reports the total rows loaded so far.
						mLoadingTip.setText(String.format(
								getString(R.string.loading_completed),
								list.size()));
					}
					// 当前页加一
					mPageNumber++;
					// Redraws once after the whole page is appended, then shows the footer.
					adapter.notifyDataSetChanged();
					mLoadingLayout.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					// Malformed JSON is only logged. Rows already added from this page stay in the
					// list, and mPageNumber is not advanced.
					e.printStackTrace();
				}
			}
		}

	}
	@Override
	protected void doBack() {
		 // Opens LocationOverlay and finishes this activity before the base doBack runs.
		 Intent intent = new Intent(LocationHistory.this,
		 LocationOverlay.class);
		 startActivity(intent);
		 this.finish();
		super.doBack();
	}

	@Override
	public void onBackPressed() {
		// Hardware back takes the same route as the footer back buttons.
		doBack();
	}

	@Override
	public void onClick(View v) {
		// 阻止连续操作
		if (!SingleClickSync.isFastDoubleClick()) {
			switch (v.getId()) {
			// 标题返回按钮和左侧返回按钮
			case R.id.footer_left_layout:
			case R.id.footer_left:
				LocationHistory.this.doBack();
				break;
			// 跳转到首页
			case R.id.btn_nv_home:
				backHome();
				break;
			// 桌面跳转
			case R.id.desktop:
				backHome();
				break;
			default:
				break;
			}
		}
	}
}
