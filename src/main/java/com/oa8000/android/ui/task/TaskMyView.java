/*
 * Shows the user's task list inside TaskListActivity's layout, with pull-to-refresh, page-by-page
 * loading when a scroll stops at the bottom, a five-position status filter, a footer menu that
 * switches among four task categories, and drill-down into subtasks. Every load runs through
 * GetTaskList, which reads parentId, checkFlg, status and a page number on a background thread and
 * appends the result to listData, the list the adapter displays. To start a list afresh, callers
 * clear listData, set pageNum to 0 and call refreshData, which moves pageNum to 1. Later pages
 * advance pageNum while it stays below mDataPages.
 */
package com.oa8000.android.ui.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.TaskManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.CustomMenuItem;
import com.oa8000.android.model.SelectTitleModuleVO;
import com.oa8000.android.model.TaskListModuleVO;
import com.oa8000.android.ui.common.MenuListView;
import com.oa8000.android.util.PullToRefreshListViewForComm;
import com.oa8000.android.util.SelectTitleTextView;
import com.oa8000.android.util.SelectTitleView;
import com.oa8000.android.util.TaskListAdapter;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 任务功能  我的任务view
 */
public class TaskMyView extends View implements View.OnClickListener, SelectTitleView.SelectTitleInterface{

	private Context mContext;
	
	// 主Activity
	private TaskListActivity taskListActivity;
	
	// 设置底部栏的menu
	private MenuListView menu;
	// 顶部标题
	private TextView title;
	private PullToRefreshListViewForComm taskListView;// 任务列表listView
	private TaskListAdapter taskListAdapter;
	private List<TaskListModuleVO> listData;			// 调用的接口回来的各个任务的数据
	private LinearLayout mLoadingLayout;
	private TextView mLoadingTip;
	private ProgressBar mLoadingPrg;
	/** 标识是否已经刷新 */
	private boolean refreshing;
	// 从底部菜单得到的标识
	private int checkFlg = 0;
	// 分页相关标识，标记当前页
	private int pageNum = 1;
	// 服务端返回的 总页数
	private int mDataPages = 1;
	/**
	 * Empty means the top-level list; otherwise it is the id of the task whose subtasks are
	 * listed. Earlier values wait in parentStack, so going back restores them in reverse order of
	 * entry.
	 */
	private String parentId = "";
	private GetTaskList getTaskList;
	/**
	 * 标识任务状态
	 * 9 : 全部    0 : 待接收  1 : 进行中  3 : 已完成  4 : 已终止
	 */
	private String status = "0";
	
	public MyHandler myHandler;
	
	// 查询状态的视图
	private SelectTitleView selectTitleView;
	
	private int selectPosition = 2;
	
	// 判断是否有新建任务的权限
	private boolean createFlg = true;
	
	private Stack<String> parentStack;
	
	
	public TaskMyView(Context context){
		super(context);
		mContext = context;
	}
	
	/**
	 * Only this constructor builds the screen: init and initData look up widgets in the activity's
	 * layout and start the first load, while the one-argument constructor only stores the context.
	 */
	public TaskMyView(Context context, TaskListActivity activity) {
		super(context);
		mContext = context;
		taskListActivity = activity;

		init();
		initData();
	}
	
	/**
	 * 初始化主页面
	 */
	private void init(){
		title = (TextView) taskListActivity.findViewById(R.id.tv_navigation_second);
		title.setText(R.string.my_task);

		ImageView desktop = (ImageView) taskListActivity.findViewById(R.id.desktop);
		desktop.setVisibility(View.VISIBLE);
		desktop.setOnClickListener(this);
		
		taskListActivity.initLoadingView();
		taskListActivity.initFooterView();
		taskListActivity.oaBtn.setVisibility(View.VISIBLE);
		taskListActivity.oaBtn.setOnClickListener(this);
		taskListActivity.footerRightImge.setVisibility(View.VISIBLE);
		
		// 返回按钮
		taskListActivity.backBtn.setOnClickListener(this);
		taskListActivity.backLayout.setOnClickListener(this);
	}
	
