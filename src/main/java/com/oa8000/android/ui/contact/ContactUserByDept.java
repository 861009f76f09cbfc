/*
 * Shows the contacts of one department, grouped by department, in a list. It loads them in the
 * background and then fetches their head images one after another. On start, and again when the
 * update button is pressed, ShortUITask fetches contacts through HiContactManagerWs, appends them
 * to contactList and imgList, and regroups them into contactListByDept for a new adapter. Each
 * DownLoadImgeTask posts message 9 to ContactHandler, which drops that contact from imgList and
 * starts the download for the next head of the list. Search text filters the grouped list by name,
 * and the context menu dials, texts, adds or merges a contact's numbers.
 */
package com.oa8000.android.ui.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.view.MenuItem;
import android.view.View;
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
import com.oa8000.android.util.PinyinComparator;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ContactUserByDept extends BaseAct implements View.OnClickListener {
	/**
	 * 个别部门通讯录列表
	 */
	public ListView listView;
	/**
	 * 搜索框
	 */
	public EditText edtSearch;
	/**
	 * Passed to fetchAddressDetail on every fetch; this class itself puts no entries in it.
	 */
	HashMap<String, String> pathMap = new HashMap<String, String>();
	/**
	 * Request code for the system contact picker, checked again in onActivityResult.
	 */
	private static int PICK_PERSON = 50;
	/**
	 * 分类方式
	 */
	public static int mCategory = 2;

	/**
	 * Numbers of the contact chosen for merging, stored before the picker opens and read back in
	 * onActivityResult.
	 */
	private String telNumber;
	
	// 通讯录适配器
	private ContactUserByDeptAdapter userAdapter;

	/**
	 * The list the adapter shows while the search box is empty; sortByDept rebuilds it in place,
	 * so an adapter holding this reference sees the new order.
	 */
	private List<Contact> contactListByDept = new ArrayList<Contact>();
	/**
	 * Every fetched contact in arrival order; only the update button clears it, so fetches
	 * otherwise accumulate.
	 */
	private LinkedList<Contact> contactList = new LinkedList<Contact>();

	private ShortUITask msgTask = null;

	private int count = 0;
	private Context mContext;
	// 判断手机状态
	private TelephonyManager mTelephonyManager;
	/**
	 * Directory handed to getImgStream, with a trailing slash added at the call site.
	 */
	private String imagePath = Environment.getExternalStorageDirectory() + "/" + App.APP_DIR_NAME + "/" + App.BASE_KEY + "/headImage";
	private ContactHandler handler;
	/**
	 * Once set by a Home press, DownLoadImgeTask stops posting completions, which ends the image
	 * chain for this instance.
	 */
	private boolean isStopFlg;
	boolean updateAddress = false;
	/**
	 * Queue of contacts whose images are still wanted; the head is the one being downloaded.
	 */
	private List<Contact> imgList = new ArrayList<Contact>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state carrying "quit" returns before the layout, handler and views exist, so
		// nothing else in the activity is set up.
		if (savedInstanceState != null && savedInstanceState.getString("quit") != null) {
			return;
		}
		setContentView(R.layout.contact_user_by_dept);
		// Created before initData because the download tasks started from there post their results
		// to it.
		handler = new ContactHandler();
		mContext = this;
		
		// 初始化加载视图
		initLoadingView();
		// 初始化底部页尾
		initFooterView();
		initData();
	}

	/**
	 * 初始化UI
	 */
	private void initData() {
		// 获得当前电话状态
		mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		
		// This icon leads to the pinyin-sorted ContactUser screen through the desktop case in
		// onClick.
		ImageView deskTop = (ImageView) findViewById(R.id.desktop);
		deskTop.setImageDrawable(getResources().getDrawable(R.drawable.sort_by_pinyin));
		deskTop.setVisibility(View.VISIBLE);
		deskTop.setOnClickListener(this);
		
		TextView btnHome = (TextView) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(this);
		
		backBtn.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		oaLayout.setOnClickListener(this);
		oaBtn.setOnClickListener(this);		
		oaBtn.setVisibility(View.VISIBLE);
		oaBtn.setBackgroundDrawable(null);
		oaBtn.setText("更新通讯录");
		
		TextView contactTitle = (TextView) findViewById(R.id.tv_navigation_second);
		contactTitle.setText(R.string.contact_navigation);
		
		listView = (ListView) findViewById(R.id.lvContact);
		edtSearch = (EditText) findViewById(R.id.searchInput);
		edtSearch.setVisibility(View.VISIBLE);
		// Every keystroke reruns search over the whole grouped list.
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 搜索
				search();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// Bound to the still-empty grouped list, so nothing shows until ShortUITask finishes and
		// replaces this adapter.
		userAdapter = new ContactUserByDeptAdapter(this, this, contactListByDept, -1, mCategory, mTelephonyManager, null);
		listView.setAdapter(userAdapter);
		userAdapter.notifyDataSetChanged();
		
		// First load with updateAddress left false, so no completion toast appears.
		new ShortUITask().execute();

	}

	/**
	 * 点击监听
	 * @param
	 */
	@Override
	public void onClick(View v) {
		// Drops a click that follows too closely on the previous one.
		if(SingleClickSync.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.footer_left_layout:
		case R.id.footer_left:
			// 主页按钮
			backHome();
			break;
		case R.id.footer_right2_layout:
		case R.id.footer_right2:
			//更新通讯录
			//清空联系人列表
			contactList.clear();
			contactListByDept.clear();
			//清空缓存图片
			userAdapter.clearImage();
			msgTask = new ShortUITask();
			// 设置更新通讯录时
			msgTask.updateAddress = true;
			msgTask.execute();
			break;
		case R.id.btn_nv_home:
			// 主页按钮
			backHome();
			break;
		case R.id.desktop:
			Intent intent = new Intent(this, com.oa8000.android.ui.contact.ContactUser.class);
			startActivity(intent);
			// Finishing keeps this screen off the back stack after switching to the pinyin view.
			finish();
			break;
		}
		
	}

	/**
	 * 将ContactList按部门分类
	 */
	private void sortByDept(){
		//子部门
		List<String> deptIdList = new ArrayList<String>();
		// First pass collects distinct department ids in first-seen order; the second pass appends
		// each department's contacts together, e.g. A(d1), B(d2), C(d1) becomes A, C, B.
		for(int i = 0; i < contactList.size(); i++){
			String contactDeptId = contactList.get(i).getDeptId();
			if(!deptIdList.contains(contactDeptId)){
				deptIdList.add(contactDeptId);
			}
		}

		// Cleared first so that repeated calls, such as each emptied search, do not duplicate
		// entries.
		contactListByDept.clear();
		//遍历deptIdList
		for(int i = 0; i < deptIdList.size(); i++){
			String deptId = deptIdList.get(i);
			for(int j = 0; j < contactList.size(); j++){
				if(contactList.get(j).getDeptId().equals(deptId)){
					contactListByDept.add(contactList.get(j));
				}
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 当resultCode为OK且本次请求代码为PICK_PERSON(即选择联系人) 时
		if ((resultCode == RESULT_OK) && (requestCode == PICK_PERSON)) {
			// 如果data不为空
			if (data != null) {
				// 获取到ContentResolver实例
				ContentResolver reContentResolverol = getContentResolver();
				// 获得联系人访问路径
				Uri contactData = data.getData();
				// 执行查询
				Cursor cursor = reContentResolverol.query(contactData, null, null, null, null);
				// 向下滑动
				cursor.moveToFirst();
				// 获得Contact ID
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				cursor.close();
				// Passes the picked system contact's id with the numbers saved in telNumber, so
				// those numbers go to that contact.
				Util.editContact(this, telNumber, contactId);
			}
		}
	}
	
	/**
	 * 搜索
	 */
	private void search() {
		// Non-blank text switches to a flat, case-sensitive name-substring match, sorted by
		// PinyinComparator with group headings turned off.
		if (!edtSearch.getText().toString().trim().equals("")) {// 所有查询按钮都采用搜索功能进行查询
			List<Contact> list = new ArrayList<Contact>();
			for (int i = 0; i < contactListByDept.size(); i++) {
				boolean isAdd = false;
				isAdd = contactListByDept.get(i).getName().contains(edtSearch.getText().toString().trim());
				if (isAdd) {
					list.add(contactListByDept.get(i));

				}
			}

			// 排序
			PinyinComparator comparator = new PinyinComparator();
			// 按字母排序
			Collections.sort(list, comparator);
			// 设置显示不显示字母
			userAdapter.setShowClass(false);
			// The adapter gets a fresh list while contactListByDept stays intact, so clearing the
			// box can restore the grouping.
			userAdapter.setDataList(list);
			userAdapter.notifyDataSetChanged();
		} else {
			// 恢复按部门分组
			sortByDept();
			// 设置显示不显示字母
			userAdapter.setShowClass(true);
			userAdapter.setDataList(contactListByDept);
			userAdapter.notifyDataSetChanged();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 获取要拨
		if (item.getGroupId() == 0) {
			// Group 0 dials and group 1 texts the number in the item title, stripped to digits,
			// e.g. "138-0000 1111" becomes "13800001111"; all three item ids behave alike.
			switch (item.getItemId()) {
			case 0:
				String phoneNumber = ((String) item.getTitle()).replaceAll("\\D", "");
				Util.call(phoneNumber, mTelephonyManager, this);
				break;
			case 1:
				phoneNumber = ((String) item.getTitle()).replaceAll("\\D", "");
				Util.call(phoneNumber, mTelephonyManager, this);
				break;
			case 2:
				phoneNumber = ((String) item.getTitle()).replaceAll("\\D", "");
				Util.call(phoneNumber, mTelephonyManager, this);
				break;
			}
		} else if (item.getGroupId() == 1) {
			switch (item.getItemId()) {
			case 0:
				String phoneNumber = ((String) item.getTitle()).replaceAll("\\D", "");
				Util.sendMessage(phoneNumber, mTelephonyManager, this);
				break;
			case 1:
				phoneNumber = ((String) item.getTitle()).replaceAll("\\D", "");
				Util.sendMessage(phoneNumber, mTelephonyManager, this);
				break;
			case 2:
				phoneNumber = ((String) item.getTitle()).replaceAll("\\D", "");
				Util.sendMessage(phoneNumber, mTelephonyManager, this);
				break;
			}
		} else if (item.getGroupId() == 2) {
			// Group 2 acts on the contact currently held in the adapter's contact field.
			Contact contact = userAdapter.contact;
			switch (item.getItemId()) {
			case 0:
				// 获得电话
				String phone = "";
				// Joins the non-blank numbers with ";": all three give phone;biz;mTel; (trailing
				// separator only in this case), and biz plus mTel alone give "mTel;biz", e.g.
				// "456;123". No numbers give "".
				if (contact != null && contact.getPhone() != null && !"".equals(contact.getPhone().trim()) && contact.getBizPhone() != null
						&& !"".equals(contact.getBizPhone().trim()) && contact.getmTel() != null && !"".equals(contact.getmTel().trim())) {
					phone = contact.getPhone() + ";" + contact.getBizPhone() + ";" + contact.getmTel() + ";";
				} else if (contact != null && contact.getPhone() != null && !"".equals(contact.getPhone().trim()) && contact.getBizPhone() != null
						&& !"".equals(contact.getBizPhone().trim())) {
					phone = contact.getPhone() + ";" + contact.getBizPhone();
				} else if (contact != null && contact.getBizPhone() != null && !"".equals(contact.getBizPhone().trim()) && contact.getmTel() != null
						&& !"".equals(contact.getmTel().trim())) {
					phone = contact.getmTel() + ";" + contact.getBizPhone();
				} else if (contact != null && contact.getPhone() != null && !"".equals(contact.getPhone().trim()) && contact.getmTel() != null
						&& !"".equals(contact.getmTel().trim())) {
					phone = contact.getPhone() + ";" + contact.getmTel();
				} else if (contact != null && contact.getPhone() != null && !"".equals(contact.getPhone().trim())) {
					phone = contact.getPhone();
				} else if (contact != null && contact.getBizPhone() != null && !"".equals(contact.getBizPhone().trim())) {
					phone = contact.getBizPhone();
				} else if (contact != null && contact.getmTel() != null && !"".equals(contact.getmTel().trim())) {
					phone = contact.getmTel();
				}
				// Creates a new device contact under the contact's name.
				Util.addContact(phone, contact.getName(), mTelephonyManager, this);
				break;
			case 1:
				phone = "";
				if (contact != null && contact.getPhone() != null && !"".equals(contact.getPhone().trim()) && contact.getBizPhone() != null
						&& !"".equals(contact.getBizPhone().trim()) && contact.getmTel() != null && !"".equals(contact.getmTel().trim())) {
					phone = contact.getPhone() + ";" + contact.getBizPhone() + ";" + contact.getmTel();
				} else if (contact != null && contact.getPhone() != null && !"".equals(contact.getPhone().trim()) && contact.getBizPhone() != null
						&& !"".equals(contact.getBizPhone().trim())) {
					phone = contact.getPhone() + ";" + contact.getBizPhone();
				} else if (contact != null && contact.getBizPhone() != null && !"".equals(contact.getBizPhone().trim()) && contact.getmTel() != null
						&& !"".equals(contact.getmTel().trim())) {
					phone = contact.getmTel() + ";" + contact.getBizPhone();
				} else if (contact != null && contact.getPhone() != null && !"".equals(contact.getPhone().trim()) && contact.getmTel() != null
						&& !"".equals(contact.getmTel().trim())) {
					phone = contact.getPhone() + ";" + contact.getmTel();
				} else if (contact != null && contact.getPhone() != null && !"".equals(contact.getPhone().trim())) {
					phone = contact.getPhone();
				} else if (contact != null && contact.getBizPhone() != null && !"".equals(contact.getBizPhone().trim())) {
					phone = contact.getBizPhone();
				} else if (contact != null && contact.getmTel() != null && !"".equals(contact.getmTel().trim())) {
					phone = contact.getmTel();
				}
				// Saves the numbers, then opens the system picker so onActivityResult can merge
				// them into an existing contact.
				Intent intent = new Intent();
				telNumber = phone;
				// 设置Action属性为PICK以打开系统选择联系人的Activity
				intent.setAction(Intent.ACTION_PICK);
				// 设置Uri数据为ContactsContract.Contacts.CONTENT_URI
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, PICK_PERSON);// 用PICK_PERSON代表"选择联系人"操作
				break;
			}
		}
		// Defers to the superclass after handling, whatever the group.
		return super.onContextItemSelected(item);
	}
	/**
	 * 更新部门内通讯录
	 */
	private class ShortUITask extends AsyncTask<String, String, String> {
		// 是否更新地址
		boolean updateAddress = false;
		/**
		 * Written on the background thread and read on the UI thread in onPostExecute; it stays
		 * null after a timeout or when mCategory is not 2.
		 */
		private HashMap<String, Contact> fetched;
		@Override
		protected String doInBackground(String... params) {
			HashMap<String, Contact> map;
			switch (mCategory) {
			// 个别部门
			case 2:
				try {
					// Runs off the UI thread and keeps the fetched contacts for onPostExecute to add
					// to contactList and imgList. On a timeout an alert is shown and the lists stay as they were.
					map = HiContactManagerWs.fetchAddressDetail(2, pathMap,
							mContext,updateAddress);
					fetched = map;
				} catch (OaSocketTimeoutException e1) {
					alertTimeout(e1);
				}
				break;
			}
			return null;
		}

		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (fetched != null) {
				// Only the map's values are kept, and they are added to both the display source
				// and the image queue.
				contactList.addAll(fetched.values());
				//将所有联系人存入imgList以下载头像
				imgList.addAll(fetched.values());
			}
			//按部门重新分类
			sortByDept();
			initLoadingHide();
			// A new adapter replaces the earlier one, and later searches and context-menu lookups
			// use this instance through userAdapter.
			userAdapter = new ContactUserByDeptAdapter(ContactUserByDept.this,ContactUserByDept.this, contactListByDept, -1,
					mCategory, mTelephonyManager,null);
			// 通讯录列表Adapter
			listView.setAdapter(userAdapter);
			userAdapter.notifyDataSetChanged();
			// 更新通讯录后 有提示
			if(updateAddress){
				CommToast.show(ContactUserByDept.this, "通讯录数据更新完成");
			}
			
			//新增打开通讯后直接下载图片
			if(imgList.size() != 0){
				// Starts only the first download; ContactHandler starts each following one.
				new DownLoadImgeTask(imgList.get(0).getId(),imgList.get(0)).execute();
			}
			
		}
	}
	
	public class ContactHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 9 is the completion message posted by DownLoadImgeTask.
			if (msg.what == 9) {
				Contact c = (Contact) msg.obj;
				// 移除完成的下载的图片
				if (imgList.size() != 0 && imgList.contains(c)) {
					// The chain advances only when the finished contact is still in imgList;
					// otherwise no further download starts.
					imgList.remove(c);
					//移除后若imgList中还有联系人则继续下载
					if(imgList.size() != 0){
						new DownLoadImgeTask(imgList.get(0).getId(),imgList.get(0)).execute();
					}
				}
			}
		}
	}
	
	
	/**
	 * 下载联系人头像（1个）
	 * 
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
			String result = null;
			try {
				
				// A timeout is swallowed and leaves result null, yet onPostExecute still reports
				// completion, so one failed image does not stall the queue.
				result = HiContactManagerWs.getImgStream(id, imagePath + "/");
			} catch (OaSocketTimeoutException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A finishing activity or a Home press suppresses the message, which ends the download
			// chain.
			if (!isFinishing() && !isStopFlg) {
				Message msg = handler.obtainMessage();
				msg.what = 9;
				msg.obj = c;
				handler.sendMessage(msg);
			}
		}
	}
	
	// 监听到用户按下Home键后停止继续下载头像
	@Override
	public void onHomePressed() {
		super.onHomePressed();
		// Nothing in this class resets the flag, so downloads stay stopped for this instance.
		isStopFlg = true;
	}

}
