/*
 * Hosts the user's task list screen. onCreate sets the layout and builds a TaskMyView with this
 * activity, and the back key finishes with the return_back animations.
 */
package com.oa8000.android.ui.task;

import android.os.Bundle;

import com.oa8000.android.R;
import com.oa8000.android.ui.BaseAct;

/**
 * 我的任务界面
 */
public class TaskListActivity extends BaseAct {

	/** 我的任务界面 */
	private TaskMyView myTaskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.task_list);
			myTaskView = new TaskMyView(this, this);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.return_back_in, R.anim.return_back_out);
	}

}