	private void initData(){
		// 初始化ListView内容
		taskListView = (PullToRefreshListViewForComm) taskListActivity.findViewById(R.id.list_task_view);
		mLoadingLayout = (LinearLayout) View.inflate(mContext, R.layout.list_footer_view, null);
		mLoadingTip = (TextView)mLoadingLayout.findViewById(R.id.txt_footer_loading);
		mLoadingPrg = (ProgressBar)mLoadingLayout.findViewById(R.id.prg_footer_progress);

		taskListView.addFooterView(mLoadingLayout);

		// Pull-to-refresh asks for page 1 without changing pageNum; the refreshing flag makes
		// onPostExecute drop the old rows and set pageNum to 1, and it ignores further pulls until
		// that load ends.
		taskListView.setOnRefreshListener(new PullToRefreshListViewForComm.OnRefreshListener() {
			public void onRefresh() {
				System.out.println("进入刷新了吗？。。。");
				if(!refreshing){
					refreshing = true;
					getTaskList = new GetTaskList();
					getTaskList.execute("1");
				}
			}
		});
		
		taskListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			int lastSavedFirst = -1;
			int lastSavedVisible = -1;
			boolean lastRows = false;
			
			@Override
			public void onScrollStateChanged(AbsListView scrollView, int scrollState) {

				// Loading waits until scrolling stops, so one fling that reaches the bottom
				// produces one refreshData call; lastRows is then cleared, so the next load needs
				// another trip to the bottom.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
					//lastRows 标示是否滑动到底部  
					if(lastRows){  
						refreshData();
						lastRows = false;
					}  
				}
			}

