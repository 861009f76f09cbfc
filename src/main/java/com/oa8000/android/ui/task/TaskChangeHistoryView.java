/*
 * Shows one task's change history as a paged, pull-to-refresh list. The task id comes from the
 * intent. Each GetTaskChangeHistory run fetches a page from TaskManagerWs, and onPostExecute adds
 * it to listData, which the adapter renders. Pull-to-refresh reloads page 1 and replaces the rows,
 * while the scroll listener calls refreshData for the next page once the list settles at its
 * bottom. pageNum and mDataPages hold the paging state, and mDataPages changes only through
 * setlastPageNumber.
 */
package com.oa8000.android.ui.task;

import android.content.Context;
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
import com.oa8000.android.model.TaskHistoryModuleVO;
import com.oa8000.android.util.PullToRefreshListViewForComm;
import com.oa8000.android.util.TaskHistoryListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务变更历史
 * 
 */
public class TaskChangeHistoryView extends View implements View.OnClickListener {

	/** Activity对象 */
	private TaskChangeHistoryActivity taskHistoryActivity;

	/** Context对象 */
	private Context mContext;

	private TextView title;
	
	private PullToRefreshListViewForComm taskHistoryListView;
	
	private TaskHistoryListAdapter taskHistoryAdapter;
	
	private List<TaskHistoryModuleVO> listData;
	
	private String taskId;

	/**
	 * Last page requested, counted from 1. It is raised before a next-page request and lowered
	 * again if that request returns null.
	 */
	private int pageNum = 1;
	
	/**
	 * Total page count; while it stays 1, the scroll listener never flags the bottom.
	 */
	private int mDataPages = 1;
	
	private LinearLayout mLoadingLayout;
	
	private TextView mLoadingTip;
	
	private ProgressBar mLoadingPrg;
	
	/**
	 * Each load builds a new task, since an AsyncTask instance can run only once.
	 */
	private GetTaskChangeHistory getTaskChangeHistory;
	
	/**
	 * True from a pull until its result arrives; it makes onPostExecute replace listData rather
	 * than extend it.
	 */
	private boolean refreshing;
	
	/**
	 * @param context
	 */
	public TaskChangeHistoryView(Context context) {
		super(context);
		this.mContext = context;
	}
	
	/**
	 * 任务变更历史
	 * @param context
	 * @param taskHistoryActivity
	 */
	public TaskChangeHistoryView(Context context, TaskChangeHistoryActivity taskHistoryActivity) {
		super(context);
		this.mContext = context;
		this.taskHistoryActivity = taskHistoryActivity;
		init();
		initData();
	}
	
	private void init() {
		title = (TextView) taskHistoryActivity.findViewById(R.id.tv_navigation_second);
		title.setText(R.string.change_history);
		ImageView desktop = (ImageView) taskHistoryActivity.findViewById(R.id.desktop);
		desktop.setVisibility(View.VISIBLE);
		desktop.setOnClickListener(this);
		taskHistoryActivity.initLoadingView();
		taskHistoryActivity.initFooterView();
		taskHistoryActivity.backBtn.setOnClickListener(this);
		taskHistoryActivity.backLayout.setOnClickListener(this);
		taskHistoryListView = (PullToRefreshListViewForComm) taskHistoryActivity.findViewById(R.id.task_history_list);
		mLoadingLayout=(LinearLayout) View.inflate(mContext, R.layout.list_footer_view, null);
		mLoadingTip=(TextView) mLoadingLayout.findViewById(R.id.txt_footer_loading);
		mLoadingPrg=(ProgressBar) mLoadingLayout.findViewById(R.id.prg_footer_progress);
		taskHistoryListView.addFooterView(mLoadingLayout);
	}
	
