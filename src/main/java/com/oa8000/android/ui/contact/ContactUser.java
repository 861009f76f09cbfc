/*
 * Lists the contacts of the category held in the static mCategory, using a background task that
 * calls HiContactManagerWs.fetchAddressDetail. Results are sorted with PinyinComparator and shown
 * through a ContactAdapter. A SideBar index draws its current letter in a floating overlay view.
 * Head images are then downloaded one at a time: refreshData starts a download for the first entry
 * in imgList, and each finished download posts message 9 to ContactHandler, which removes that
 * contact and starts the next. The search box filters names by substring. Long-press menu groups
 * call, text, or add or edit a device contact, and the right footer button reloads with
 * updateAddress set.
 */
package com.oa8000.android.ui.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiContactManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Contact;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.ContactAdapter;
import com.oa8000.android.util.PingYinUtil;
import com.oa8000.android.util.PinyinComparator;
import com.oa8000.android.util.SideBar;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述 ：通讯录
 */
public class ContactUser extends BaseAct implements View.OnClickListener {

	/** 点击第几个联系人 */
	public int currentPosition = -1;

	// 联系人列表
	private ListView listView;

	// 搜索
	private EditText edtSearch;

	// 适配器
	private ContactAdapter contactAdapter;

	private TextView mDialogText;
	/**
	 * Written by ContactMain before this screen starts. Codes 0, 1 and 2 select which category the
	 * task loads; any other value loads nothing.
	 */
	public static int mCategory = 2;

	HashMap<String, String> pathMap = new HashMap<String, String>();
	/**
	 * contactList feeds the list and the search. imgList is the queue of contacts whose head
	 * images are still to be downloaded. Both are filled from the same task results.
	 */
	private List<Contact> contactList = new ArrayList<Contact>();
	private List<Contact> imgList = new ArrayList<Contact>();
	private ShortUITask msgTask = null;
	private SideBar indexBar;
	private WindowManager mWindowManager;
	/**
	 * Download folder for head images. It is passed to getImgStream with a trailing slash.
	 */
	private String imagePath = Environment.getExternalStorageDirectory()
			+ "/"
			+ App.APP_DIR_NAME
			+ "/"
			+ App.BASE_KEY
			+ "/"
			+ "headImage";

	boolean updateAddress = false;
	
	/**
	 * 电话管理
	 */
	private TelephonyManager mTelephonyManager;
	/**
	 * 选择的电话号码
	 */
	private String telNumber;
	/**
	 * PICK_PERSON=50
	 */
	private static int PICK_PERSON = 50;

	/** oncreate时的上下文 */
	private Context mContext;
	/**
	 * 头像下载完成后的消息处理
	 */
	private ContactHandler handler;
	/**
	 * Set when home is pressed. While it is true, a finished download no longer posts to the
	 * handler, so the image chain stops.
	 */
	private boolean isStopFlg;

