/*
 * Shows the feedback entries of one task as a paged, pull-to-refresh list, with a footer button
 * that opens that task's change history. The task id comes from the intent. GetTaskFeedBack
 * fetches a page from TaskManagerWs, and onPostExecute adds it to listData, which the adapter
 * renders. MyScrollListener flags the bottom of the list and refreshData then requests the next
 * page, while pull-to-refresh reloads page 1 and replaces the rows. pageNum and mDataPages hold
 * the paging state, and mDataPages changes only through setlastPageNumber.
 */
package com.oa8000.android.ui.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.TaskManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.TaskFeedBackModuleVO;
import com.oa8000.android.util.PullToRefreshListViewForComm;
import com.oa8000.android.util.TaskFeedBackListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务反馈
 * 
 */
public class TaskFeedBackView extends View implements View.OnClickListener {

	/** Activity对象 */
	private TaskFeedBackActivity taskFeedBackActivity;

	/** Context对象 */
	private Context mContext;

	private TextView title;
	
	private PullToRefreshListViewForComm taskFeedBackListView;
	
	private List<TaskFeedBackModuleVO> listData;
	
	/**
	 * Holds the latest task; each load builds a new one, because an AsyncTask instance can run
	 * only once.
	 */
	private GetTaskFeedBack getTaskFeedBack;
	
	/**
	 * Last requested page, counted from 1; refreshData raises it before requesting.
	 */
	private int pageNum = 1;
	
	/**
	 * Total page count. While it is 1, MyScrollListener never sets lastRows, so paging stays off.
	 */
	private int mDataPages = 1;
	
	private LinearLayout mLoadingLayout;
	
	private TextView mLoadingTip;
	
	private ProgressBar mLoadingPrg;
	
	private String taskId;

	private TaskFeedBackListAdapter adapter;
	
	/**
	 * True from a pull until its result arrives; it makes onPostExecute replace listData rather
	 * than extend it.
	 */
	private boolean refreshing;
	
	/**
	 * 构造器
	 * @param context
	 */
	public TaskFeedBackView(Context context) {
		super(context);
		this.mContext = context;
	}
	
	/**
	 * 构造器
	 * @param context
	 * @param taskFeedBack
	 */
	public TaskFeedBackView(Context context, TaskFeedBackActivity taskFeedBack) {
		super(context);
		this.mContext = context;
		this.taskFeedBackActivity = taskFeedBack;
		init();
		initData();
	}
	
	private void init() {
		title = (TextView) taskFeedBackActivity.findViewById(R.id.tv_navigation_second);
		title.setText(R.string.check_feedback);
		ImageView desktop = (ImageView) taskFeedBackActivity.findViewById(R.id.desktop);
		desktop.setVisibility(View.VISIBLE);
		desktop.setOnClickListener(this);
		taskFeedBackActivity.initLoadingView();
		taskFeedBackActivity.initFooterView();
		taskFeedBackActivity.oaBtn.setVisibility(View.VISIBLE);
		taskFeedBackActivity.oaBtn.setOnClickListener(this);
		taskFeedBackActivity.oaBtn.setBackgroundDrawable(null);
		// The right footer button is reused, without a background, as a link labelled with the
		// change history text; onClick handles it under footer_right2.
		taskFeedBackActivity.oaBtn.setText(R.string.change_history);
		taskFeedBackActivity.oaLayout.setVisibility(View.VISIBLE);
		taskFeedBackActivity.oaLayout.setOnClickListener(this);
		taskFeedBackActivity.backBtn.setOnClickListener(this);
		taskFeedBackActivity.backLayout.setOnClickListener(this);
		
		taskFeedBackListView = (PullToRefreshListViewForComm) taskFeedBackActivity.findViewById(R.id.task_feedback_list);
		// Footer row whose spinner is shown while a next page loads and hidden again by
		// onPostExecute.
		mLoadingLayout=(LinearLayout) View.inflate(mContext, R.layout.list_footer_view, null);
		mLoadingTip=(TextView) mLoadingLayout.findViewById(R.id.txt_footer_loading);
		mLoadingPrg=(ProgressBar) mLoadingLayout.findViewById(R.id.prg_footer_progress);
		taskFeedBackListView.addFooterView(mLoadingLayout);
	}
	
