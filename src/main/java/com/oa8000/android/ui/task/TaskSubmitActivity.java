/*
 * Hosts the task progress submission screen: onCreate sets the task_submit_progress layout and
 * builds a TaskSubmitView that receives this activity. Back presses are handled by that view's
 * doBack, while context-menu choices and activity results are passed on to the TaskSubmitInterface
 * registered through setTaskSubmitInterface.
 */
package com.oa8000.android.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.oa8000.android.R;
import com.oa8000.android.ui.BaseAct;

/**
 * 任务进度提交页面
 */
public class TaskSubmitActivity extends BaseAct {
	
	private TaskSubmitView taskSubmitView;
	
	public interface TaskSubmitInterface {
		
		public boolean onContextItemSelected(MenuItem item);
		
		public void onActivityResult(int requestCode, int resultCode, Intent intent);
	}
	
	private TaskSubmitInterface mListener;
	
	/**
	 * 接口中方法  设置当前界面中listener为接口中方法的实现类
	 * @param listener
	 */
	public void setTaskSubmitInterface(TaskSubmitInterface listener){
		mListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view are created only when there is no saved state or when it holds no
		// "quit" string.
		if (savedInstanceState == null
				|| savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.task_submit_progress);
			taskSubmitView = new TaskSubmitView(this, this);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		taskSubmitView.doBack();
	}
	
	/**
	 * 
	 * 重写该方法监听各个选项的点击事件
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The listener's boolean is discarded; the superclass supplies the returned value.
		mListener.onContextItemSelected(item);
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		mListener.onActivityResult(requestCode, resultCode, intent);
		
	}
}
