/*
 * Screen for adding extra approvers and a method to an existing trace instance. initData reads the
 * trace id, mind text, attachment and add type from the "bundle" extra. Users are picked in
 * UserSelect and the method in TraceAddTagMethodSel, and onActivityResult stores both choices.
 * Confirming the footer prompt runs doAddTag, which checks both choices and builds a
 * semicolon-joined id string. It then hands the string to a registered static TraceAddTagInterface
 * if there is one, or else posts it to HiTraceManagerWs in a background task.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.dao.UserManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Contact;
import com.oa8000.android.model.TraceResult;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.UserSelect;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.PromptOkCancel;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.List;

public class TraceAddTag extends BaseAct implements View.OnClickListener {

	/**
	 * Set from outside this class. onResume resets it before calling backHome, so each set causes
	 * one jump home.
	 */
	public static boolean mDirectBackHome = false;
	private TextView waitTraceUserView;
	/**
	 * Approvers chosen so far; addTraceUserView replaces its whole content, and while it is empty
	 * doAddTag refuses to submit.
	 */
	private List<Contact> waitTraceUserList = new ArrayList<Contact>();

	/**
	 * These four values come from the launching intent; traceMind and attachFile are only sent on
	 * the web service path, not through the interface.
	 */
	private String traceInstanceIndexId;
	private String traceMind;
	private String attachFile;
	private String addType;

	private TextView selUserBtn;
	private TextView mActvJqMethod;
	/**
	 * Display labels; doAddTag reads indexes 0 to 2, so the array must hold at least three
	 * entries.
	 */
	private String[] mJqMethodsS;
	/**
	 * Chosen method as a decimal position string, for example position 2 gives "2"; it stays null
	 * until a method is picked.
	 */
	private String mSelectedMethod;
	/**
	 * Bundle key shared with TraceAddTagMethodSel for the returned position.
	 */
	public static final String JQ_METHOD = "jqMethod";

	private static final int REQUEST_CODE_CHOOSE_APPROVER = 100;
	private static final int REQUEST_CODE_CHOOSE_METHOD = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are built only when there is no saved state or no "quit" string; otherwise they
		// stay unset.
		if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.trace_add_tag);
			initNavigation();
			initLoadingView();
			// init hides the loading view and uses footer views, so it runs after initNavigation
			// and initLoadingView.
			initData();
			init();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mDirectBackHome) {
			mDirectBackHome = false;
			TraceAddTag.super.backHome();
		}

	}

	private void init() {
		mRlLoading.setVisibility(View.GONE);
		waitTraceUserView = (TextView) findViewById(R.id.trace_add_tag_wait_trace_user);
		selUserBtn = (TextView) findViewById(R.id.trace_add_tag_sel_user_btn);
		selUserBtn.setOnClickListener(this);
		oaLayout.setOnClickListener(this);

		// The footer right button becomes the OK button; its clicks go to onClick.
		oaBtn.setVisibility(View.VISIBLE);
		oaBtn.setText(R.string.ok);
		oaBtn.setBackgroundDrawable(null);
		footerRightImge.setVisibility(View.VISIBLE);
		oaBtn.setOnClickListener(this);

		mActvJqMethod = (TextView) findViewById(R.id.add_tag_trace_method);
		mActvJqMethod.setOnClickListener(this);
		// These labels are what doAddTag compares the method text against.
		mJqMethodsS = getResources().getStringArray(R.array.trace_jq_method_s);

	}

	private void initNavigation() {
		initFooterView();
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_navigation_second)).setText(R.string.add_tag);
	}

	private void initData() {
		// The caller must supply a "bundle" extra; without it this line throws.
		Bundle b = getIntent().getBundleExtra("bundle");
		traceInstanceIndexId = b.getString("traceInstanceIndexId");
		traceMind = b.getString("traceMind");
		attachFile = b.getString("attachFile");
		addType = b.getString("addType");
	}

	/**
	 * Static hook that outlives this activity until replaced; when set, doAddTag delegates to it
	 * and doBack only finishes.
	 */
	private static TraceAddTagInterface myInterface;

	public interface TraceAddTagInterface {
		void executeAddTag(String userIdList, String addType, String selectedMethod, TraceAddTag traceAddTag);
	}

	public static void setTraceAddTagInterface(TraceAddTagInterface traceAddTagInterface) {
		myInterface = traceAddTagInterface;
	}

	/**
	 * 提交流程
	 */
	private void doAddTag() {
		if (!waitTraceUserList.isEmpty()) {
			boolean traceMethod = false;
			// The method counts as chosen only if the shown text equals one of the first three
			// labels; otherwise the choose_approve_mode toast is shown.
			for (int i = 0; i < 3; i++) {
				if (mActvJqMethod.getText().equals(mJqMethodsS[i])) {
					traceMethod = true;
				}
			}
			if (!traceMethod) {
				CommToast.show(TraceAddTag.this, R.string.choose_approve_mode);
				return;
			}
			if (myInterface != null) {
				// Builds ";" plus each id and ";", for example ids a and b give ";a;b;". A contact
				// whose id is ";;" replaces the whole string with ";;" and stops the loop.
				String userIdList = ";";
				for (Contact contact : waitTraceUserList) {
					if (";;".equals(contact.getId())) {
						userIdList = ";;";
						break;
					}
					userIdList += contact.getId() + ";";
				}
				myInterface.executeAddTag(userIdList, addType, mSelectedMethod, TraceAddTag.this);
				// Returning here keeps the web service from also being called.
				return;
			}
			new SpinnerProgressTask<Void, TraceResult>(this, R.string.wait, R.string.wait) {

				@Override
				protected TraceResult doInBackground(Void... params) {
					TraceResult result = null;

					// Same id string as in the interface path, built again on the worker thread.
					String userIdList = ";";
					for (Contact contact : waitTraceUserList) {
						if (";;".equals(contact.getId())) {
							userIdList = ";;";
							break;
						}
						userIdList += contact.getId() + ";";
					}
					try {
						result = HiTraceManagerWs.actSaveAddBtn(traceInstanceIndexId, userIdList, addType, mSelectedMethod,
								traceMind, attachFile);
					} catch (OaSocketTimeoutException e) {
						// After a timeout, result stays null and onPostExecute shows
						// operation_failure.
						alertTimeout(e);
					}
					return result;
				}

				@Override
				protected void onPostExecute(TraceResult result) {
					super.onPostExecute(result);
					// On an error flag the server text is shown and the screen stays open; on
					// success it shows the text, opens TraceShowList and finishes.
					if (result == null) {
						CommToast.show(TraceAddTag.this, R.string.operation_failure);
					} else if (result.isErrorFlag()) {
						CommToast.show(TraceAddTag.this, result.getResultInfo());
					} else {
						CommToast.show(TraceAddTag.this, result.getResultInfo());

						startActivity(new Intent(TraceAddTag.this, TraceShowList.class));
						TraceAddTag.this.finish();
					}
				}
			}.execute();
		} else {
			CommToast.show(TraceAddTag.this, R.string.please_choose_approvers);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without returning data is ignored.
		if (data == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		if (requestCode == REQUEST_CODE_CHOOSE_APPROVER && resultCode == RESULT_OK) {

			List<Contact> receivers = bundle.getParcelableArrayList("msg_receivers");
			// The net effect is that waitTraceUserList ends up holding exactly the returned
			// receivers.
			addTraceUserView(filterReceivers(waitTraceUserList, receivers));

		}

		if (requestCode == REQUEST_CODE_CHOOSE_METHOD && resultCode == RESULT_OK) {

			int position = bundle.getInt(JQ_METHOD);
			// The position is used as an index into mJqMethodsS.
			setSelectJQMethod(position);
		}
	}

	/**
	 * 两个集合进行比较: 两者都不为空且任一集合首项id为空时, 清空mReceivers; 返回receivers
	 * 
	 * @param mReceivers
	 * @param receivers
	 * @return
	 */
	private List<Contact> filterReceivers(List<Contact> mReceivers, List<Contact> receivers) {
		// With both lists non-empty, mReceivers is cleared when either first id is empty;
		// receivers is always returned unchanged.
		if (mReceivers.size() == 0) {
		} else if (receivers.size() == 0) {
		} else {
			if ("".equals(mReceivers.get(0).getId()) || "".equals(receivers.get(0).getId())) {
				mReceivers.clear();
			}
		}
		return receivers;
	}

	/**
	 * 设置选择的traceUser
	 * 
	 * @param receivers
	 */
	private void addTraceUserView(List<Contact> receivers) {

		// The display text is ";" plus each name and ";", for example names A and B give ";A;B;".
		waitTraceUserList.clear();
		waitTraceUserList.addAll(receivers);
		Contact contact;
		/** 待批办用户 */
		String showReceiver = ";";
		for (int i = 0; i < waitTraceUserList.size(); i++) {
			contact = waitTraceUserList.get(i);
			showReceiver += contact.getName() + ";";
		}
		waitTraceUserView.setText(showReceiver);
	}

	@Override
	protected void doBack() {
		// Without the hook, it reopens TraceWait with the trace id in a "bundle" extra before the
		// base back handling runs.
		if (myInterface == null) {
			Intent intent = new Intent(this, TraceWait.class);
			Bundle b = new Bundle();
			b.putString("traceInstanceIndexId", traceInstanceIndexId);
			intent.putExtra("bundle", b);
			startActivity(intent);
			finish();
			super.doBack();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// back() is called after the default back handling.
		super.onBackPressed();
		back();
	}

	public void onClick(View v) {
		// Fast repeated taps are dropped.
		if (!SingleClickSync.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.footer_left_layout:
			case R.id.footer_left:
				doBack();
				break;

			case R.id.footer_right2_layout:
			case R.id.footer_right2:
				// OK runs doAddTag; on dismiss, SingleClickSync.clickUnlock is called with this
				// activity.
				new PromptOkCancel(this) {
					@Override
					protected void onOk() {
						doAddTag();
					}

					@Override
					protected void onDismiss() {
						SingleClickSync.clickUnlock(TraceAddTag.this);
					}
				}.show(R.string.add_tag, R.string.decide_do_something);
				break;

			case R.id.add_tag_trace_method:
				selectMethod();
				break;
			case R.id.trace_add_tag_sel_user_btn:
				// 待批办用户
				selectReceiver(waitTraceUserList, REQUEST_CODE_CHOOSE_APPROVER);
				break;
			}
		}

	}

	/**
	 * 选择方法
	 * 
	 * @param position
	 */
	public void setSelectJQMethod(int position) {
		// The position must lie within mJqMethodsS; for example 1 stores "1" and shows label 1.
		mSelectedMethod = position + "";
		mActvJqMethod.setText(mJqMethodsS[position]);
	}

	private void selectReceiver(List<Contact> contacts, int requestCode) {
		// Sets the shared static picker title before the picker starts.
		App.PERSON_SELECT_TITLE = getString(R.string.sel_add_user);

		Intent intent = new Intent();
		intent.putExtra("companySelectedAbleFlag", false);
		intent.putExtra("deptSelectedAbleFlag", false);

		// With an empty list the picker opens plain; otherwise it also gets the request code,
		// start page and current ids so the picker knows the existing selection.
		if (contacts.isEmpty()) {
			intent.setClass(this, UserSelect.class);
			startActivityForResult(intent, requestCode);
		} else {

			intent.setClass(this, UserSelect.class);
			intent.putExtra("requestCode", requestCode);
			intent.putExtra("startPage", 4);

			intent.putExtra("selectedIdList", UserManagerWs.getContactsIdList(contacts));
			startActivityForResult(intent, requestCode);

		}

	}

	private void selectMethod() {

		Intent intent = new Intent();
		intent.setClass(this, TraceAddTagMethodSel.class);
		startActivityForResult(intent, REQUEST_CODE_CHOOSE_METHOD);

	}
}
