/*
 * Hosts the task class or parent task picker. onCreate sets the layout and builds a
 * TaskClassOrParentView, which does all wiring, and the back key goes to that view's doBack.
 */
package com.oa8000.android.ui.task;

import android.os.Bundle;

import com.oa8000.android.R;
import com.oa8000.android.ui.BaseAct;

/**
 * 任务分类或父任务界面
 * 
 */
public class TaskClassOrParentActivity extends BaseAct {

	private TaskClassOrParentView taskClassOrParentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.task_class_list);
			taskClassOrParentView = new TaskClassOrParentView(this, this);
		}
	}
	
	@Override
	public void onBackPressed() {
		taskClassOrParentView.doBack();
	}

}
