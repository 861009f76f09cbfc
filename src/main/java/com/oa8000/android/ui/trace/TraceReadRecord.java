/*
 * Shows who has read one trace instance. onCreate takes the instance id from the
 * "traceInstanceIndexId" extra, sets up the header and footer, binds a TraceReadRecordAdapter to
 * the list and starts a ShortUITask. The task fetches the read history off the main thread. Back
 * on the main thread it stores the returned model and pushes its record list into the adapter, or
 * shows the failure view if nothing came back. onRestart resets mPageNumber to 1 and calls
 * refresh. The file also holds a ViewPager adapter over a fixed list of views and the same
 * page-count arithmetic as TraceMyApplyList.
 */
package com.oa8000.android.ui.trace;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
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

import java.util.List;

/**
 * 流程阅读记录画面
 *
 */
public class TraceReadRecord extends BaseAct implements View.OnClickListener
{
	// 同步锁
	public static Object mLock = new Object();
	public static String MODULE_NAME;
	public static int MSG_MODULE_TYPE;

	//父菜单的view区域
	private LinearLayout lay1;
	// 菜单扩展区域
	private MenuListView menu;
	//流程阅读记录参数
	private String traceInstanceIndexId;
	// 流程阅读记录Adapter
	private TraceReadRecordAdapter undertakeInfoAdapter;
	// 流程阅读记录数据模型
	private TraceReadRecordModel mInfos = new TraceReadRecordModel();
	//流程阅读记录列表
	private ListView traceUndertakeListView;
	//流程阅读记录title
	private TextView allUndertakePeople;
	//改变查询范围
	private boolean isShowAllContent;
	// header刷新进度条
	private ProgressBar mLoadingPrg;
	// footer刷新提示文字
	private TextView mLoadingTip;
	private LinearLayout mLoadingLayout;
	// 分页数据
	private int mPageNumber = 1;
	/**
	 * Page total compared with mPageNumber to decide whether the footer shows the loaded-all
	 * message; it changes only in countPages.
	 */
	private int mDataPages = 0;

	// 阅读记录加载异步任务
	private ShortUITask msgShowTask;


