/*
 * Hosts the task feedback screen. onCreate sets the layout and builds a TaskFeedBackView, which
 * does all wiring and loading, and the back key finishes the activity directly.
 */
package com.oa8000.android.ui.task;

import android.os.Bundle;

import com.oa8000.android.R;
import com.oa8000.android.ui.BaseAct;

/**
 * 任务反馈界面
 * 
 */
public class TaskFeedBackActivity extends BaseAct {
	
	private TaskFeedBackView taskFeedBackView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.task_feedback_list);
			taskFeedBackView = new TaskFeedBackView(this, this);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

}