	private void initData() {
		taskId = taskHistoryActivity.getIntent().getStringExtra("taskId");
		
		taskHistoryListView.setOnRefreshListener(new PullToRefreshListViewForComm.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshing=true;
				getTaskChangeHistory = new GetTaskChangeHistory();
				getTaskChangeHistory.execute("1");
			}
		});
		
		taskHistoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastSavedFirst = -1;
			private int lastSavedVisible = -1;
			private boolean lastRows = false;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Loading waits until scrolling stops, so one fling to the bottom asks for at
					// most one page.
					if (lastRows) {
						// 滑动到底部
						refreshData();
						lastRows = false;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: total 12, first 4, visible 8 is the bottom. On first sight
				// lastSavedFirst and lastSavedVisible are -1, so the else branch records 4 and 8
				// and sets lastRows unless mDataPages is 1. A repeat with first 4 changes nothing.
				if (visibleItemCount < totalItemCount) {
					if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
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
		});
		
		// listData goes to the adapter and is afterwards only changed in place, each change
		// followed by notifyDataSetChanged.
		listData = new ArrayList<TaskHistoryModuleVO>();
		taskHistoryAdapter = new TaskHistoryListAdapter(taskHistoryActivity, this, listData);
		taskHistoryListView.setAdapter(taskHistoryAdapter);
		
		getTaskChangeHistory = new GetTaskChangeHistory();
		getTaskChangeHistory.execute("1");
	}
	
	private void refreshData() {
		// Example: with pageNum 2 and mDataPages 3, page 3 is requested; at pageNum 3 nothing
		// happens.
		if (pageNum < mDataPages || pageNum == 0) {
			pageNum ++;
			mLoadingLayout.setVisibility(View.VISIBLE);
			mLoadingPrg.setVisibility(View.VISIBLE);
			mLoadingTip.setVisibility(View.GONE);
			
			getTaskChangeHistory = new GetTaskChangeHistory();
			getTaskChangeHistory.execute(pageNum + "");
		}
	}

	/**
	 * 返回
	 */
	public void doBack() {
		taskHistoryActivity.finish();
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
			taskHistoryActivity.executePublicBackHome();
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
	 * 获取任务变更历史
	 */
	class GetTaskChangeHistory extends AsyncTask <String, String, List<TaskHistoryModuleVO>>{

		@Override
		protected List<TaskHistoryModuleVO> doInBackground(String... params) {
			String pageNum = params[0];
			List<TaskHistoryModuleVO> taskChangeList = null;
			try {
				// On a socket timeout alertTimeout is called and null is returned, which
				// onPostExecute treats as a failed load.
				taskChangeList = TaskManagerWs.getTaskChangeList(taskId, pageNum, "", TaskChangeHistoryView.this);
			} catch (OaSocketTimeoutException e) {
				taskHistoryActivity.alertTimeout(e);
			}
            return taskChangeList;	
		}
		
		@Override
		protected void onPostExecute(List<TaskHistoryModuleVO> result) {
			super.onPostExecute(result);
			mLoadingPrg.setVisibility(View.GONE);
			taskHistoryActivity.mRlLoading.setVisibility(View.GONE);
			if (result != null) {
				if (result != null) {
					if (refreshing) {
						listData.clear();
						pageNum = 1;
						refreshing = false;
					}
					// A page can begin with the same date-time group the previous page ended with.
					// Example: the list ends with a group at T holding 3 entries and the page
					// starts with a group at T holding 2. The old group then holds 5, the new one
					// is removed from result, and clearMap gets the old group's position.
					if (listData.size() > 0) {
						int position = listData.size() - 1;
						TaskHistoryModuleVO taskHistory = listData.get(position);
						String time = taskHistory.getDateTime();
						TaskHistoryModuleVO taskHistoryNew = result.get(0);
						String newTime = taskHistoryNew.getDateTime();
						if(time.equals(newTime)) {
							taskHistory.getList().addAll(taskHistoryNew.getList());
							result.remove(0);
							taskHistoryAdapter.clearMap(position);
						}
					}
					listData.addAll(result);
				}
				taskHistoryListView.onRefreshComplete();
				taskHistoryAdapter.notifyDataSetChanged();
			} else if (refreshing) {
				refreshing = false;
				taskHistoryListView.onRefreshComplete();
			} else if (pageNum > 1) {
				pageNum--;
			}
		}
	}

	
}
