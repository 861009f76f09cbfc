/*
 * Shows a task's change history. onCreate sets the layout and builds a TaskChangeHistoryView,
 * which does all wiring and loading, and the back key goes to that view's doBack.
 */
package com.oa8000.android.ui.task;

import android.os.Bundle;

import com.oa8000.android.R;
import com.oa8000.android.ui.BaseAct;

/**
 * 任务变更历史界面
 */
public class TaskChangeHistoryActivity extends BaseAct {

	private TaskChangeHistoryView taskHistoryView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.task_change_history);
			taskHistoryView = new TaskChangeHistoryView(this, this);
		}
	}
	
	@Override
	public void onBackPressed() {
		taskHistoryView.doBack();
	}

}
