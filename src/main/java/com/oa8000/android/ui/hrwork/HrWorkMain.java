/*
 * Shows the recorded attendance punch times and lets the user punch in or out for the morning, two
 * noon slots and the evening. init wires the click listeners and runs hrWorkUITask, which fetches
 * the recorded times from HiHrWorkManagerWs and fills the time labels. A tap on a slot opens a
 * PromptOkCancel confirm. On OK, savehrWorkUITask sends that slot's code and writes the returned
 * time into the matching label. The noon rows get their views and listeners only when the "rank"
 * intent extra is "3", and the noon label updates check rankNum too.
 */
package com.oa8000.android.ui.hrwork;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiHrWorkManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.PromptOkCancel;
import com.oa8000.android.util.SingleClickSync;

import java.util.Map;

public class HrWorkMain extends BaseAct implements View.OnClickListener {

	private TextView morningSignIn;// 上班签到按钮
	private TextView nightSignOut;// 下班签到按钮
	private TextView noonSignIn, noonSignOut;// 中午签到按钮
	/**
	 * Holds the "rank" intent extra. It must be non-null by the time init runs, because it is
	 * compared with equals there.
	 */
	private String rankNum;// 是否显示中午签到
	private RelativeLayout noon1, noon2;// 中午签到
	private RelativeLayout morningLayout, nightLayout;// 上班、下班点击事件
	private TextView morningSignInTime;// 上班签到实间
	private TextView nightSignOutTime;// 下班签到时间
	private TextView noonSignInTime, noonSignOutTime;// 中午签到时间（上、下）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is built only when there is no saved state or the saved state has no "quit"
		// string; otherwise no content view or listeners are set.
		if (null == savedInstanceState
				|| null == savedInstanceState.getString("quit")) {
			// 设置界面显示view
			this.setContentView(R.layout.hrwork_main);
			rankNum = getIntent().getStringExtra("rank");
			// 初始化控件
			init();
		}
	}

	/**
	 * 初始化控件
	 */
	private void init() {

		initFooterView();
		initLoadingView();
		// 监听
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		// 桌面按钮
		ImageView deskTop = (ImageView) findViewById(R.id.desktop);
		deskTop.setVisibility(0);
		deskTop.setOnClickListener(this);
		//返回第一页按钮设置
		TextView btnNew = (TextView) findViewById(R.id.btn_nv_home);
		btnNew.setOnClickListener(this);
		// 获得上、下班点击事件
		morningLayout = (RelativeLayout) findViewById(R.id.morning_layout);
		nightLayout = (RelativeLayout) findViewById(R.id.night_layout);
		morningLayout.setOnClickListener(this);
		nightLayout.setOnClickListener(this);
		// 获得上班签到控件
		morningSignIn = (TextView) findViewById(R.id.morning_sign_in);
		morningSignIn.setOnClickListener(this);
		// 获得下班签到控件
		nightSignOut = (TextView) findViewById(R.id.night_sign_out);
		nightSignOut.setOnClickListener(this);
		// 判断是否显示中午签到（3：显示）
		if (rankNum.equals("3")) {
			// 获得中午签到点击事件
			noon1 = (RelativeLayout) findViewById(R.id.noon_1);
			noon2 = (RelativeLayout) findViewById(R.id.noon_2);
			// 显示中午签到
			noon1.setVisibility(0);
			noon2.setVisibility(0);
			noon1.setOnClickListener(this);
			noon2.setOnClickListener(this);
			// 获得中午签退控件
			noonSignOut = (TextView) findViewById(R.id.noon_sign_out);
			noonSignOut.setOnClickListener(this);
			// 获得中午签到控件
			noonSignIn = (TextView) findViewById(R.id.noon_sign_in);
			noonSignIn.setOnClickListener(this);
			// 得到中午签退时间
			noonSignOutTime = (TextView) findViewById(R.id.noon_sign_out_time);
			// 得到中午签到时间
			noonSignInTime = (TextView) findViewById(R.id.noon_sign_in_time);
		}
		// 得到上班签到时间
		morningSignInTime = (TextView) findViewById(R.id.morning_sign_in_time);
		// 得到下班签到时间
		nightSignOutTime = (TextView) findViewById(R.id.night_sign_out_time);
		// 从webservice中获取数据
		hrWorkUITask task = new hrWorkUITask();
		// The fetch runs off the UI thread, so every time label above must already be assigned
		// when its onPostExecute fills them.
		task.execute();

	}

	/**
	 * Loads the recorded punch times as a map keyed onRecord, midOnRecord, midOffRecord and
	 * offRecord. A null map leaves every label unchanged, and so does a null value for any single
	 * key.
	 */
	public class hrWorkUITask extends AsyncTask<Void, Void, Map> {

		@Override
		protected Map doInBackground(Void... arg0) {
			Map<String, String> foodRowData = null;
			try {
				foodRowData = HiHrWorkManagerWs.getHrWorkRowData();
			} catch (OaSocketTimeoutException exce1) {
				// On timeout the map stays null and onPostExecute updates nothing.
				alertTimeout(exce1);
			}
			return foodRowData;
		}

		@Override
		protected void onPostExecute(Map result) {
			super.onPostExecute(result);
			if (null != result) {
				// 获取接口数据, 若日期为空不显示
				// 上班
				if (null != result.get("onRecord")) {
					morningSignInTime.setText((String) result.get("onRecord"));
				}
				// 中午（上）
				if (null != result.get("midOnRecord")) {
					// Noon labels exist only for rank "3", so for other ranks this value is
					// dropped.
					if (rankNum.equals("3")) {
						noonSignInTime.setText((String) result.get("midOnRecord"));
					}
				}
				// 中午（下）
				if (null != result.get("midOffRecord")) {
					if (rankNum.equals("3")) {
						noonSignOutTime.setText((String) result.get("midOffRecord"));
					}
				}
				// 下班
				if (null != result.get("offRecord")) {
					nightSignOutTime.setText((String) result.get("offRecord"));
				}
			}
		}
	}

	/**
	 * Sends one punch code and shows the returned time. The click handlers pass "1" for morning,
	 * "2" for evening, "3" for noon_sign_in and "4" for noon_sign_out. The code is kept in s
	 * because AsyncTask runs onPostExecute after doInBackground, and onPostExecute needs it to
	 * pick the label.
	 */
	public class savehrWorkUITask extends AsyncTask<String, Void, String> {
		String s = null;

		@Override
		protected String doInBackground(String... arg0) {
			s = arg0[0];
			String onTime = null;
			try {
				onTime = HiHrWorkManagerWs.getPunchOnlineTime(s);
			} catch (OaSocketTimeoutException exce1) {
				alertTimeout(exce1);
			}
			return onTime;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null result, which includes the timeout case, shows a failure toast and changes no
			// label.
			if (null == result) {
				CommToast.show(HrWorkMain.this, R.string.operation_failure);
			}
			else{
				// 上班签到
				if (s.equals("1")) {
					morningSignInTime.setText(result);
					CommToast.show(HrWorkMain.this,R.string.work_success);
				}
				// 中午签到(下)
				if (s.equals("4")) {
					noonSignOutTime.setText(result);
					CommToast.show(HrWorkMain.this,R.string.work_success);
				}
				// 中午签到(上)
				if (s.equals("3")) {
					noonSignInTime.setText(result);
					CommToast.show(HrWorkMain.this,R.string.work_success);
				}
				// 下班签到
				if (s.equals("2")) {
					nightSignOutTime.setText(result);
					CommToast.show(HrWorkMain.this,R.string.work_success);
				}
			}

		}
	}

	@Override
	protected void doBack() {
		backHome();
	}

	@Override
	public void onBackPressed() {
		// Hardware back takes the same route as the footer back buttons.
		doBack();
	}

	@Override
	public void onClick(View v) {
		// 阻止连续操作
		if (!SingleClickSync.isFastDoubleClick()) {
			switch (v.getId()) {
			// 标题返回按钮和左侧返回按钮
			case R.id.footer_left_layout:
			case R.id.footer_left:
				HrWorkMain.this.doBack();
				break;
			case R.id.btn_nv_home:
				backHome();
				break;
			// 桌面跳转
			case R.id.desktop:
				backHome();
				break;
			case R.id.morning_layout:
			case R.id.morning_sign_in:
				// The punch is sent only from onOk; onDismiss calls SingleClickSync.clickUnlock
				// for this activity.
				new PromptOkCancel(this) {

					@Override
					protected void onOk() {
						savehrWorkUITask task = new savehrWorkUITask();
						task.execute("1");
					}

					@Override
					protected void onDismiss() {
						SingleClickSync.clickUnlock(HrWorkMain.this);
					}

				}.show(R.string.prompt, R.string.ready_sign_in);
				break;
			// The noon_1 row and the noon_sign_out button both send code "4".
			case R.id.noon_1:
			case R.id.noon_sign_out:
				new PromptOkCancel(this) {

					@Override
					protected void onOk() {
						savehrWorkUITask task = new savehrWorkUITask();
						task.execute("4");

					}

					@Override
					protected void onDismiss() {
						SingleClickSync.clickUnlock(HrWorkMain.this);
					}

				}.show(R.string.prompt, R.string.ready_noon_sign_out);
				break;
			// The noon_2 row and the noon_sign_in button both send code "3".
			case R.id.noon_2:
			case R.id.noon_sign_in:
				new PromptOkCancel(this) {

					@Override
					protected void onOk() {
						savehrWorkUITask task = new savehrWorkUITask();
						task.execute("3");
					}

					@Override
					protected void onDismiss() {
						SingleClickSync.clickUnlock(HrWorkMain.this);
					}

				}.show(R.string.prompt, R.string.ready_noon_sign_in);
				break;
			case R.id.night_layout:
			case R.id.night_sign_out:
				new PromptOkCancel(this) {

					@Override
					protected void onOk() {
						savehrWorkUITask task = new savehrWorkUITask();
						task.execute("2");
					}

					@Override
					protected void onDismiss() {
						SingleClickSync.clickUnlock(HrWorkMain.this);
					}

				}.show(R.string.prompt, R.string.ready_sign_out);
				break;
			default:
				break;
			}
		}
	}
}