	/**
	 * 画面初始化
	 *
	 * @param savedInstanceState
	 *            保存当前信息
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 调用父类的onCreate方法
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
			// 指定activity的布局
			setContentView(R.layout.trace_show_readrecord);

			//界面加载提示
			initLoadingView();
			// 设置header区域
			initFooterView();
			//初始化
			traceUndertakeListView = (ListView) findViewById(R.id.trace_undertake_show_list);
			//获取传递的消息
			Bundle bundle = getIntent().getExtras();
			// getExtras is used without a null check, so the starting intent must carry extras
			// holding this id.
			traceInstanceIndexId = bundle.getString("traceInstanceIndexId");
			//获取标题
			TextView tvFirstNavi = (TextView) findViewById(R.id.tv_navigation_second);
			tvFirstNavi.setText(getResources().getString(R.string.trace_readrecord));
			backLayout.setOnClickListener(this);
			backBtn.setOnClickListener(this);
			//没有home键
			TextView btnHome = (TextView) findViewById(R.id.btn_nv_home);
			btnHome.setVisibility(View.GONE);
			//桌面选择按钮
			ImageView desktopImg = (ImageView) findViewById(R.id.desktop);
			desktopImg.setVisibility(View.VISIBLE);
			desktopImg.setOnClickListener(this);
			//屏蔽带OA图标
			oaLayout.setVisibility(View.GONE);
			oaBtn.setVisibility(View.GONE);
			footerRightImge.setVisibility(View.GONE);

			// The adapter is created and bound before the first fetch, so onPostExecute always has
			// it to update.
			initInfoView(traceInstanceIndexId);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// 上次保存值归零从新加载
		mPageNumber = 1;
		// mPageNumber is reset before refresh so that paging starts again from the first page.
		refresh();
	}

	/**
	 * 返回
	 */
	@Override
	protected void doBack()
	{
		finish();
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * 单击事件处理函数
	 *
	 * @param v
	 *            被点击的对象
	 */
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
			case R.id.desktop:
				backHome();
				break;
		default:
			break;
		}
	}
	

	/**
	 * 视图层的组件初始化
	 */
	private void initInfoView(String traceInstanceIndexId) {
		// 获取ListView
		undertakeInfoAdapter = new TraceReadRecordAdapter(this, mInfos);
		traceUndertakeListView.setAdapter(undertakeInfoAdapter);
		retrieveInfos(traceInstanceIndexId);
	}

	/**
	 * 异步访问服务器,拿到流程阅读记录数据
	 *
	 * @param traceInstanceIndexId 流程实例ID
	 */
	protected void retrieveInfos(String traceInstanceIndexId) {
		msgShowTask = new ShortUITask();
		msgShowTask.execute(traceInstanceIndexId);
	}

	/**
	 * 获取流程阅读记录异步任务类(子类),用于获取流程阅读记录数据
	 *
	 */
	private class ShortUITask extends AsyncTask<String, String, TraceReadRecordModel> {
		private String traceInstanceIndexId;

		@Override
		protected TraceReadRecordModel doInBackground(String... params) {
			traceInstanceIndexId = params[0];
			TraceReadRecordModel result = null;
			// Called on a background thread with the instance id and an empty second argument.
			result = HiTraceManagerWs.getReadHistoryShow(traceInstanceIndexId,"");
			return result;
		}

		@Override
        protected void onPostExecute(TraceReadRecordModel result) {
            super.onPostExecute(result);
            // 获取失败处理
			if (result == null) {
				setLoadFailView();
				SingleClickSync.clickUnlock(TraceReadRecord.this);
			} else {
				// 如果是最后一页了，则不再显示加载条
				if (mPageNumber == mDataPages) {
					mLoadingLayout.removeView(mLoadingPrg);
					mLoadingTip.setText(String.format(getString(R.string.loading_completed), App.DATA_TOTAL_SIZE));
				}
				mRlLoading.setVisibility(View.GONE);
				// 获取返回信息
				mInfos = result;
				
				if(mInfos.getRecordList()!=null&&mInfos.getRecordList().size()!=0){
					undertakeInfoAdapter.setDatas(mInfos.getRecordList());
					undertakeInfoAdapter.notifyDataSetChanged();
				}
				
				// The click lock is released on success and failure alike, so later taps get
				// through.
				SingleClickSync.clickUnlock(TraceReadRecord.this);
			}
        }
    }

	/**
	 * ViewPagerAdapter
	 *
	 *
	 */
	public class MyPagerAdapter extends PagerAdapter
	{

		// 用来存储view
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews)
		{
			this.mListViews = mListViews;
		}

		/**
		 * item数量
		 */
		@Override
		public int getCount()
		{
			return mListViews.size();
		}

		/**
		 * 可以理解为删除
		 *
		 * @param container
		 *            容器->ViewPager
		 * @param position
		 *            当前显示页
		 * @param object
		 *            当前显示页view
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{

			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container)
		{
		}

		/**
		 * 创建view. 可以理解为初始化一个view，或者说创建一个View
		 *
		 * @param container
		 *            容器->ViewPager
		 * @param position
		 *            当前显示页
		 */
		@Override
		public Object instantiateItem(View container, int position)
		{

			((ViewPager) container).addView(mListViews.get(position), 0);
			// The page view itself is the key handed to ViewPager, which is why isViewFromObject
			// can match by identity.
			return mListViews.get(position);
		}

		/**
		 * 判断view和对象是不是同一个
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			// No pager state is saved, so restoreState has nothing to read back.
			return null;
		}

		@Override
		public void startUpdate(View container)
		{

		}

	}
	
	/**
	 * 计算分页数
	 */
	private void countPages() {
		// 如果数据总数小于等于一页显示数量，则总页数为1
		if (App.DATA_TOTAL_SIZE <= App.DATA_PAGE_SIZE) {
			// At most one page of data, including a total of 0, counts as one page.
			mDataPages = 1;
		} else {
			// Ceiling division: 45 items at 20 per page gives 2 full pages plus a remainder of 5,
			// so 3 pages.
			mDataPages = App.DATA_TOTAL_SIZE / App.DATA_PAGE_SIZE;
			// 如果不能整除则再加一页
			if ((App.DATA_TOTAL_SIZE % App.DATA_PAGE_SIZE) > 0) {
				mDataPages++;
			}
		}
	}

}
