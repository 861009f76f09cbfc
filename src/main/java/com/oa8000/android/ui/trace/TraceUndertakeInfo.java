/*
 * Shows the handling history of one workflow instance. onCreate reads the instance id from the
 * launching intent, builds the screen and list adapter, then starts a ShortUITask that fetches a
 * TraceReadRecordModel through HiTraceManagerWs off the UI thread. When the task finishes, it
 * hides the loading view, fills the all-handlers text and passes the record list to the adapter,
 * then releases the SingleClickSync lock. Tapping the handlers text switches it between a single
 * 40dp line and the full wrapped text.
 */
package com.oa8000.android.ui.trace;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.model.TraceReadRecordModel;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.MenuListView;
import com.oa8000.android.util.PullToRefreshListView;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.TraceUndertakeInfoAdapter;
import com.oa8000.android.util.Util;

import java.util.List;

public class TraceUndertakeInfo extends BaseAct implements View.OnClickListener {
	/**
	 * 锁定对象
	 */
	public static Object mLock = new Object();

	/**
	 * 模块名称
	 */
	public static String MODULE_NAME;
	/**
	 * msg模块类型
	 */
	public static int MSG_MODULE_TYPE;

	// 菜单
	private MenuListView menu;

	private ListView traceUndertakeListView;

	private LinearLayout lay1;
	/**
	 * 刷新listView
	 */
	private PullToRefreshListView mLvInfoCategory1;

	private ProgressBar mLoadingPrg;
	private LinearLayout mLoadingLayout;
	private TextView mLoadingTip;

	/**
	 * Starts as an empty model so the adapter built in initInfoView has a non-null source before
	 * the first fetch returns.
	 */
	private TraceReadRecordModel mInfos = new TraceReadRecordModel();

	/**
	 * 1-based current page; onRestart resets it to 1 before refreshing.
	 */
	private int mPageNumber = 1;

	/**
	 * Stays 0 until countPages runs, so the last-page check in onPostExecute fails until then.
	 */
	private int mDataPages = 0;

	private ShortUITask msgShowTask;

	private String traceInstanceIndexId;

	private TraceUndertakeInfoAdapter undertakeInfoAdapter;

	private String peopleStr="";

	private TextView allUndertakePeople;