	/**
	 * 创建界面并开始加载通讯录
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			String str = savedInstanceState.getString("quit");
			if (str != null) {
				return;
			}
		}

		setContentView(R.layout.contact_user_main);
		// The handler must exist before any DownLoadImgeTask finishes and posts to it.
		handler = new ContactHandler();
		initLoadingView();
		initFooterView();
		mContext = this;
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// The task starts before init(), but onPostExecute runs on the main thread only after
		// onCreate returns. listView and mTelephonyManager are therefore set by the time
		// refreshData uses them.
		msgTask = new ShortUITask();
		msgTask.execute();

		init();

	}

	/**
	 * 初始化资源文件
	 */
	private void init() {
		// 电话管理
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		listView = (ListView) findViewById(R.id.lvContact);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		// The bar height is the active height minus dip2px(activeHeight / 20 + 145). For example,
		// an active height of 800 gives 185 dp to subtract.
		int screenHeight = Util.getActiveHeight(this, true)
				- Util.dip2px(this, Util.getActiveHeight(this, true) / 20 + 145)  ;
		indexBar.setItemHeight(screenHeight);
		indexBar.setListView(listView);
		ImageView deskTop = (ImageView) findViewById(R.id.desktop);
		deskTop.setImageDrawable(getResources().getDrawable(
				R.drawable.sort_by_dept));
		deskTop.setVisibility(View.VISIBLE);
		deskTop.setOnClickListener(this);
		TextView btnHome = (TextView) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(this);

		//返回
		backBtn.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		oaLayout.setOnClickListener(this);
		oaBtn.setOnClickListener(this);
		oaBtn.setVisibility(View.VISIBLE);
		oaBtn.setBackgroundDrawable(null);
		oaBtn.setText("更新通讯录");
		TextView mTopNavigationTitle;

		mTopNavigationTitle = (TextView) findViewById(R.id.tv_navigation_second);
		switch (mCategory) {
		case 0:
			mTopNavigationTitle.setText(R.string.contact_navigation);
			break;
		case 1:
			mTopNavigationTitle.setText(R.string.contact_navigation);
			break;
		case 2:
			mTopNavigationTitle.setText(R.string.contact_navigation);
			break;
		default:
			mTopNavigationTitle.setText(R.string.contact_navigation);
			break;
		}

		// The letter overlay is added straight to the WindowManager, not to the layout. onDestroy
		// removes it again.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// The overlay is not focusable and not touchable, so touches pass through to the list
		// beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,// 浮动窗口的方式不可触摸，使其无法获得焦点,而button不影响
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
		indexBar.postInvalidate();

		edtSearch = (EditText) findViewById(R.id.searchInput);
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change refilters the whole list.
				search();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 重写后退方法
	 */
	@Override
	protected void doBack() {
		// The overlay added to the WindowManager in init() is removed in onDestroy().
		super.backHome();
	}

	@Override
	public void onDestroy() {
		if (mDialogText != null) {
			mWindowManager.removeView(mDialogText);
		}
		super.onDestroy();
	}

	/**
	 * 重写后退按钮
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		doBack();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (!SingleClickSync.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.desktop:
				Intent intent = new Intent(this, ContactUserByDept.class);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_nv_home:
				backHome();
				break;
			case R.id.footer_left_layout:
			case R.id.footer_left:
				doBack();
				break;
			case R.id.footer_right2_layout:
			case R.id.footer_right2:
				// The list is cleared first because onPostExecute appends results with addAll
				// rather than replacing them.
				contactList.clear();
				// The adapter is null until the first load has finished.
				if (contactAdapter != null) {
					contactAdapter.clearImage();
				}
				// 通讯录详细信息
				msgTask = new ShortUITask();
				// This flag is passed to fetchAddressDetail and also triggers the completion
				// toast. imgList is not cleared, so the new results queue behind any images still
				// pending.
				msgTask.updateAddress = true;
				msgTask.execute();
				break;
			}
		}

	}

	/** ShortUITaskTask:数据. */
	private class ShortUITask extends AsyncTask<String, String, String> {
		boolean updateAddress = false;
		/**
		 * Results are collected off the main thread into this private list and copied into the
		 * shared lists only in onPostExecute, on the main thread.
		 */
		List<Contact> loaded = new ArrayList<Contact>();

		@Override
		protected String doInBackground(String... params) {
			// 通讯录详细信息

			switch (mCategory) {
			case 0:
				HashMap<String, Contact> hashMap;
				try {
					hashMap = HiContactManagerWs.fetchAddressDetail(
							0, pathMap, mContext, updateAddress);

					if (hashMap != null) {
						loaded.addAll(hashMap.values());
					}
				} catch (OaSocketTimeoutException e) {
					// After a timeout, loaded stays empty for this category. onPostExecute still
					// runs and shows whatever contactList already holds.
					alertTimeout(e);
				}

				break;
			case 1:
				HashMap<String, Contact> hashMap1;
				try {
					hashMap1 = HiContactManagerWs.fetchAddressDetail(
							1, pathMap, mContext, updateAddress);
					if (hashMap1 != null) {
						loaded.addAll(hashMap1.values());
					}
				} catch (OaSocketTimeoutException e) {
					alertTimeout(e);
				}

				break;

			case 2:
				HashMap<String, Contact> hashMap2;
				try {
					hashMap2 = HiContactManagerWs.fetchAddressDetail(
							2, pathMap, mContext, updateAddress);
					if (hashMap2 != null) {
						loaded.addAll(hashMap2.values());
					}
				} catch (OaSocketTimeoutException e) {
					alertTimeout(e);
				}

				break;
			default:
				break;
			}
			return null;
		}

		/**
		 * 加载完成后刷新列表
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Results are appended, not replaced, which is why the reload path clears contactList
			// first.
			contactList.addAll(loaded);
			imgList.addAll(loaded);
			refreshData();

			if (updateAddress) {
				CommToast.show(ContactUser.this, "通讯录数据更新完成");
			}
		}

	}

	/**
	 * Hides the loading view, sorts contactList in place, and gives a new adapter an array
	 * snapshot of it. It then starts the image chain.
	 */
	private void refreshData() {
		mRlLoading.setVisibility(View.GONE);

		// Sorting in place keeps contactList in display order, so search() with an empty query
		// shows the same order.
		Collections.sort(contactList, new PinyinComparator());

		Contact mContactArr[] = new Contact[contactList.size()];
		mContactArr = contactList.toArray(mContactArr);

		contactAdapter = new ContactAdapter(ContactUser.this,
				ContactUser.this, mContactArr, currentPosition, mCategory,
				mTelephonyManager, null);
		listView.setAdapter(contactAdapter);
		contactAdapter.notifyDataSetChanged();
		// Only the first queued contact is downloaded here. The rest follow one at a time through
		// ContactHandler.
		if (imgList.size() != 0) {
			new DownLoadImgeTask(imgList.get(0).getId(), imgList.get(0))
					.execute();
		}
	}

	@Override
	public void onHomePressed() {
		super.onHomePressed();
		isStopFlg = true;
	}

	public class ContactHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Only code 9 is handled, and that is the code DownLoadImgeTask posts.
			if (msg.what == 9) {
				Contact c = (Contact) msg.obj;
				if (imgList.size() == 0) {
					System.out
							.println("handleMessagehandleMessagehandleMessagehandleMessagehandleMessage");
				} else if (imgList.contains(c)) {
					imgList.remove(c);
					if (imgList.size() != 0) {
						new DownLoadImgeTask(imgList.get(0).getId(),
								imgList.get(0)).execute();
					}
				}
			}

		}
	}