	private void initData() {
		taskId = taskFeedBackActivity.getIntent().getStringExtra("taskId");
		listData = new ArrayList<TaskFeedBackModuleVO>();
		
		taskFeedBackListView.setOnScrollListener(new MyScrollListener());
		
		taskFeedBackListView.setOnRefreshListener(new PullToRefreshListViewForComm.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshing = true;
				getTaskFeedBack = new GetTaskFeedBack();
				getTaskFeedBack.execute("1");
			}
		});
		
		// The adapter is given listData, which is afterwards only changed in place, each change
		// followed by notifyDataSetChanged.
		adapter = new TaskFeedBackListAdapter(mContext, taskFeedBackActivity, listData);
		taskFeedBackListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		getTaskFeedBack = new GetTaskFeedBack();
		// The first load asks for pageNum, which is still 1 at this point.
		getTaskFeedBack.execute(pageNum+"");
	}
	
	/**
	 * Requests the next page only while pages remain. For example, with pageNum 1 and mDataPages
	 * 3, pages 2 and 3 load and then paging stops. pageNum is raised before the request returns and
	 * lowered again if it fails.
	 */
	private void refreshData() {
		if (pageNum < mDataPages || pageNum == 0) {
			pageNum ++;
			mLoadingLayout.setVisibility(View.VISIBLE);
			mLoadingPrg.setVisibility(View.VISIBLE);
			mLoadingTip.setVisibility(View.GONE);
			
			getTaskFeedBack = new GetTaskFeedBack();
			getTaskFeedBack.execute(pageNum + "");
		}
	}

	/**
	 * 返回
	 */
	public void doBack() {
		taskFeedBackActivity.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// back
		case R.id.footer_left_layout:
		case R.id.footer_left:
			doBack();
			break;
		case R.id.desktop:
			taskFeedBackActivity.executePublicBackHome();
			break;
		case R.id.footer_right2:
			//任务变更
			Intent intent = new Intent();
			intent.setClass(mContext, TaskChangeHistoryActivity.class);
			intent.putExtra("taskId", taskId);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 页码
	 * @param pageNum
	 */
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	
	/**
	 * 总页数
	 * @param lastPageNumber
	 */
	public void setlastPageNumber(int lastPageNumber) {
		this.mDataPages = lastPageNumber;
	}
	
	/**
	 * 获取反馈列表
	 */
	class GetTaskFeedBack extends AsyncTask <String, String, List<TaskFeedBackModuleVO>>{

		@Override
		protected List<TaskFeedBackModuleVO> doInBackground(String... params) {
			// The page number is passed to the web service as a string, exactly as it was given to
			// execute.
			String pageNum = params[0];
			List<TaskFeedBackModuleVO> taskFeedbackList = null;
			try {
				// On a socket timeout alertTimeout is called and null is returned.
				taskFeedbackList = TaskManagerWs.getTaskFeedbackList(taskId, pageNum, "", TaskFeedBackView.this);
			} catch (OaSocketTimeoutException e) {
				taskFeedBackActivity.alertTimeout(e);
			}
             return taskFeedbackList;	
		}

		@Override
		protected void onPostExecute(List<TaskFeedBackModuleVO> result) {
			super.onPostExecute(result);
			mLoadingPrg.setVisibility(View.GONE);
			taskFeedBackActivity.mRlLoading.setVisibility(View.GONE);
			// A null result, as returned after a timeout, leaves the list unchanged. A failed refresh
			// ends the pull; a failed next page lowers the page number so the next scroll asks again.
			if (result != null) {
				if(refreshing){
					listData.clear();
					pageNum = 1;
					refreshing = false;
				}
				// onRefreshComplete is called for next-page loads as well as for refreshes.
				taskFeedBackListView.onRefreshComplete();
				listData.addAll(result);
				adapter.notifyDataSetChanged();
			} else if (refreshing) {
				refreshing = false;
				taskFeedBackListView.onRefreshComplete();
			} else if (pageNum > 1) {
				pageNum--;
			}
		}
	}
	
	/**
	 * 处理滚动事件
	 *
	 */
	class MyScrollListener implements AbsListView.OnScrollListener{
		/**
		 * The last bottom position seen; a repeat with the same first row does not flag another
		 * load.
		 */
		private int lastSavedFirst = -1;
		private int lastSavedVisible = -1;
		private boolean lastRows = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当不滚动时
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// The load starts only once scrolling stops, so a fling past the bottom asks for
				// at most one page.
				if (lastRows) {
					// 滑动到底部
					refreshData();
					lastRows = false;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Only a list longer than the screen whose last row is visible counts. Example: total
			// 12, first 4, visible 8 is the bottom. On first sight both saved values are -1, so
			// the else branch records 4 and 8 and sets lastRows unless mDataPages is 1.
			if (visibleItemCount < totalItemCount) {
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					// If the first row moved on while fewer rows became visible, the position is
					// only recorded and no load is flagged.
					if (firstVisibleItem > lastSavedFirst && visibleItemCount < lastSavedVisible) {
						lastSavedFirst = firstVisibleItem;
						lastSavedVisible = visibleItemCount;
					} else {
						if (firstVisibleItem != lastSavedFirst) {
							lastSavedFirst = firstVisibleItem;
							lastSavedVisible = visibleItemCount;
							if (mDataPages != 1) {
								lastRows = true;
							}
						}
					}
				}
			}
		}
	};
}
