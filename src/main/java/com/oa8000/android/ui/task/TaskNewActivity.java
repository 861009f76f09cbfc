/*
 * Hosts the new-task screen: onCreate sets the task_new layout and builds a TaskNewView that
 * receives this activity. Back presses go to that view's doBack, while context-menu selections and
 * activity results are forwarded to whichever TaskNewInterface was registered through
 * setTaskNewInterface.
 */
package com.oa8000.android.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.oa8000.android.R;
import com.oa8000.android.ui.BaseAct;

/**
 * 任务功能 新建任务页面
 */
public class TaskNewActivity extends BaseAct {

	private TaskNewView taskNewView;
	
	public interface TaskNewInterface {
		
		public boolean onContextItemSelected(MenuItem item);
		
		public void onActivityResult(int requestCode, int resultCode, Intent intent);
	}
	
	private TaskNewInterface mListener;
	
	/**
	 * 接口中方法  设置当前界面中listener为接口中方法的实现类
	 * @param listener
	 */
	public void setTaskNewInterface(TaskNewInterface listener){
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and TaskNewView are built only when there is no saved state or when it holds
		// no "quit" string.
		if (savedInstanceState == null
				|| savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.task_new);
			taskNewView = new TaskNewView(this, this);
		}
	}
	
	@Override
	public void onBackPressed() {
		taskNewView.doBack();
	}
	
	/**
	 * 
	 * 重写该方法监听各个选项的点击事件
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The listener's return value is ignored; the superclass decides the result.
		mListener.onContextItemSelected(item);
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		mListener.onActivityResult(requestCode, resultCode, intent);
		
	}
	
}