			// Acts only when the rows overflow the screen and the last one is visible; it never
			// loads by itself, it only sets lastRows for onScrollStateChanged.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//totalItemCount 是当前界面所有item的总数，visibleItemCount是当前界面显示的item数量，firstVisibleItem是在当前界面第一显示的item位置  
				if (visibleItemCount < totalItemCount && (firstVisibleItem + visibleItemCount) == totalItemCount) { 
					
					// A higher first position with fewer visible rows than last time is treated as
					// overscroll bounce and only recorded, so it does not arm a load.
					if((firstVisibleItem > lastSavedFirst &&  visibleItemCount < lastSavedVisible)){  
					//此处要避免通过反弹效果加载多次数据
						lastSavedFirst = firstVisibleItem;  
						lastSavedVisible = visibleItemCount;
					  
					}else if(firstVisibleItem !=lastSavedFirst){  
					//必须是在滚动到底部的情况下 才能加载数据，不然由于加载数据后，页面自动调用到最后一个条目，无故调用多次数据加载  
						lastSavedFirst = firstVisibleItem;  
						lastSavedVisible = visibleItemCount;  
					
						if(mDataPages != 1){
							lastRows = true; //翻页刷新  
						}
					} 
				} 
			}

		});
		
		
		//初始化查询状态组建
		buildSelectTitleWidget();
		
		myHandler = new MyHandler();
		
		parentStack = new Stack<String>();

		// 加载数据
		listData = new ArrayList<TaskListModuleVO>();
		
		taskListAdapter = new TaskListAdapter(mContext, this, listData);
		taskListView.setAdapter(taskListAdapter);
		taskListAdapter.notifyDataSetChanged();
		
		// The first load uses pageNum 1 and the status "1" that buildSelectTitleWidget has just
		// set, not the field's initial "0".
		getTaskList = new GetTaskList();
		getTaskList.execute(pageNum + "");
		
	}

	/** 
	 * 建立选择组建 
	 */
	private void buildSelectTitleWidget(){
		 // 查询头部按钮
		 List<SelectTitleModuleVO> listSelectTitle = new ArrayList<SelectTitleModuleVO>();
		 SelectTitleTextView selectTitleLeft = (SelectTitleTextView) taskListActivity.findViewById(R.id.select_left);
		 TextView selectTitleRight = (TextView) taskListActivity.findViewById(R.id.select_right);
		 LinearLayout layoutMiddle = (LinearLayout) taskListActivity.findViewById(R.id.select_middle);
		 int width = Util.getActiveWidth(taskListActivity, true);

		 // 表格较长的时候，修改这里预留的空白
		 int spaceWidth = Util.dip2px(mContext, 30.0F);

		 // Positions 0 to 4 are the ones executeOnclick maps to status codes; the first and last
		 // items also take the left and right title views.
		 SelectTitleModuleVO selectTitleModuleVO = new SelectTitleModuleVO(0, "全部", selectTitleLeft);
		 SelectTitleModuleVO selectTitleModuleVO1 = new SelectTitleModuleVO(1, "待接收");
		 SelectTitleModuleVO selectTitleModuleVO2 = new SelectTitleModuleVO(2, "进行中");
		 SelectTitleModuleVO selectTitleModuleVO3 = new SelectTitleModuleVO(3, "已完成");
		 SelectTitleModuleVO selectTitleModuleVO4 = new SelectTitleModuleVO(4, "已终止", selectTitleRight);

		 listSelectTitle.add(selectTitleModuleVO);
		 listSelectTitle.add(selectTitleModuleVO1);
		 listSelectTitle.add(selectTitleModuleVO2);
		 listSelectTitle.add(selectTitleModuleVO3);
		 listSelectTitle.add(selectTitleModuleVO4);

		 // listener
		 selectTitleView = new SelectTitleView(mContext, listSelectTitle,
				 layoutMiddle, width - spaceWidth);
		 selectTitleView.setSelectTitleOnclick(this);
		 // Position 2 starts selected, and status is set to "1" to match, so the first list shows
		 // tasks in progress.
		 selectTitleView.createSelectTitleWidget(2);
		 status = "1";
	}
	
	private void refreshData() {
		// Fetches the next page only while pages remain, or when pageNum is 0, the marker callers
		// set after clearing the list. Example: pageNum 2 with mDataPages 3 loads page 3; pageNum
		// 3 does nothing; pageNum 0 loads page 1.
		if(pageNum < mDataPages || pageNum == 0){
			pageNum ++;
			// The footer shows its spinner and hides the completed tip until onPostExecute decides
			// whether this was the last page.
			mLoadingLayout.setVisibility(View.VISIBLE);
			mLoadingPrg.setVisibility(View.VISIBLE);
			mLoadingTip.setVisibility(View.GONE);
			getTaskList = new GetTaskList();
			getTaskList.execute(pageNum + "");
		}
	}

	@Override
	public void onClick(View v) {
		// The footer back controls and the desktop icon both lead to executePublicBackHome; any
		// other id does nothing.
		switch(v.getId()){
			case R.id.footer_left_layout:
			case R.id.footer_left:// 返回
				taskListActivity.executePublicBackHome();
				break;
			case R.id.desktop:// 主页
				taskListActivity.executePublicBackHome();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 隐藏菜单
	 */
	private void hideMenu() {
		if (menu != null && menu.isShowing()) {
			menu.dismiss();
		}
	}
	
	/**
	 * 创建菜单
	 */
	private void createMenu(){
		// Offers new task only when createFlg allows it, plus every category except the one in
		// checkFlg; for example, checkFlg 1 yields my tasks, consult tasks and control tasks.
		List<CustomMenuItem> menuItemList = new ArrayList<CustomMenuItem>();

		if(createFlg){
			// 新建任务
			CustomMenuItem newTask = new CustomMenuItem(R.string.new_task, mContext.getString(R.string.new_task));
			menuItemList.add(newTask);
		}
		
		if(checkFlg != 0){
			// 我的任务
			CustomMenuItem myTask = new CustomMenuItem(R.string.my_task, mContext.getString(R.string.my_task));
			menuItemList.add(myTask);
		}
		
		if(checkFlg != 1){

			// 我的交办任务
			CustomMenuItem myAllotTask = new CustomMenuItem(R.string.my_allot_task, mContext.getString(R.string.my_allot_task));
			menuItemList.add(myAllotTask);
		}
		
		if(checkFlg != 2){

			// 我的协办任务
			CustomMenuItem myConsultTask = new CustomMenuItem(R.string.my_consult_task, mContext.getString(R.string.my_consult_task));
			menuItemList.add(myConsultTask);
		}
		
		if(checkFlg != 3){

			// 我的督办任务
			CustomMenuItem myControlTask = new CustomMenuItem(R.string.my_control_task, mContext.getString(R.string.my_control_task));
			menuItemList.add(myControlTask);
		}
		
		menu = new MenuListView(menuItemList, taskListActivity,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						hideMenu();

						// The switch compares the clicked view's id with the string resource ids
						// given as each CustomMenuItem's first argument.
						switch (v.getId()) {

							case R.string.new_task:// 新建任务
								Intent intent = new Intent();
								intent.setClass(mContext, TaskNewActivity.class);
								taskListActivity.startActivity(intent);
								taskListActivity.finish();
								break;
							case R.string.my_task:// 我的任务
								taskListActivity.mRlLoading.setVisibility(View.VISIBLE);
								title.setText(R.string.my_task);
								parentId = "";
								parentStack.clear();
								checkFlg = 0;
								// Setting pageNum to 0 together with clearing the list lets
								// refreshData start again at page 1, whatever the old paging was.
								pageNum = 0;
								listData.clear();
								refreshData();
								break;
							case R.string.my_allot_task:// 我的交办任务
								taskListActivity.mRlLoading.setVisibility(View.VISIBLE);
								title.setText(R.string.my_allot_task);
								parentId = "";
								parentStack.clear();
								checkFlg = 1;
								pageNum = 0;
								listData.clear();
								refreshData();
								break;
							case R.string.my_consult_task:// 我的协办任务
								taskListActivity.mRlLoading.setVisibility(View.VISIBLE);
								title.setText(R.string.my_consult_task);
								parentId = "";
								parentStack.clear();
								checkFlg = 2;
								pageNum = 0;
								listData.clear();
								refreshData();
								break;
							case R.string.my_control_task :// 我的督办任务
								taskListActivity.mRlLoading.setVisibility(View.VISIBLE);
								title.setText(R.string.my_control_task);
								parentId = "";
								parentStack.clear();
								checkFlg = 3;
								pageNum = 0;
								listData.clear();
								refreshData();
								break;
						}
					}
		}, R.id.footer, R.id.footer_right2, false);

	}
	
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setlastPageNumber(int lastPageNumber) {
		this.mDataPages = lastPageNumber;
	}
	
	/**
	 * 获取任务列表接口类
	 */
	class GetTaskList extends AsyncTask<String, String, List<TaskListModuleVO>>{
		/**
		 * Kept so that a failed load can roll pageNum back to the page before this request.
		 */
		private int requestedPage;
		@Override
		protected List<TaskListModuleVO> doInBackground(String... params) {
			boolean taskRankFlg;
			List<TaskListModuleVO> taskList;
			String pageNum = params[0];
			requestedPage = Integer.parseInt(pageNum);
			try {
				// A timeout here is ignored, so createFlg keeps its last value, which starts as
				// true.
				taskRankFlg = TaskManagerWs.getTaskRank("");
				createFlg = taskRankFlg;
			} catch (OaSocketTimeoutException e1) {
			}
			
			try {
				// Runs on the background thread and reads parentId, checkFlg and status as they
				// are at this moment; the page comes from the execute argument.
				taskList = TaskManagerWs.getTaskList(TaskMyView.this, parentId, checkFlg + "", pageNum, status, "");
			} catch (OaSocketTimeoutException e) {
				// A timeout is reported through the activity and turns into a null result, which
				// onPostExecute handles.
				taskListActivity.alertTimeout(e);
				taskList = null;
			}
			
			return taskList;
		}
		
		protected void onPostExecute(List<TaskListModuleVO> result) {
			super.onPostExecute(result);
			mLoadingPrg.setVisibility(View.GONE);
			taskListActivity.mRlLoading.setVisibility(View.GONE);
			if(result != null){
				if(result != null){
					// 刷新时
					if (refreshing) {
						listData.clear();
						pageNum = 1;
						refreshing = false;
					}
					// On the first page of a subtask list, a synthetic back-to-parent row goes
					// first; it is marked as a subtask row and left out of the completed count
					// below.
					if(!parentId.equals("") && listData.isEmpty()){
						TaskListModuleVO taskModule = new TaskListModuleVO();
						taskModule.setTaskTitle("返回父层列表");
						taskModule.setSubTaskFlg(false);
						taskModule.isSubTask = true;
						listData.add(taskModule);
					}
					listData.addAll(result);
				}
				
				// The completed tip appears on the last page or when a page comes back empty.
				// Example: a subtask list holding the back row plus 12 tasks shows 12.
				if(pageNum == mDataPages || result.size() == 0){
					mLoadingTip.setVisibility(View.VISIBLE);
					if(parentId.equals("")){
						mLoadingTip.setText(
								String.format(taskListActivity.getString(R.string.loading_completed),
										listData.size()));
					}else{
						mLoadingTip.setText(
								String.format(taskListActivity.getString(R.string.loading_completed),
										listData.size()-1));
					}
				}
				
				
				// 刷新结束
				taskListView.onRefreshComplete();
			    // 通知listView刷新数据
				taskListAdapter.notifyDataSetChanged();
				
				// 创建底部菜单
				createMenu();
			} else if (refreshing) {
				// A failed pull-to-refresh keeps the old rows and only ends the refresh state.
				refreshing = false;
				taskListView.onRefreshComplete();
			} else {
				// A failed paging load undoes refreshData's increment, so the next bottom scroll
				// asks for the same page. For example, request "3" puts pageNum back to 2.
				pageNum = requestedPage - 1;
			}
		}
	}
	
	/**
	 * 子任务监听事件
	 */
	public class MyHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A what of 0 carries the child task id in obj and enters its subtasks; a what of 1
			// returns to the previous parent. Both clear the list and set pageNum to 0, so
			// refreshData loads page 1.
			switch (msg.what) {
			case 0:// 进入子任务列表
				parentStack.push(parentId);
				parentId = (String) msg.obj;
				taskListActivity.mRlLoading.setVisibility(View.VISIBLE);
				listData.clear();
				pageNum = 0;
				
				refreshData();
				break;
			case 1:// 返回父层列表
				// At the top level the stack is empty and the message is ignored.
				if(!parentStack.isEmpty()){ 
					taskListActivity.mRlLoading.setVisibility(View.VISIBLE);
					parentId = parentStack.pop();
					listData.clear();
					pageNum = 0;
				
					refreshData();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 顶部选择查询状态监听事件
	 */
	@Override
	public void executeOnclick(int position, String title) {
		listData.clear();
		pageNum = 0;
		mLoadingTip.setVisibility(View.GONE);
		taskListActivity.mRlLoading.setVisibility(View.VISIBLE);
		// Maps title positions to status codes 9, 0, 1, 3 and 4 and requests page 1 directly,
		// bypassing refreshData, so pageNum stays 0 for that load.
		switch (position) {
		
			case 0:
				status = "9";
		   		getTaskList = new GetTaskList();
		   		getTaskList.execute("1");
				break;
			case 1:
		   		status = "0";
		   		getTaskList = new GetTaskList();
		   		getTaskList.execute("1");
				break;
			case 2:
				status = "1";
				getTaskList = new GetTaskList();
		   		getTaskList.execute("1");
				break;
			case 3:
				status = "3";
		   		getTaskList = new GetTaskList();
		   		getTaskList.execute("1");
				break;
			case 4:
				status = "4";
		   		getTaskList = new GetTaskList();
		   		getTaskList.execute("1");
				break;
		}
	}

	
	
}
