/*
 * Hosts the task detail screen: sets the task_view layout, creates a TaskView bound to this
 * activity, and routes the back key to its doBack.
 */
package com.oa8000.android.ui.task;

import android.os.Bundle;

import com.oa8000.android.R;
import com.oa8000.android.ui.BaseAct;

/**
 * 显示任务详情的类
 */
public class TaskViewActivity extends BaseAct {
    private TaskView taskView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// State holding a "quit" string skips the layout and the TaskView, which leaves taskView
		// null.
		if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.task_view);
			taskView = new TaskView(this, this);
		}
	}

	@Override 
	 public void onBackPressed() { 
		taskView.doBack();
	 } 
}
