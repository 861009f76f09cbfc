/*
 * Lists the current user's own trace applications page by page in a pull-to-refresh list and opens
 * the detail screen for a tapped row. init wires the header, builds the list with a footer loading
 * row and then requests page 1. Each fetch runs in a RefreshDataTask that calls the web service
 * with mPageNumber and then, on the main thread, recounts the pages, replaces or appends rows and
 * advances mPageNumber. Pull-to-refresh resets mPageNumber to 1, and scrolling to the end asks for
 * the next page until mPageNumber passes mDataPages.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Trace;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.PullToRefreshListView;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.TraceMyApplyItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class TraceMyApplyList extends BaseAct implements View.OnClickListener {
	
	// 绑定的数据集合
	private List<Trace> mInfos = new ArrayList<Trace>();
	
	// 分页数据
	private int mDataPages = 0;
	/**
	 * Page to request next, starting at 1; it advances only after a page arrives, so a failed
	 * fetch retries the same page.
	 */
	private int mPageNumber = 1;
	
	//当前分类
	private PullToRefreshListView mLvCategory;

	// 刷新数据异步任务
	private RefreshDataTask refreshTask;

	/**
	 * Footer row holding mLoadingPrg and mLoadingTip; after the last page the progress bar is
	 * taken out of it, leaving one child.
	 */
	private LinearLayout mLoadingLayout;

	// header刷新进度条
	private ProgressBar mLoadingPrg;
	// footer刷新提示文字
	private TextView mLoadingTip;

	private TraceMyApplyItemAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 调用父类的onCreate方法
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null || savedInstanceState.getString("quit") == null)
		{
			// 指定activity的布局
			setContentView(R.layout.trace_apply_my_list);
			// The layout and the first fetch are skipped when the restored state carries a "quit"
			// string.
			init();
		}
	}

	/**
	 * 初始化函数，在onCreate方法中调用
	 */
	private void init()
	{
		initLoadingView();
		initFooterView();
		// 头部
		oaBtn.setVisibility(View.GONE);
		TextView btnHome = (TextView) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(this);
		ImageView desktopImg = (ImageView) findViewById(R.id.desktop);
		desktopImg.setVisibility(View.VISIBLE);
		desktopImg.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		TextView tvFirstNavi = (TextView) findViewById(R.id.tv_navigation_second);
		tvFirstNavi.setText(R.string.my_apply);
		// initView must run before the first fetch, because it fills the static date words in
		// HiTraceManagerWs and creates the adapter that onPostExecute notifies.
		initView();
		// 获取数据
		retrieveInfos(1);
	}

	private void initView()
	{
		//初始化流程中使用的年月日文字
		HiTraceManagerWs.yearStr = this.getString(R.string.year);
		HiTraceManagerWs.monthStr = this.getString(R.string.month);
		HiTraceManagerWs.dayStr = this.getString(R.string.day);
		
		//获取数据list
        mLvCategory = (PullToRefreshListView) findViewById(R.id.lv_icc);
        mLoadingLayout = (LinearLayout) View.inflate(this, R.layout.list_footer_view, null);
        mLoadingLayout.setVisibility(View.GONE);
        mLoadingTip = (TextView) mLoadingLayout.findViewById(R.id.txt_footer_loading);
        mLoadingPrg = (ProgressBar) mLoadingLayout.findViewById(R.id.prg_footer_progress);
        mLvCategory.addFooterView(mLoadingLayout);
        mLvCategory.setClickable(false);
        adapter = new TraceMyApplyItemAdapter(this, mInfos);
        mLvCategory.setAdapter(adapter);
        setListViewItemClickListener(mLvCategory);
	}

    /**
     * ListView的item项点击事件监听器
     */
    private void setListViewItemClickListener(PullToRefreshListView mLvInfoCategory)
    {

        // 设置flv的onRefreshListener监听器
        mLvInfoCategory.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
				// Fewer than two children means a last page removed the progress bar, so it is put
				// back at index 0 before reloading from page 1.
				if (mLoadingLayout.getChildCount() < 2) {
					mLoadingLayout.addView(mLoadingPrg, 0);
					mLoadingTip.setText(R.string.loading);
				}
				mPageNumber = 1;
				retrieveInfos(1);
				mLoadingLayout.setVisibility(View.INVISIBLE);
            }
        });

        // 设置flv的onScrollListener监听器
        mLvInfoCategory.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // 上次保存的第一个可见记录和可见个数
            private int lastSavedFirst = -1;
            private int lastSavedVisible = -1;

            // 滑动的状态发生变化时的方法
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            // listview滑动的方法
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
				// Only acts when the list is longer than the screen and its last item is visible,
				// e.g. 22 items with 15 first and 7 visible gives 15 + 7 == 22.
				if (visibleItemCount < totalItemCount
						&& (firstVisibleItem + visibleItemCount) == totalItemCount) {
					// A higher first row with fewer visible rows only records the position; a load
					// fires once per new firstVisibleItem, so repeated callbacks at the same
					// bottom do not fetch twice.
					if (firstVisibleItem > lastSavedFirst
							&& visibleItemCount < lastSavedVisible) {
						// 如果向前滑动了就更新
						lastSavedFirst = firstVisibleItem;
						lastSavedVisible = visibleItemCount;
					} else if (firstVisibleItem != lastSavedFirst) {
						// 保存当前页的第一个记录和可见个数
						lastSavedFirst = firstVisibleItem;
						lastSavedVisible = visibleItemCount;
						// 如果数据超过了1页，且没有加载完毕的话，则继续加载下一页
						if (mDataPages != 1 && mPageNumber <= mDataPages) {
							// This value only positions the list after loading; the page itself
							// comes from mPageNumber.
							retrieveInfos(firstVisibleItem + visibleItemCount);
						}
					}
				}
            }
        });

		// 设置分类listview的子项点击监听器
		mLvInfoCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is not a data row, so rows map to mInfos at position - 1 (position 3
				// opens mInfos.get(2)); the checks keep the footer, at size + 1, and an empty list
				// from indexing out of range.
				if (position <= mInfos.size() && position != 0 && mInfos.size() != 0) {
					Trace info = mInfos.get(position-1);
					Bundle b = new Bundle ();  
			        b.putString("traceInstanceIndexId", info.getId());  
					Intent intent = new Intent(TraceMyApplyList.this, TraceView.class);
					intent.putExtra("bundle", b);
					startActivity(intent);
					finish();
				}
			}
		});
    }

	@Override
	protected void refresh()
	{
		super.refresh();
		retrieveInfos(1);
	}

	@Override
	protected void doBack()
	{
		// Back rebuilds the TraceShowList screen instead of relying on the back stack, then closes
		// this one.
		Intent intent = new Intent(this,TraceShowList.class);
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
				backHome();
				break;
			case R.id.desktop:
				backHome();
				break;
			default:
				break;
		}
	}

	/**
	 * 异步访问服务器,拿到分类集合数据
	 *
	 * @param location 定位坐标
	 */
	protected void retrieveInfos(int location)
	{
		refreshTask = new RefreshDataTask();
		// location travels as a string and is parsed back in doInBackground; it is not the page
		// number.
		refreshTask.execute(String.valueOf(location));
	}

	/**
	 * 获取数据异步任务类,用于获取我的申请列表数据
	 *
	 */
	private class RefreshDataTask extends
			AsyncTask<String, String, List<Trace>> {
		// 定位坐标
		private int location;

		@Override
		protected List<Trace> doInBackground(String... args) {

			location = Integer.valueOf(args[0]);
			List<Trace> result = null;
			try {
				// Runs off the main thread; a timeout is reported through alertTimeout and leaves
				// result null.
				result = HiTraceManagerWs.getTraceShowListByMyApply(mPageNumber);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Trace> result) {
			super.onPostExecute(result);
			// 计算分页数
			countPages();
			if (result == null) {
				setLoadFailView();
				SingleClickSync.clickUnlock(TraceMyApplyList.this);
			} else {
				// 如果是最后一页了，则不再显示加载条
				if (mPageNumber == mDataPages) {
					mLoadingLayout.removeView(mLoadingPrg);
					mLoadingTip.setText(String.format(getString(R.string.loading_completed), App.DATA_TOTAL_SIZE));
				}
				mRlLoading.setVisibility(View.GONE);

				// The first page (also after a pull to refresh) replaces the rows; later pages append.
				if (mPageNumber == 1) {
					mInfos.clear();
				}
				mInfos.addAll(result);
				adapter.notifyDataSetChanged();
				mLoadingLayout.setVisibility(View.VISIBLE);
				mLvCategory.onRefreshComplete(location);
				// 页码+1
				mPageNumber++;
				SingleClickSync.clickUnlock(TraceMyApplyList.this);
			}
		}

	}

	/**
	 * 计算分页数
	 */
	private void countPages() {
		// 如果数据总数小于等于一页显示数量，则总页数为1
		if (App.DATA_TOTAL_SIZE <= App.DATA_PAGE_SIZE) {
			mDataPages = 1;
		} else {
			// Ceiling division: 45 items at 20 per page gives 45 / 20 = 2 with remainder 5, so 3
			// pages, while 40 items give exactly 2.
			mDataPages = App.DATA_TOTAL_SIZE / App.DATA_PAGE_SIZE;
			// 如果不能整除则再加一页
			if ((App.DATA_TOTAL_SIZE % App.DATA_PAGE_SIZE) > 0) {
				mDataPages++;
			}
		}
	}
}
