/*
 * Builds the department-based chat list and loads users one department at a time. The adapter is
 * bound at once to contactlist, which then holds only the two fixed group entries. GetDeptListTask
 * fetches the departments into deptList and starts GetUserListByDept for the first one. Each user
 * task appends its users and posts a message, and ChatHandler then drops the finished department
 * from the head of deptList and starts the next. Requests therefore run strictly one after
 * another, and the list refreshes after each department.
 */
package com.oa8000.android.ui.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.oa8000.android.R;
import com.oa8000.android.dao.UserManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Contact;
import com.oa8000.android.model.UserSelectItem;
import com.oa8000.android.util.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class ChatUserListViewForDept{
	private ChatMain chatMain;
	private Context context;
	public ListView listView;
	public EditText edtSearch;
	/**
	 * Shared by reference with the adapter, so appended users show up after notifyDataSetChanged.
	 */
	private List<UserSelectItem> contactlist = new ArrayList<UserSelectItem>();
	/**
	 * Works as a queue: index 0 is always the department whose users are being loaded.
	 */
	private List<UserSelectItem> deptList = new ArrayList<UserSelectItem>();
	private ChatUserListForDeptAdapter chatUserAdapter;
	
	private ChatHandler handler;
	
	public ChatUserListViewForDept(ChatMain chatMain,Context context) {
		this.chatMain = chatMain;
		this.context = context;
		initData();
	}

	private void initData() {
		listView = (ListView) chatMain.findViewById(R.id.chat_user_listView);
		
		handler = new ChatHandler();
		
		edtSearch = (EditText) chatMain.findViewById(R.id.searchInput);
		edtSearch.setVisibility(View.VISIBLE);

		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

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

		addInitListDate();
		
		
		chatUserAdapter = new ChatUserListForDeptAdapter(context, contactlist, chatMain);
		listView.setAdapter(chatUserAdapter);
		chatUserAdapter.notifyDataSetChanged();
		// 异步加载部门列表
		GetDeptListTask getDeptListTask = new GetDeptListTask();
		getDeptListTask.execute();
	}

	private void addInitListDate() {
		UserSelectItem c1 =  new UserSelectItem();
		c1.setmId("group_chat");
		c1.setmLeftname("群");
		UserSelectItem c2 =  new UserSelectItem();
		c2.setmId("discuss_group_chat");
		c2.setmLeftname("讨论组");
		
		contactlist.add(c1);
		contactlist.add(c2);
	}

	/**
	 * 调用查找
	 */
	private void search() {

		if (edtSearch.getText().toString().trim().length() == 0) {
			// Sorting in place reorders the list the adapter shares, so any later appends land
			// after the sorted entries.
			Collections.sort(contactlist, new PinyinComparator(true));
			// Catalog headers appear only in the unfiltered view.
			chatUserAdapter.setShowClass(true);
			// This points the adapter back at the shared list after a filtered copy was shown.
			chatUserAdapter.setDataList(contactlist);
			chatUserAdapter.notifyDataSetChanged();
		} else {
			List<UserSelectItem> contactlistFilter = new ArrayList<UserSelectItem>();

			for (int i = 0; i < contactlist.size(); i++) {
				if (contactlist.get(i).getmLeftname()
						.contains(edtSearch.getText().toString().trim())) {
					contactlistFilter.add(contactlist.get(i));
				}
			}
			// 按照首字母排列
			Collections.sort(contactlistFilter, new PinyinComparator(true));

			chatUserAdapter.setShowClass(false);
			chatUserAdapter.setDataList(contactlistFilter);
			chatUserAdapter.notifyDataSetChanged();
		}
	}

	private class GetDeptListTask extends AsyncTask<String, String, ArrayList<UserSelectItem>>{

		@Override
		protected ArrayList<UserSelectItem> doInBackground(String... params) {
			// This local shadows the outer deptList; the results are merged into it in
			// onPostExecute.
			ArrayList<UserSelectItem> deptList = null;
			
			LinkedHashMap<String, Contact> checkList =new LinkedHashMap<String, Contact>();
			try {
				deptList = UserManagerWs.getDeptList(checkList, null, true);
			} catch (OaSocketTimeoutException e) {
				e.printStackTrace();
			}
			
			return deptList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<UserSelectItem> result) {
			
			super.onPostExecute(result);
			// A failed or empty department fetch starts no user tasks, leaving only the fixed
			// entries.
			if (result != null && !result.isEmpty()) {
				deptList.addAll(result);
				// The first department stays at index 0 until ChatHandler removes it after its
				// users arrive.
				new GetUserListByDept(result.get(0)).execute();
			}
		}
		
	}
	
	private class GetUserListByDept extends AsyncTask<String, String, ArrayList<UserSelectItem>>{
		private UserSelectItem user;
		
		public GetUserListByDept(UserSelectItem user) {
			this.user = user;
		}
		
		@Override
		protected ArrayList<UserSelectItem> doInBackground(String... params) {
			ArrayList<UserSelectItem> userList = null;
			
			LinkedHashMap<String, Contact> checkList =new LinkedHashMap<String, Contact>();
			try {
				userList = UserManagerWs.getUserList(user.getmId(), checkList);
			} catch (OaSocketTimeoutException e) {
				e.printStackTrace();
			}
			
			return userList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<UserSelectItem> result) {
			
			super.onPostExecute(result);
			// A null result, such as a timeout, adds no users, but the message still moves the queue
			// on to the next department.
			if (result != null) {
				// Users are appended unsorted at the end; while a filter is active the adapter
				// shows the filtered copy, so they appear only after the query changes.
				contactlist.addAll(result);
			}
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}
	}
	
	private class ChatHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// 依次发送请求
			deptList.remove(0);
			if (!deptList.isEmpty()) {
				new GetUserListByDept(deptList.get(0)).execute();
			}
			
			// The list is redrawn once per finished department, including one that returned no
			// users.
			chatUserAdapter.notifyDataSetChanged();
		}
	}
}