	/**
	 * 搜索
	 * */
	private void search() {
		// Searches typed before the first load completes are ignored.
		if (contactAdapter == null) {
			return;
		}
		// With a non-blank trimmed query, the method keeps names containing it as a case-sensitive
		// substring. For example, "Li" matches "Li Ming" but not "lim". The matches are then
		// sorted and pushed into the existing adapter.
		if (edtSearch.getText().toString().trim().length() != 0) {

			List<Contact> contactLists = new ArrayList<Contact>();
			for (int i = 0; i < contactList.size(); i++) {
				if (contactList.get(i).getName()
						.contains(edtSearch.getText().toString().trim())) {
					contactLists.add(contactList.get(i));
				}

			}
			Collections.sort(contactLists, new PinyinComparator());

			Contact mContactArr[] = new Contact[contactLists.size()];
			mContactArr = contactLists.toArray(mContactArr);
			contactAdapter.setDataList(mContactArr);
			contactAdapter.notifyDataSetChanged();

		} else {
			// An empty query restores the full list.
			Collections.sort(contactList, new PinyinComparator());
			Contact mContactArr[] = new Contact[contactList.size()];
			mContactArr = contactList.toArray(mContactArr);
			contactAdapter.setDataList(mContactArr);
			contactAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 打电话，发短信，添加联系人
	 * */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 传长按哪个就是打哪个
		if (item.getGroupId() == 0) {

			switch (item.getItemId()) {
			case 0:
				// Every non-digit is stripped from the title. For example, "138-0000 1111" becomes
				// "13800001111", and a leading "+" is removed as well.
				String phone = ((String) item.getTitle()).replaceAll("\\D", "");
				Util.call(phone, mTelephonyManager, ContactUser.this);
				break;
			case 1:
				String phone2 = ((String) item.getTitle()).replaceAll("\\D", "");
				Util.call(phone2, mTelephonyManager, ContactUser.this);
				break;
			case 2:
				String phone3 = ((String) item.getTitle()).replaceAll("\\D", "");
				Util.call(phone3, mTelephonyManager, ContactUser.this);
				break;
			}

		} else if (item.getGroupId() == 1) {

			switch (item.getItemId()) {
			case 0:
				String phone = ((String) item.getTitle()).replaceAll("\\D", "");
				Util.sendMessage(phone, mTelephonyManager, ContactUser.this);
				break;
			case 1:
				String phone2 = ((String) item.getTitle()).replaceAll("\\D", "");
				Util.sendMessage(phone2, mTelephonyManager, ContactUser.this);
				break;
			case 2:
				String phone3 = ((String) item.getTitle()).replaceAll("\\D", "");
				Util.sendMessage(phone3, mTelephonyManager, ContactUser.this);
				break;
			}

		} else if (item.getGroupId() == 2) {
			String telNumber = "";
			// This is the contact currently held in the adapter's contact field.
			Contact contact = contactAdapter.contact;
			String phoneNum = "";
			switch (item.getItemId()) {
			// The phone, biz phone and mTel fields are joined with ";" in priority order, and null
			// or blank fields are skipped. Note that the biz-plus-mTel case puts mTel first. For
			// example, phone "123", a blank biz phone and mTel "456" give "123;456". If all three
			// are empty, the result is "".
			case 0:
				if (contact != null && contact.getPhone() != null
						&& !"".equals(contact.getPhone().trim())
						&& contact.getBizPhone() != null
						&& !"".equals(contact.getBizPhone().trim())
						&& contact.getmTel()!=null && !"".equals(contact.getmTel().trim())) {
					phoneNum = contact.getPhone() + ";" 
							+ contact.getBizPhone() + ";"
							+ contact.getmTel();
				} else if (contact != null && contact.getPhone() != null
						&& !"".equals(contact.getPhone().trim())
						&& contact.getBizPhone() != null
						&& !"".equals(contact.getBizPhone().trim())) {
					phoneNum = contact.getPhone() + ";"
							+ contact.getBizPhone();
				} else if (contact != null && contact.getBizPhone() != null
						&& !"".equals(contact.getBizPhone().trim())
						&& contact.getmTel()!=null && !"".equals(contact.getmTel().trim())) {
					phoneNum = contact.getmTel() + ";"
							+ contact.getBizPhone();
				} else if (contact != null && contact.getPhone() != null
						&& !"".equals(contact.getPhone().trim())
						&& contact.getmTel()!=null && !"".equals(contact.getmTel().trim())) {
					phoneNum = contact.getPhone() + ";"
							+  contact.getmTel();
				} else if (contact != null && contact.getPhone() != null
						&& !"".equals(contact.getPhone().trim())) {
					phoneNum = contact.getPhone();
				} else if (contact != null && contact.getBizPhone() != null
						&& !"".equals(contact.getBizPhone().trim())) {
					phoneNum = contact.getBizPhone();
				}else if (contact != null && contact.getmTel() != null
						&& !"".equals(contact.getmTel().trim())) {
					phoneNum = contact.getmTel();
				}
				Util.addContact(phoneNum, contact.getName(), mTelephonyManager,
						ContactUser.this);
				break;
			case 1: // 跳到已有的联系人
				// Uses the same joining rules as the add case, but the result is kept for
				// onActivityResult instead of being used now.
				if (contact != null && contact.getPhone() != null
						&& !"".equals(contact.getPhone().trim())
						&& contact.getBizPhone() != null
						&& !"".equals(contact.getBizPhone().trim())
						&& contact.getmTel()!=null && !"".equals(contact.getmTel().trim())) {
					telNumber = contact.getPhone() + ";" + contact.getBizPhone() + ";"
							+ contact.getmTel();
				} else if (contact != null && contact.getPhone() != null
						&& !"".equals(contact.getPhone().trim())
						&& contact.getBizPhone() != null
						&& !"".equals(contact.getBizPhone().trim())) {
					telNumber = contact.getPhone() + ";" + contact.getBizPhone();
				} else if (contact != null && contact.getBizPhone() != null
						&& !"".equals(contact.getBizPhone().trim())
						&& contact.getmTel()!=null && !"".equals(contact.getmTel().trim())) {
					telNumber = contact.getmTel() + ";" + contact.getBizPhone();
				} else if (contact != null && contact.getPhone() != null
						&& !"".equals(contact.getPhone().trim())
						&& contact.getmTel()!=null && !"".equals(contact.getmTel().trim())) {
					telNumber = contact.getPhone() + ";" +  contact.getmTel();
				} else if (contact != null && contact.getPhone() != null
						&& !"".equals(contact.getPhone().trim())) {
					telNumber = contact.getPhone();
				} else if (contact != null && contact.getBizPhone() != null
						&& !"".equals(contact.getBizPhone().trim())) {
					telNumber = contact.getBizPhone();
				} else if (contact != null && contact.getmTel() != null
						&& !"".equals(contact.getmTel().trim())) {
					telNumber = contact.getmTel();
				}
				Intent intent = new Intent();
				// Stored in the field because the local value is gone by the time the picker
				// returns.
				ContactUser.this.telNumber = telNumber;
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				// PICK_PERSON, set to 50, is the request code that onActivityResult checks.
				startActivityForResult(intent, PICK_PERSON);
				break;
			}
		}
		// The super result is returned even when one of the cases above handled the item.
		return super.onContextItemSelected(item);

	}

	/**
	 * 查找名称相同或拼音首字母匹配的联系人位置
	 * 
	 * @param str
	 * @return int 联系人位置
	 */
	private int getIndexForSearch(String str) {
		// Returns the first contact whose name matches exactly. Otherwise it returns the first
		// contact whose getPy equals, ignoring case, the first character of
		// PingYinUtil.getPingYin(str). If neither matches, it returns 0.
		int index = 0;
		for (int i = 0; i < contactList.size(); i++) {
			if (str.equals(contactList.get(i).getName())) {
				index = i;
				return index;
			}
		}
		String strPinYin = String.valueOf(PingYinUtil.getPingYin(str).charAt(0));
		for (int i = 0; i < contactList.size(); i++) {
			if (strPinYin.equalsIgnoreCase(contactList.get(i).getPy())) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 编辑选中的已有联系人
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on a successful pick for PICK_PERSON that returns data.
		if (resultCode == RESULT_OK && requestCode == PICK_PERSON && data != null) {
			// 选择联系人。
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			Cursor cursor = reContentResolverol.query(contactData, null, null, null,
					null);
			// The _ID is read from the first row, and the cursor is closed before the edit screen
			// starts.
			cursor.moveToFirst();
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			cursor.close();
			// Opens the chosen device contact for editing, using the numbers joined in the context
			// menu.
			Util.editContact(this, telNumber, contactId);
		}
	}

	
	/**
	 * Downloads one contact's head image into imagePath and then hands control back to
	 * ContactHandler so the next image can start.
	 */
	public class DownLoadImgeTask extends AsyncTask<String, String, String> {
		String id;
		Contact c;

		public DownLoadImgeTask(String id, Contact c) {
			this.id = id;
			this.c = c;
		}

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			try {
				// A timeout is swallowed and the result stays null. onPostExecute still posts, so
				// the chain moves on to the next contact.
				s = HiContactManagerWs.getImgStream(id, imagePath + "/");
			} catch (OaSocketTimeoutException e) {
			}
			return s;
		}

		/**
		 * 下载完成后通知下载下一个头像
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// No message is posted once the activity is finishing or home has been pressed, which
			// ends the download chain.
			if (!isFinishing() && !isStopFlg) {
				Message msg = handler.obtainMessage();
				msg.what = 9;
				msg.obj = c;
				handler.sendMessage(msg);
			}
		}

	}

}
