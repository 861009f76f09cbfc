/*
 * Shows one task's details inside the hosting activity's layout. The two-argument constructor
 * binds and wires every widget, then starts GetTaskListDetail. That task fetches the task for the
 * "taskId" intent extra through TaskManagerWs and fills the widgets on the UI thread. The rank
 * flags it reads decide which entries createMenu builds; those entries open other task screens
 * with the same taskId or run FinishTask. Clicks toggle single-line text and collapse or expand
 * the detail sections. A touch listener lets the inner content scroll view take touches once the
 * outer scroll view has stopped moving.
 */
package com.oa8000.android.ui.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.TaskManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.model.CustomMenuItem;
import com.oa8000.android.model.TaskModuleVO;
import com.oa8000.android.ui.common.AttachListView;
import com.oa8000.android.ui.common.MenuListView;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.CustomRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A View subclass whose widgets all come from taskViewActivity through findViewById, not from
 * children of its own.
 */
public class TaskView extends View implements View.OnClickListener {

	/**
	 * Supplies every widget and the footer fields; stays null with the one-argument constructor.
	 */
	private TaskViewActivity taskViewActivity;

	private TextView title;			// 标题栏文字

	private ScrollView scrollView;

	private CustomRelativeLayout taskTitleLayout;				// 主标题布局
	private TextView taskTitle;									// 主标题
	private TextView taskProgress;								// 进展
	private TextView taskTime;									// 协同时间

	private AttachListView attachListView;

	private RelativeLayout taskClasssifyLayoutLabel;			// 任务分类复合布局标签(包括border, label, 展开折叠)
	private TextView hideDetail;								// 收拢详细内容
	private TextView hideDetailClickBackground;					// 收拢详细内容点击区域
	private TextView showDetail;								// 展开详细内容
	private TextView showDetailClickBackground;					// 展开详细内容点击区域
	private LinearLayout taskClasssifyLayout;					// 协同分类布局
	private CustomRelativeLayout taskClasssifyImportLayout;		// 重点分类复合布局
	private TextView taskClasssifyImport;						// 重点词(分类)
	private TextView taskCategory;								// 类别(分类)

	private RelativeLayout taskRelatedLayoutLabel;				// 相关人员布局标签(包括border, label, 展开折叠)
	private LinearLayout taskRelatedLayout;						// 相关人员复合布局
	private TextView taskAllot;									// 分配
	private TextView taskResponsibility;						// 执行
	private CustomRelativeLayout taskControlLayout;				// 监控复合布局
	private TextView taskControl;								// 监控
	private RelativeLayout taskConsultLayout;					// 协同复合布局
	private TextView taskConsult;								// 协同
	
	private ScrollView taskContentScrollView;					// 协同内容scrollView
	private TextView taskContent;								// 协同内容
	
	private RelativeLayout taskAttachmentLayoutLabel;			// 附件相关布局标签(包括border, label, 展开折叠)
	private LinearLayout taskAttachmentLayout;					// "附件列表"label
	private RelativeLayout taskAttachId;						// 附件list
	
	/**
	 * Attachments of the loaded task; assigned only when the fetched list is non-empty.
	 */
	private List<AttachFile> list;
	
	// 菜单
	private MenuListView menu;
	
	private Context mContext;

	private String taskId;

	// 判断是否展开详细信息
	private boolean showImportantKeyDetail = false;
	private boolean showTaskControlDetail = false;
	private boolean showTaskConsultDetail = false;

	/**
	 * The latest detail load; replaced by a new instance for each load, because an AsyncTask can
	 * execute only once.
	 */
	private GetTaskListDetail getTaskListDetail;
	
	// 是否展开详细信息
	private boolean showTitleDetail = false;
	
	// 是否可以进行进展
	private boolean progressRank = false;
	// 是否可以进行反馈
	private boolean feedBackRank = false;
	// 是否可以强制结束
	private boolean confirmFinishRank = false;
	// 是否可以反馈、进展后强制结束
	private boolean confirmFeedBackFinishRank = false;
	
	/**
	 * 构造
	 * 
	 * @param c
	 */
	public TaskView(Context c) {
		// This constructor runs neither init nor initData, so no widget is bound and nothing
		// loads.
		super(c);
		mContext = c;
	}

