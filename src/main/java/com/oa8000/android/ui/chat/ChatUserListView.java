/*
 * Builds the full address-book chat list behind a letter SideBar and a floating letter overlay.
 * The constructor wires the bar, the overlay and the search box, then adds the two fixed group
 * entries. ShortUITask then fetches contacts in the background, sorts everything with
 * PinyinComparator and only then creates the ChatUserAdapter. Until that finishes chatUserAdapter
 * is null and search returns at once. contactlist stays the master copy, and the adapter only ever
 * receives sorted array copies of it or of a filtered subset. removeView must run on close to
 * detach the overlay window.
 */
package com.oa8000.android.ui.chat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiContactManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Contact;
import com.oa8000.android.util.ChatUserAdapter;
import com.oa8000.android.util.PingYinUtil;
import com.oa8000.android.util.PinyinComparator;
import com.oa8000.android.util.SideBar;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChatUserListView {

	// 上下文
	private Context mContext;
	private TextView mDialogText;

	/**
	 * Master list: searches build filtered copies and never replace it, so clearing the query
	 * restores every contact.
	 */
	private List<Contact> contactlist = new ArrayList<Contact>();

	// 所选中的 行号
	public int currentPosition = -1;
	private String mCurrentName = "";

	public EditText edtSearch;
	public SideBar indexBar;
	public ListView listView;
	ShortUITask msgTask = null;

	private ChatMain chatMain;
	private ChatUserAdapter chatUserAdapter;
	private WindowManager mWindowManager;
	

	/**
	 * This constructor skips init, so chatMain, listView and the search box stay null and search
	 * or removeView would fail.
	 */
	public ChatUserListView(Context context) {
		mContext = context;
	}
	
	public ChatUserListView(Context context,ChatMain chatMain, WindowManager mWindowManager) {
		mContext = context;
		this.chatMain = chatMain;
		this.mWindowManager = mWindowManager;
		init();
	}

	public void init() {
		listView = (ListView) chatMain.findViewById(R.id.chat_user_listView);
		indexBar = (SideBar) chatMain.findViewById(R.id.sideBar);
		indexBar.setVisibility(View.VISIBLE);
		// The side bar's item height is the active screen height minus 210 dp converted to pixels,
		// leaving room for the header and search areas.
		int lsHeight = Util.getActiveHeight(chatMain, true) - Util.dip2px(chatMain, 210.0F);
		indexBar.setItemHeight(lsHeight);
		indexBar.setListView(listView);
		indexBar.setScale(Util.getActiveHeight(chatMain, true));

		mDialogText = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE); // 隐藏显示

		// The overlay is neither focusable nor touchable, so touches pass through it to the list
		// beneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// The overlay is added through the static ChatMain.mWindowManager but removed through the
		// field; both must be the same manager or removeView fails.
		ChatMain.mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
		indexBar.postInvalidate();

		edtSearch = (EditText) chatMain.findViewById(R.id.searchInput);
		edtSearch.setVisibility(View.VISIBLE);
		
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// The list is filtered again on every keystroke.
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

		// The fixed entries go in before the fetch so they are sorted together with the fetched
		// contacts.
		addInitListDate();
		
		msgTask = new ShortUITask();
		msgTask.execute();
	}

	private void addInitListDate() {
		Contact c1 =  new Contact();
		c1.setId("group_chat");
		c1.setName("群");
		Contact c2 =  new Contact();
		c2.setId("discuss_group_chat");
		c2.setName("讨论组");
		
		contactlist.add(c1);
		contactlist.add(c2);
	}

	/**
	 * 获取名字的索引值
	 */
	private int getIndexForSearch(String s) {
		// The exact name is tried first; failing that, the first contact whose py equals the first
		// pinyin letter of s, ignoring case, wins, and 0 is returned when neither matches.
		int index, cahr;
		for (index = 0; index < contactlist.size(); index++) {
			if (s.equals(contactlist.get(index).getName())) {
				return index;
			}
		}
		String pinyin = PingYinUtil.getPingYin(s);
		s = pinyin.charAt(0) + "";
		for (cahr = 0; cahr < contactlist.size(); cahr++) {
			if (s.equalsIgnoreCase(contactlist.get(cahr).getPy())) {
				return cahr;
			}
		}
		return 0;
	}

	/**
	 * 关闭时 移除 dailog
	 */
	public void removeView() {

		mWindowManager.removeView(mDialogText);
	}

	/**
	 * 调用查找
	 */
	private void search() {

		if (chatUserAdapter == null) {
			return;
		}
		// A blank or whitespace-only query shows the whole list again, re-sorted.
		if (edtSearch.getText().toString().trim().length() == 0) {
			Collections.sort(contactlist, new PinyinComparator());
			Contact [] contacObjs = new Contact[contactlist.size()];
			Contact[] contacs = contactlist.toArray(contacObjs);
			chatUserAdapter.setDataList(contacs);
			chatUserAdapter.notifyDataSetChanged();
		} else {
			List<Contact> contactlistFilter = new ArrayList<Contact>();

			for (int i = 0; i < contactlist.size(); i++) {
				// Matching is a case-sensitive substring test on the trimmed query, so " 李 "
				// matches a name such as "李四".
				if (contactlist.get(i).getName()
						.contains(edtSearch.getText().toString().trim())) {
					contactlistFilter.add(contactlist.get(i));
				}
			}
			// 按照首字母排列
			Collections.sort(contactlistFilter, new PinyinComparator());

			Contact [] contacObjs = new Contact[contactlistFilter.size()];
			Contact[] contacs = contactlistFilter.toArray(contacObjs);
			chatUserAdapter.setDataList(contacs);
			
			chatUserAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * 类名称：ItemClickListener 类描述：条目点击 事件
	 * 
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			currentPosition = position;
			
			// The adapter keeps its own copy of the selection, so both fields must be updated
			// before redrawing.
			chatUserAdapter.currentPosition = position;
			chatUserAdapter.notifyDataSetChanged();

		}

	}


	/**
	 * 显示通讯录
	 */
	private class ShortUITask extends AsyncTask<String, String, String>	{

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, Contact> contacs = null;
			try {
				contacs = HiContactManagerWs.fetchAddressDetail(2, null,
						mContext, false);
				if (contacs == null) {
					return null;
				}
			} catch (OaSocketTimeoutException e) {
				chatMain.alertTimeout(e);
				return null;
			}

			// contactlist is changed on the worker thread; it reaches an adapter only afterwards,
			// in onPostExecute.
			contactlist.addAll(contacs.values());
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or timed-out fetch still gets here, so the adapter is created with at least
			// the two fixed entries.
			Collections.sort(contactlist, new PinyinComparator());
			Contact [] contacObjs = new Contact[contactlist.size()];
			Contact[] contacs = contactlist.toArray(contacObjs);
			
			
			chatUserAdapter = new ChatUserAdapter(mContext, chatMain,
					contacs, currentPosition, null);
			listView.setAdapter(chatUserAdapter);
			chatUserAdapter.notifyDataSetChanged();
			
		}
	}
	
	
}