	//记录所有经办人的展示情况 默认为隐藏
	private boolean isShowAllContent=false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		// 当从桌面回来时
		if (savedInstanceState != null && savedInstanceState.getString("quit") != null) {
		} else {
			// 显示内容
			setContentView(R.layout.trace_show_undertakeinfo);
			initLoadingView();
			initFooterView();

			traceUndertakeListView = (ListView) findViewById(R.id.trace_undertake_show_list);
			//所有的经办人
			allUndertakePeople = (TextView) this.findViewById(R.id.all_undertake_people);
			allUndertakePeople.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOrHideContent();
				}
			});
			//获取传递过来的流程实例Id
			Bundle bundle = this.getIntent().getExtras();
			// The launching intent must carry extras with this key, because getExtras returns null
			// when there are none and this call would then throw.
			traceInstanceIndexId =bundle.getString("traceInstanceIndexId");

			TextView tvFirstNavi = (TextView) this.findViewById(R.id.tv_navigation_second);
			tvFirstNavi.setText(getResources().getString(R.string.trace_undertakeinfo));

			backLayout.setOnClickListener(this);
			backBtn.setOnClickListener(this);

			TextView btnHome = (TextView) this.findViewById(R.id.btn_nv_home);
			btnHome.setVisibility(View.GONE);
			ImageView desktopImg = (ImageView) this.findViewById(R.id.desktop);
			desktopImg.setVisibility(View.VISIBLE);
			desktopImg.setOnClickListener(this);

			// 不显示头部按钮
			oaLayout.setVisibility(View.GONE);
			oaBtn.setVisibility(View.GONE);
			footerRightImge.setVisibility(View.GONE);

			this.initInfoView(traceInstanceIndexId);
		}
	}

	/**
	 * 展示或隐藏所有的经办人
	 */
	private void showOrHideContent(){
		// Expanding gives the text wrap-content height over several lines; collapsing restores one
		// line at 40dp converted to pixels, and the flag records which state is showing.
		if(!isShowAllContent){
			LinearLayout.LayoutParams layoutParams =
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			allUndertakePeople.setLayoutParams(layoutParams);
			allUndertakePeople.setSingleLine(false);
			isShowAllContent=true;
		}else{
			LinearLayout.LayoutParams layoutParams =
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(this,40.0F));
			allUndertakePeople.setLayoutParams(layoutParams);
			allUndertakePeople.setSingleLine(true);
			isShowAllContent=false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Resetting the page before refresh makes a returning user start again from the first
		// page.
		mPageNumber = 1;
		this.refresh();
	}

	@Override
	protected void doBack() {
		finish();
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	@Override
	public void onClick(View v) {
		// Taps that SingleClickSync treats as a fast double click are ignored, so back or home
		// cannot fire twice.
		if (!SingleClickSync.isFastDoubleClick()) {

			switch (v.getId()) {
				case R.id.footer_left_layout:
				case R.id.footer_left:
					doBack();
					break;
				case R.id.desktop:
					this.backHome();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 初始化信息公告列表
	 *
	 * @param traceInstanceIndexId
	 *            流程实例Id
	 */
	private void initInfoView(String traceInstanceIndexId) {
		// The adapter is created once; later results reach it through setDatas, not by replacing
		// it.
		undertakeInfoAdapter = new TraceUndertakeInfoAdapter(TraceUndertakeInfo.this, mInfos);
		traceUndertakeListView.setAdapter(undertakeInfoAdapter);
		retrieveInfos(traceInstanceIndexId);
	}


	/**
	 * 获取信息列表内容
	 */
	protected void retrieveInfos(String traceInstanceIndexId) {
		msgShowTask = new ShortUITask();
		msgShowTask.execute(traceInstanceIndexId);
	}

	/**
	 * 分页计算
	 */
	private void countPages() {
		// Rounds up, e.g. total 45 and page size 20 gives 45/20 = 2, and the remainder 5 makes it
		// 3; a total of 0 or any total up to one page gives 1.
		if (App.DATA_TOTAL_SIZE <= App.DATA_PAGE_SIZE) {
			mDataPages = 1;
		} else {
			mDataPages = App.DATA_TOTAL_SIZE / App.DATA_PAGE_SIZE;
			if (App.DATA_TOTAL_SIZE % App.DATA_PAGE_SIZE > 0) {
				++mDataPages;
			}
		}
	}

	/**
	 * Serves a fixed list of views to a ViewPager. instantiateItem adds the view itself and
	 * returns it as the page key, which is why isViewFromObject compares by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * 短数据获取
	 *
	 */
	private class ShortUITask extends AsyncTask<String, String, TraceReadRecordModel> {

		private String traceInstanceIndexId;

		@Override
		protected TraceReadRecordModel doInBackground(String... params) {
			this.traceInstanceIndexId =params[0];
			// A null return is handled in onPostExecute as a load failure.
			return HiTraceManagerWs.getHandleHistoryShow(traceInstanceIndexId,"");
		}

		@Override
		protected void onPostExecute(TraceReadRecordModel result) {

			super.onPostExecute(result);

			if (result == null) {
				setLoadFailView();
				SingleClickSync.clickUnlock(TraceUndertakeInfo.this);
			} else {

				// 如果进入最后一页部显示完载提示"
				if (mPageNumber == mDataPages) {
					// Reached only when mPageNumber equals mDataPages, e.g. both 1 after
					// countPages ran on a total of one page or less. The spinner is removed and
					// the tip shows the total count.
					mLoadingLayout.removeView(mLoadingPrg);
					mLoadingTip.setText(String.format(getString(R.string.loading_completed), App.DATA_TOTAL_SIZE));
				}

				mRlLoading.setVisibility(View.GONE);

				// The adapter still holds the earlier model, so the new rows must be pushed to it
				// explicitly below.
				mInfos = result;

				peopleStr = mInfos.getAllUnderTakePerson();
				allUndertakePeople.setText(peopleStr);

				if (mInfos.getRecordList() == null || mInfos.getRecordList().size() == 0) {
				} else {
					// When the record list is null or empty, the adapter keeps whatever rows it
					// already shows.
					undertakeInfoAdapter.setDatas(mInfos.getRecordList());
					undertakeInfoAdapter.notifyDataSetChanged();
				}

				// Unlocking happens in both branches, so clicks work again whether or not the
				// fetch succeeded.
				SingleClickSync.clickUnlock(TraceUndertakeInfo.this);
			}
		}
	}
}