	/**
	 * 构造
	 * 
	 * @param c
	 * @param taskViewActivity
	 */
	public TaskView(Context c, TaskViewActivity taskViewActivity) {
		super(c);
		mContext = c;
		this.taskViewActivity = taskViewActivity;
		// init must come first, since the load's onPostExecute writes into the widgets that init
		// looks up.
		init();
		initData();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 导航条
		title = (TextView) taskViewActivity.findViewById(R.id.tv_navigation_second);
		title.setText(R.string.check_task);
		ImageView desktop = (ImageView) taskViewActivity.findViewById(R.id.desktop);
		desktop.setVisibility(View.VISIBLE);
		desktop.setOnClickListener(this);

		// 初始化进度条
		taskViewActivity.initLoadingView();
		
		// Runs before the oaBtn, oaLayout and footerRightImge fields below are touched.
		taskViewActivity.initFooterView();
		
		taskViewActivity.oaBtn.setVisibility(View.VISIBLE);
		taskViewActivity.oaBtn.setOnClickListener(this);

		taskViewActivity.oaLayout.setVisibility(View.VISIBLE);
		taskViewActivity.oaLayout.setOnClickListener(this);

		taskViewActivity.footerRightImge.setVisibility(View.VISIBLE);

		// 直接点击返回图标返回上一个界面
		taskViewActivity.backBtn.setOnClickListener(this);

		// onClick maps R.id.footer_left and R.id.footer_left_layout to doBack.
		taskViewActivity.backLayout.setOnClickListener(this);
		
		scrollView = (ScrollView)taskViewActivity.findViewById(R.id.task_view_scroll_view);
		// Each view gets its own listener instance with its own lastY and handler; stopScroll and
		// scrollY live on TaskView, so the instances share them.
		scrollView.setOnTouchListener(new MyOntouchLisitener());
		
		taskTitleLayout = (CustomRelativeLayout) taskViewActivity.findViewById(R.id.task_title_layout);
		taskTitle = (TextView) taskViewActivity.findViewById(R.id.task_title);
		taskTitleLayout.setOnClickListener(this);
		taskTitle.setOnClickListener(this);
		
		taskProgress = (TextView) taskViewActivity.findViewById(R.id.task_progress);
		taskTime = (TextView) taskViewActivity.findViewById(R.id.task_time);
		
		taskClasssifyLayoutLabel = (RelativeLayout) taskViewActivity.findViewById(R.id.task_classsify_layout_label);
		hideDetail = (TextView) taskViewActivity.findViewById(R.id.hide_detail);
		hideDetailClickBackground = (TextView) taskViewActivity.findViewById(R.id.hide_detail_click_background);
		// The label and its larger click area both route to the same collapse case in onClick.
		hideDetailClickBackground.setOnClickListener(this);
		hideDetail.setOnClickListener(this);
		taskClasssifyLayout = (LinearLayout) taskViewActivity.findViewById(R.id.task_classsify_layout);
		taskClasssifyImportLayout = (CustomRelativeLayout) taskViewActivity.findViewById(R.id.task_classsify_import_layout);
		taskClasssifyImport = (TextView) taskViewActivity.findViewById(R.id.task_classsify_import);
		taskClasssifyImportLayout.setOnClickListener(this);
		taskClasssifyImport.setOnClickListener(this);
		taskCategory = (TextView) taskViewActivity.findViewById(R.id.task_category);
		
		taskRelatedLayoutLabel = (RelativeLayout) taskViewActivity.findViewById(R.id.task_related_layout_label);
		taskRelatedLayout = (LinearLayout) taskViewActivity.findViewById(R.id.task_related_layout);
		taskAllot = (TextView) taskViewActivity.findViewById(R.id.task_allot);
		taskResponsibility = (TextView) taskViewActivity.findViewById(R.id.task_responsibility);
		taskControlLayout = (CustomRelativeLayout) taskViewActivity.findViewById(R.id.task_control_layout);
		taskControl = (TextView) taskViewActivity.findViewById(R.id.task_control);
		taskControlLayout.setOnClickListener(this);
		taskControl.setOnClickListener(this);
		taskConsultLayout = (RelativeLayout) taskViewActivity.findViewById(R.id.task_consult_layout);
		taskConsult = (TextView) taskViewActivity.findViewById(R.id.task_consult);
		taskConsultLayout.setOnClickListener(this);
		taskConsult.setOnClickListener(this);
		
		taskContentScrollView = (ScrollView)taskViewActivity.findViewById(R.id.task_content_scroll_view);
		taskContentScrollView.setOnTouchListener(new MyOntouchLisitener());
		showDetail = (TextView) taskViewActivity.findViewById(R.id.show_detail);
		showDetail.setOnClickListener(this);
		showDetailClickBackground = (TextView) taskViewActivity.findViewById(R.id.show_detail_click_background);
		showDetailClickBackground.setOnClickListener(this);
		taskContent = (TextView) taskViewActivity.findViewById(R.id.task_content);
		// taskContent's id matches neither scroll view, so onTouch returns false for it without
		// acting.
		taskContent.setOnTouchListener(new MyOntouchLisitener());
		
		taskAttachmentLayoutLabel = (RelativeLayout) taskViewActivity.findViewById(R.id.task_attachment_layout_label);
		taskAttachmentLayout = (LinearLayout) taskViewActivity.findViewById(R.id.task_attachment_layout);
		taskAttachId = (RelativeLayout) taskViewActivity.findViewById(R.id.task_attach_id);
	}

