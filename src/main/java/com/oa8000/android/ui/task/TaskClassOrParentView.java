/*
 * Lets the user pick a task class or parent task from a list handed over in the intent, and
 * returns the choice to the calling screen as a result. The rows come from the "list" extra, and
 * the "isClass" extra is passed on to the adapter. Picking a row, or pressing the footer button
 * labelled clear_select, puts a TaskClassOrParentModuleVO under "taskClass" in the result with
 * RESULT_OK and finishes the activity.
 */
package com.oa8000.android.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.TaskClassOrParentModuleVO;
import com.oa8000.android.util.TaskClassOrParentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务分类或父任务
 *
 */
public class TaskClassOrParentView extends View implements View.OnClickListener {

	/** Context对象 */
	private Context mContext;

	private TaskClassOrParentActivity taskClassOrParentActivity;
	
	private List<TaskClassOrParentModuleVO> listTaskClass;

	private ListView listView;
	
	private TaskClassOrParentAdapter taskClassAdapter;
	
	/**
	 * Defaults to true when the intent carries no "isClass" extra.
	 */
	private boolean isClass = true;
	
	private TextView title;

	/**
	 * 任务分类或父任务
	 * 
	 * @param context
	 *            Context
	 * @param taskClassOrParentActivity
	 *            TaskClassOrParentActivity
	 */
	public TaskClassOrParentView(Context context, TaskClassOrParentActivity taskClassOrParentActivity) {
		super(context);
		mContext = context;
		this.taskClassOrParentActivity = taskClassOrParentActivity;
		init();
		initData();
	}

	private void init() {
		title = (TextView) taskClassOrParentActivity.findViewById(R.id.tv_navigation_second);
		title.setText(R.string.task_class);
		ImageView desktop = (ImageView) taskClassOrParentActivity.findViewById(R.id.desktop);
		desktop.setVisibility(View.VISIBLE);
		desktop.setOnClickListener(this);
		taskClassOrParentActivity.initLoadingView();
		taskClassOrParentActivity.initFooterView();
		taskClassOrParentActivity.backBtn.setOnClickListener(this);
		taskClassOrParentActivity.backLayout.setOnClickListener(this);
		// The activity's right footer button is reused, without a background, as the
		// clear-selection button that onClick handles.
		taskClassOrParentActivity.oaBtn.setVisibility(View.VISIBLE);
		taskClassOrParentActivity.oaLayout.setVisibility(View.VISIBLE);
		taskClassOrParentActivity.oaBtn.setBackgroundDrawable(null);
		taskClassOrParentActivity.oaLayout.setOnClickListener(this);
		taskClassOrParentActivity.oaBtn.setOnClickListener(this);
		taskClassOrParentActivity.oaBtn.setText(R.string.clear_select);
		
		listView = (ListView) taskClassOrParentActivity.findViewById(R.id.list_task_view);
		listView.setOnItemClickListener(new MyItemOnclickListener());
	}
	
	private void initData() {
		listTaskClass = (List<TaskClassOrParentModuleVO>)taskClassOrParentActivity.getIntent().getSerializableExtra("list");
		isClass = taskClassOrParentActivity.getIntent().getBooleanExtra("isClass", true);
		// A missing "list" extra yields an empty list, so the adapter gets an empty list instead
		// of null.
		if (listTaskClass == null) {
			listTaskClass = new ArrayList<TaskClassOrParentModuleVO>();
		}
		taskClassAdapter = new TaskClassOrParentAdapter(mContext, listTaskClass, isClass);
		listView.setAdapter(taskClassAdapter);
		taskClassAdapter.notifyDataSetChanged();
	}

	/**
	 * 返回
	 */
	public void doBack() {
		taskClassOrParentActivity.finish();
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
			taskClassOrParentActivity.executePublicBackHome();
			break;
		case R.id.footer_right2:
		case R.id.footer_right2_layout:
			// Clearing the selection returns an item whose four fields are all empty strings,
			// under the same extra name and result code as a picked row.
			TaskClassOrParentModuleVO taskClass = new TaskClassOrParentModuleVO("","","","");
			Intent intent = new Intent();
			intent.setClass(taskClassOrParentActivity, TaskNewActivity.class);
			intent.putExtra("taskClass", taskClass);
			taskClassOrParentActivity.setResult(Activity.RESULT_OK, intent);
			taskClassOrParentActivity.finish();
		default:
			break;
		}
	}
	
	/**
	 * 监听
	 *
	 */
	class MyItemOnclickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			// No header views are added to listView, so position indexes listTaskClass directly.
			TaskClassOrParentModuleVO taskClass = listTaskClass.get(position);
			Intent intent = new Intent();
			intent.setClass(taskClassOrParentActivity, TaskNewActivity.class);
			intent.putExtra("taskClass", taskClass);
			taskClassOrParentActivity.setResult(Activity.RESULT_OK, intent);
			taskClassOrParentActivity.finish();
		}
		
	}
}
