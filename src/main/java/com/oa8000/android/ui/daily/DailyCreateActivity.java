/*
 * Lets the user write a new diary entry with a date and send it to the server. The date label
 * starts at today's date and opens a date-time picker when tapped. The save button first checks
 * that the text is not blank, then runs SaveDialyTask, which posts the text and the shown date
 * through DailyManagerWs off the main thread. A blank entry gets a warning that HideAlertDialog
 * closes two seconds later. The save result appears in a dialog whose confirm button, like the
 * back paths, opens DailyListActivity and finishes this screen.
 */
package com.oa8000.android.ui.daily;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.DailyManagerWs;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.DateTimePickDialogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 *	日记信息的新建页面
 *
 */
public class DailyCreateActivity extends BaseAct {
	private DailyManagerWs managerWs = new DailyManagerWs();
	private TextView calDate;
	private TextView title;
	private Button saveBtn;
	private ImageView splitRight;
	private ImageView deskTop;
	private EditText content;
	private Button backBtn;
	/**
	 * sdf2 has hours and minutes and only seeds the picker's start value; sdf gives the date-only
	 * text that is shown first and, unless the picker changes it, sent as diaryDate.
	 */
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private String currentDate;
	/**
	 * Holds whichever alert was shown last; the blank-text warning and the save result both
	 * overwrite it.
	 */
	private Dialog dialog;
	private HideAlertDialog hideAlertDialog = new HideAlertDialog();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_create);
		backBtn = (Button)findViewById(R.id.footer_left);
		saveBtn = (Button)findViewById(R.id.footer_right2);
		saveBtn.setBackgroundDrawable(null);
		saveBtn.setText(R.string.save);
		saveBtn.setVisibility(View.VISIBLE);
		content = (EditText)findViewById(R.id.daily_content_other);
		title = (TextView)findViewById(R.id.tv_navigation_second);
		title.setText("新建日记");
		deskTop = (ImageView) findViewById(R.id.desktop);
		deskTop.setVisibility(View.VISIBLE);
		deskTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backHome();
			}
		});

		calDate = (TextView)findViewById(R.id.daily_date);
		// Whatever text calDate holds at save time is what gets sent, so the picker's output
		// decides the stored diaryDate.
		currentDate = sdf.format(new Date());
		calDate.setText(currentDate);

		calDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The picker starts from the current date and time and writes its choice straight
				// into calDate.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(DailyCreateActivity.this, sdf2.format(new java.util.Date()));
				dateTimePicKDialog.dateTimePicKDialog(calDate,1);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doBack();
			}
		});
		splitRight = (ImageView)findViewById(R.id.footer_right2_imge);
		splitRight.setVisibility(View.VISIBLE);

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveDaily();

			}
		});
	}



	/***
	 * 保存日记暂存
	 *
	 */
	private void saveDaily() {
		// Trimming means text made only of spaces or line breaks counts as empty and is never
		// sent.
		if ("".equals(content.getText().toString().trim())) {
			dialog = new AlertDialog.Builder(this).setTitle("提示信息").setMessage("输入的日记内容不能为空").setIcon(R.drawable.info).create();
			dialog.show();
			autoHideDialog();
		} else {
			SaveDialyTask saveTask = new SaveDialyTask();
			// The task reads its input from the views, so no parameters are passed.
			String[] params = {};
			saveTask.execute(params);
		}
	}

	/***
	 *	重写方法：控制手机实体按键中的返回键
	 */
	public void onBackPressed() {
		// Not calling super replaces the default back handling, so doBack reopens the list before
		// this screen finishes.
		doBack();
	}	
	
	/***
	 *	重写方法：控制程序框架中的返回按钮
	 */
	protected void doBack() {
		Intent intent = new Intent(this, DailyListActivity.class);
		// The list screen is started before this one finishes, and it loads its own data in
		// onCreate.
		startActivity(intent);
		finish();
		super.doBack();
	}

	/***
	 *	自动关闭警告框
	 *
	 */
	private void autoHideDialog() {
		Message msg = new Message();
		msg.what = 1;
		// The dialog travels inside the message, so a later reassignment of the dialog field does
		// not change which one is dismissed.
		msg.obj = dialog;
		// 2000 ms: the warning stays up two seconds unless the user closes it first.
		hideAlertDialog.sendMessageDelayed(msg, 2000);
	}

	/***
	 *	异步消息处理者：主要用于关闭警告框
	 */
	private class HideAlertDialog extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 弹出框停留两秒后关闭(没有手工关闭对话框)
				case 1:
					// Dismisses the warning dialog that was attached to the message.
					((Dialog) msg.obj).dismiss();
					break;
			}
		}
	}
	/**
	 * Runs the save call off the main thread and shows the answer on it; a null reply is reported
	 * as the unknown error.
	 */
	class SaveDialyTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			Map<String, String> dataMap = new HashMap<String, String>();
			// The text is sent untrimmed, as typed; memo and diaryDate are the keys saveDiaryIndex
			// receives.
			dataMap.put("memo", content.getText().toString());
			dataMap.put("diaryDate", calDate.getText().toString());

			JSONObject resultObject = managerWs.saveDiaryIndex(dataMap);
			
			return resultObject;
		}
		
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// Success only when "type" is the string "1". Any other value shows the server's
			// "info" text, and a reply that cannot be read the unknown error. Every message returns
			// to the list on confirm.
			String message;
			try {
				if (result!=null && "1".equals(result.getString("type"))) {
					//成功显示的情况
					message = "日记内容保存成功。";
				} else {
					//如果操作失败显示失败信息
					message = result == null ? getString(R.string.unknown_exception) : result.getString("info");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				message = getString(R.string.unknown_exception);
			}
			// Unlike the blank-text warning, this dialog is not auto-hidden and stays until
			// confirm is tapped.
			dialog = new AlertDialog.Builder(DailyCreateActivity.this).setTitle("提示信息").setMessage(message)
					.setNegativeButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(DailyCreateActivity.this, DailyListActivity.class);
							startActivity(intent);
							DailyCreateActivity.this.finish();
						}
					}).setIcon(R.drawable.info).create();
			dialog.show();
		}

	}
}