	/**
	 * 外层ScrollView停止滑动后, 允许协同内容的ScrollView自行处理触摸事件,
	 * 避免内容较长时其滑动被外层ScrollView屏蔽掉.
	 */
	class MyOntouchLisitener implements OnTouchListener {
		
		/**
		 * Scroll offset seen at the previous poll; it starts at 0, so a first poll at offset 0
		 * counts as stopped.
		 */
		private int lastY = 0;
		/**
		 * Message code that marks polling messages, so the handler ignores any other message.
		 */
		private int touchEventId = -9983761;
		
		/**
		 * Polls the outer scroll view every 5 ms after the finger lifts. Two equal readings mean
		 * the fling has ended. Example: lastY 120 and getScrollY 140 reschedule and store 140; the
		 * next poll also reads 140 and calls handleStop.
		 */
		Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				View scroller = (View) msg.obj;
				if (msg.what == touchEventId) {
					if (lastY == scroller.getScrollY()) {
						handleStop(scroller);
					} else {
						// The next poll is posted before lastY is updated, so the next comparison
						// uses the offset read now.
						handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 5);
						lastY = scroller.getScrollY();
					}
				}
			};
		};
		
		public boolean onTouch(View v, MotionEvent event) {
			if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE || 
				event.getAction() == MotionEvent.ACTION_UP) 
					&& v.getId() == R.id.task_content_scroll_view) {

				// Once the outer view has stopped, DOWN, MOVE and UP on the inner view ask its
				// parent not to intercept, so the inner view scrolls by itself.
				if (stopScroll) {
					// Content of ten lines or fewer is left to the outer scroll view.
					if (taskContent.getLineCount() > 10) {
						taskContentScrollView.requestFocus();
				    	taskContentScrollView.getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && v.getId() == R.id.task_view_scroll_view) {
				// A finger lift on the outer view starts polling, with that view carried in
				// msg.obj.
				handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
			}
			// Returning false lets each scroll view still handle the touch normally.
			return false;
		}
		
		/**
		 * Records the offset where scrolling stopped and raises the flag that onTouch checks.
		 */
		private void handleStop(Object view) {
			ScrollView scroller = (ScrollView) view;
			scrollY = scroller.getScrollY();
			stopScroll = true;
		}
    }
    

	// 是否是停止中
	private boolean stopScroll;
	private float scrollY;

	
	/**
	 * 初始化TaskView中的内容
	 */
	private void initData() {
		// Null if the extra is absent; it is passed unchanged to the service calls and to every
		// menu intent.
		taskId = taskViewActivity.getIntent().getStringExtra("taskId");
		getTaskListDetail = new GetTaskListDetail();
		getTaskListDetail.execute();
	}
	
	/**
	 * 刷新数据
	 */
	private void refreshData() {

		// Same steps as initData, but the existing taskId is reused.
		getTaskListDetail = new GetTaskListDetail();
		getTaskListDetail.execute();
	}

	/**
	 * 返回按钮执行动作
	 */
	public void doBack() {
		// Reached from the back key, the footer back controls and a successful force finish.
		taskViewActivity.finish();
	}

	@Override
	public void onClick(View v) {
		
		// Each text and its surrounding layout share a case, so a tap on either one toggles the
		// same state.
		switch (v.getId()) {
		case R.id.footer_left_layout:
		case R.id.footer_left:
			this.doBack();
			break;
		case R.id.desktop:
			taskViewActivity.executePublicBackHome();
			break;
		case R.id.task_title:
		case R.id.task_title_layout:
			// The first tap shows every line of the title and the second returns it to one line;
			// the three cases below follow the same pattern.
			if (!showTitleDetail) {
				taskTitle.setSingleLine(false);
				showTitleDetail = true;
			} else {
				taskTitle.setSingleLine(true);
				showTitleDetail = false;
			}
			break;
		case R.id.task_classsify_import_layout:
		case R.id.task_classsify_import:
			if (!showImportantKeyDetail) {
				// 显示全部文字
				taskClasssifyImport.setSingleLine(false);
				showImportantKeyDetail = true;
			} else {
				// 隐藏几行文字
				taskClasssifyImport.setSingleLine(true);
				showImportantKeyDetail = false;
			}
			break;
		case R.id.task_control_layout:
		case R.id.task_control:
			if (!showTaskControlDetail) {
				// 显示全部文字
				taskControl.setSingleLine(false);
				showTaskControlDetail = true;
			} else {
				// 隐藏几行文字
				taskControl.setSingleLine(true);
				showTaskControlDetail = false;
			}
			break;
		case R.id.task_consult_layout:
		case R.id.task_consult:
			if (!showTaskConsultDetail) {
				// 显示全部文字
				taskConsult.setSingleLine(false);
				showTaskConsultDetail = true;
			} else {
				// 隐藏几行文字
				taskConsult.setSingleLine(true);
				showTaskConsultDetail = false;
			}
			break;
			
		case R.id.hide_detail_click_background:
		case R.id.hide_detail:
			// Collapses the classification and related-people sections and hides their "hide"
			// control, then reveals showDetail, which is the only way back.
			taskClasssifyLayoutLabel.setVisibility(View.GONE);
			hideDetail.setVisibility(View.GONE);
			taskClasssifyLayout.setVisibility(View.GONE);
			taskClasssifyImport.setVisibility(View.GONE);
			taskCategory.setVisibility(View.GONE);
			
			taskRelatedLayoutLabel.setVisibility(View.GONE);
			taskRelatedLayout.setVisibility(View.GONE);
			taskAllot.setVisibility(View.GONE);
			taskResponsibility.setVisibility(View.GONE);
			taskControl.setVisibility(View.GONE);
			taskConsult.setVisibility(View.GONE);
			
			showDetail.setVisibility(View.VISIBLE);
			
			break;

		case R.id.show_detail_click_background:
		case R.id.show_detail:
			// Reverses the collapse exactly and hides showDetail again.
			taskClasssifyLayoutLabel.setVisibility(View.VISIBLE);
			hideDetail.setVisibility(View.VISIBLE);
			
			taskClasssifyLayout.setVisibility(View.VISIBLE);
			taskClasssifyImport.setVisibility(View.VISIBLE);
			taskCategory.setVisibility(View.VISIBLE);
			
			taskRelatedLayoutLabel.setVisibility(View.VISIBLE);
			taskRelatedLayout.setVisibility(View.VISIBLE);
			taskAllot.setVisibility(View.VISIBLE);
			taskResponsibility.setVisibility(View.VISIBLE);
			taskControl.setVisibility(View.VISIBLE);
			taskConsult.setVisibility(View.VISIBLE);
			
			showDetail.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * 生成菜单
	 */

	private void createMenu() {

		// The feedback-list and change-history entries are always present. The others depend on
		// the last load: with only progressRank true, the menu has three entries.
		List<CustomMenuItem> menuItemList = new ArrayList<CustomMenuItem>();
		CustomMenuItem item = new CustomMenuItem(R.string.check_feedback_list,mContext.getString(R.string.check_feedback_list));
		menuItemList.add(item);

		CustomMenuItem item1 = new CustomMenuItem(R.string.check_change_history,mContext.getString(R.string.check_change_history));
		menuItemList.add(item1);

		if(progressRank){
			CustomMenuItem item2 = new CustomMenuItem(R.string.commit_progress,mContext.getString(R.string.commit_progress));
			menuItemList.add(item2);
		}
		if(feedBackRank){
			CustomMenuItem item2 = new CustomMenuItem(R.string.commit_feedback,mContext.getString(R.string.commit_feedback));
			menuItemList.add(item2);
		}
		if(confirmFinishRank){
			CustomMenuItem item2 = new CustomMenuItem(R.string.finish_task,mContext.getString(R.string.finish_task));
			menuItemList.add(item2);
		}

		// Each item's id is its string resource id, which is why the listener switches on R.string
		// values.
		menu = new MenuListView(menuItemList, taskViewActivity, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu closes before any item is handled.
				hideMenu();
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.string.check_feedback_list:
					intent.setClass(mContext, TaskFeedBackActivity.class);
					intent.putExtra("taskId", taskId);
					mContext.startActivity(intent);
					break;
				case R.string.check_change_history:
					intent.setClass(mContext, TaskChangeHistoryActivity.class);
					intent.putExtra("taskId", taskId);
					mContext.startActivity(intent);
					break;
				case R.string.commit_progress:
					intent.setClass(mContext, TaskSubmitActivity.class);
					intent.putExtra("taskId", taskId);
					// Progress and feedback both open TaskSubmitActivity; only isFeedBack tells
					// them apart.
					intent.putExtra("confirmFeedBackFinishRank", confirmFeedBackFinishRank);
					// 是否反馈标示
					intent.putExtra("isFeedBack", false);
					mContext.startActivity(intent);
					// This screen closes after opening the submit screen, while the feedback-list
					// and history screens return to it.
					taskViewActivity.finish();
					break;
				case R.string.commit_feedback:
					intent.setClass(mContext, TaskSubmitActivity.class);
					intent.putExtra("taskId", taskId);
					intent.putExtra("confirmFeedBackFinishRank", confirmFeedBackFinishRank);
					// 是否反馈标示
					intent.putExtra("isFeedBack", true);
					mContext.startActivity(intent);
					taskViewActivity.finish();
					break;
				case R.string.finish_task:
					// A new FinishTask is made for every tap, because an AsyncTask executes only
					// once.
					new FinishTask().execute();
					break;

				default:
					break;
				}
			}
		}, R.id.footer, R.id.footer_right2, false);
	}
	
	/**
	 * 收回menu
	 */
	private void hideMenu() {
		// menu stays null until a load succeeds, because createMenu runs only then.
		if (menu != null && menu.isShowing()) {
			menu.dismiss();
		}
	}
	
	/**
	 *	强制结束 
	 */
	class FinishTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... arg0) {

			String result=null;
			try {
				result = TaskManagerWs.finishTask(taskId, "");
			} catch (OaSocketTimeoutException e) {
				// On timeout the activity is told and result stays null, so onPostExecute shows
				// the failure toast.
				taskViewActivity.alertTimeout(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the exact string "success" counts; null or any other reply shows
			// commit_failure.
			if(result!=null && result.equals("success")){
				CommToast.show(mContext, mContext.getResources().getString(R.string.finish_task));
				// After a successful finish, the screen closes.
				doBack();
			}else{
				CommToast.show(mContext, mContext.getResources().getString(R.string.commit_failure));
			}
		}
	}
	
	/**
	 * 获取协同详情
	 */
	class GetTaskListDetail extends AsyncTask<String, String, TaskModuleVO> {
		@Override
		protected TaskModuleVO doInBackground(String... arg0) {

			TaskModuleVO taskListDetailResult = null;
			try {
				taskListDetailResult = TaskManagerWs.getTaskListDetail(taskId, "");
			} catch (OaSocketTimeoutException e) {
				// On timeout null is returned, so onPostExecute fills nothing and builds no menu.
				taskViewActivity.alertTimeout(e);
			}
			return taskListDetailResult;
		}

		@Override
		protected void onPostExecute(TaskModuleVO result) {
			super.onPostExecute(result);
			
			// The loading view hides whether or not data arrived.
			taskViewActivity.mRlLoading.setVisibility(View.GONE);
			if (result != null) {

				// The flags are stored before createMenu reads them below.
				progressRank = result.isProgressRank();
				feedBackRank = result.isFeedBackRank();
				confirmFinishRank = result.isConfirmFinishRank();
				confirmFeedBackFinishRank = result.isFeedbackConfirmFinishRank();
				taskTitle.setText(result.getTitle());
				taskProgress.setText(result.getTaskProgress());
				taskTime.setText(result.getTaskTime());
				taskClasssifyImport.setText(result.getKeyword());
				taskCategory.setText(result.getCategory());
				taskAllot.setText(result.getAssignUser());
				taskResponsibility.setText(result.getPerformUser());
				taskControl.setText(result.getMonitorUser());
				taskConsult.setText(result.getReferenceUser());
				// The content is rendered from HTML markup, not shown as plain text.
				taskContent.setText(Html.fromHtml(result.getTaskContent()));
				// 如果附件集合不为空
				if (result.getListAttach() != null && !result.getListAttach().isEmpty()) {
					taskAttachmentLayoutLabel.setVisibility(View.VISIBLE);
					taskAttachmentLayout.setVisibility(View.VISIBLE);
					taskAttachId.setVisibility(View.VISIBLE);
					// 显示附件
					list = result.getListAttach();
					attachListView = new AttachListView(taskViewActivity, list, false, true, taskAttachId, false);
					// Download paths are keyed by the "Task" module name and this taskId; a fresh
					// menu is also built after each successful load.
					attachListView.setDownloadPathData("Task",taskId);
				}

				// 创建菜单
				createMenu();
			}
		}
	}
}
