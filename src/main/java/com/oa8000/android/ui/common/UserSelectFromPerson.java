/*
 * Lets the user tick entries in a list that the caller passes in the intent, then returns the
 * ticked entries. listContact fills both AllItems and items, and any incoming "checkList" map sets
 * each row's tick by id. Ticked rows live in checkList keyed by id, and on confirm the whole map
 * goes back under "checkList" with RESULT_OK; back closes without a result. The nav title comes
 * from the static title field, which is read when the navigation is set up, and init must run
 * before initRequestData because it creates the lists, map and adapter that initRequestData fills.
 */
package com.oa8000.android.ui.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.UserSelectItem;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.UserSelectFromPersonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类型说明
 * 用户选择类
 */
@SuppressLint("ResourceAsColor")
public class UserSelectFromPerson extends BaseAct implements View.OnClickListener {

	private TextView btnAdd;

	private TextView btnSel;
	private List<UserSelectItem> items;
	/**
	 * Values are the rows themselves, so a row's mSelect and its presence here are changed
	 * together.
	 */
	private HashMap<String, UserSelectItem> checkList;
	private UserSelectFromPersonAdapter adapter;
	private boolean selected = true;
	
	/**
	 * 选择的对象id集合
	 */
	private String idList;
	
	/**
	 * 人员搜索框的定义
	 */
	private EditText edtSearch;
	
	/**
	 * 第一个导航条的定义
	 */
	private TextView tvFirstNavi;
	
	/**
	 * 导航条标题
	 */
	public static  String title;
	/**
	 * 存储全部人员变量
	 */
	private List<UserSelectItem> AllItems;
	/**
	 * Set once from AllItems.size() in initRequestData and used as the search loop bound.
	 */
	private int itemsNum;

	private ListView userSelectView;

	public static final int REQUEST_CODE_SELECT_USER = 0x000000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("quit") != null) {
			return;
		}
		
		setContentView(R.layout.user_select);

		initLoadingView();
		initNavigation();
		//初始化搜索框
		initSearchView();
		init();
		initRequestData();
	}

	/**
	 * 设置本页面的导航
	 */
	private void initNavigation() {
		initFooterView();
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		btnSel = (TextView) findViewById(R.id.btn_nv_left);
		btnSel.setOnClickListener(this);
		btnSel.setText(R.string.selected_all);
		btnAdd = (TextView) findViewById(R.id.btn_nv_home);
		btnAdd.setOnClickListener(this);
		btnAdd.setText(R.string.add_user);

		oaLayout.setOnClickListener(this);
		oaLayout.setVisibility(View.VISIBLE);
		oaBtn.setVisibility(View.VISIBLE);
		oaBtn.setText(R.string.be_sure);
		oaBtn.setOnClickListener(this);
		oaBtn.setTextColor(getResources().getColor(R.color.sys_font_color2));
		oaBtn.setTextSize(18);
		oaBtn.setBackgroundDrawable(null);
		tvFirstNavi =  (TextView) findViewById(R.id.tv_navigation_second);
		tvFirstNavi.setText(title);
	}
	
	
	/**
	 * 初始化搜索框
	 */
	private void initSearchView(){
		edtSearch = (EditText) findViewById(R.id.searchInput);

		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				String strInput = edtSearch.getText().toString();
				items.clear();
				// Blank input restores every row; otherwise a row stays if its left name, pinyin
				// or right name contains the input, case-sensitively.
				if ( s == null || "".equals(strInput.trim())) {
					//若搜索框没输入或只输入了空格，则还原items
					items.addAll(AllItems);
					adapter.notifyDataSetChanged();
					return;
				}

				for (int i = 0; i < itemsNum; i++ ) {
					UserSelectItem c = AllItems.get(i);

					if((c.mLeftname != null && c.mLeftname.indexOf(strInput) > -1) || (c.mPinyin != null && c.mPinyin.indexOf(strInput) > -1) || (c.mRightname != null && c.mRightname.indexOf(strInput) > -1)) {
						//若符合条件则把记录添加到显示的列表中
						items.add(c);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}		
	
	
	
	
	private void init() {

		items = new ArrayList<UserSelectItem>();
		AllItems = new ArrayList<UserSelectItem>();
		userSelectView = (ListView) findViewById(R.id.list_user);
		checkList = new HashMap<String, UserSelectItem>();
		
		// Search and select-all are always shown on this screen.
		edtSearch.setVisibility(View.VISIBLE);
		btnSel.setVisibility(View.VISIBLE);
		// This adapter is the only one; later changes to items or checkList just notify it.
		adapter = new UserSelectFromPersonAdapter(this, items, checkList);
		userSelectView.setAdapter(adapter);
		userSelectView.setOnItemClickListener(new ItemClickListener());
	}

	private void initRequestData() {
		initLoadingHide();
		Intent intent = getIntent();
		
		// listContact must be present, since its rows fill both lists and are iterated below.
		List<UserSelectItem> listContact = (List<UserSelectItem>) intent.getSerializableExtra("listContact");
		AllItems.addAll(listContact);
		items.addAll(listContact);
		itemsNum = AllItems.size();
		
		HashMap<String, UserSelectItem> checkList = (HashMap<String, UserSelectItem>) intent.getSerializableExtra("checkList");
		if(checkList != null)
		{
			this.checkList.putAll(checkList);
			// A row takes mSelect from the map entry with the same id: a row "u1" with an entry
			// "u1" whose mSelect is true is shown ticked.
			for (int i = 0; i < listContact.size(); i++) {
				if(checkList.get(listContact.get(i).mId)!=null)
				{
					UserSelectItem userSelectItem = checkList.get(listContact.get(i).mId);
					listContact.get(i).mSelect = userSelectItem.mSelect;
				}
			}
		}
	
			adapter.notifyDataSetChanged();

	}


	/**************************************************************************************
	 * 方法名：	selectUser
	 * 功能描述：	选择人员
	 * 接收参数：	UserSelectItem item:人员
	 * 返回值：	无
	 **************************************************************************************/
	private void selectUser(UserSelectItem item) {
		if (item.mSelect) {
			item.mSelect = false;
			checkList.remove(item.mId);
		} else {
			item.mSelect = true;
			// The row object itself is stored, and removeAllUser then drops any ";;" entry.
			checkList.put(item.mId, item);
			removeAllUser(item.mId);
			
		}
		adapter.notifyDataSetChanged();
	}
	/**************************************************************************************
	 * 功    能：	选择人员时过滤掉了所有人全选和公司全选
	 * 参    数：	id:ID
	 * 返 回 值：	无
	 **************************************************************************************/
	private void removeAllUser(String Id) {
		if (!";;".equals(Id)) {
			if (checkList.containsKey(";;")) {
				checkList.remove(";;");
				// Rows with id ";;" in AllItems are also unticked so the list shows the change.
				for (UserSelectItem u : AllItems) {
					if (";;".equals(u.mId)) {
						u.mSelect = false;
					}
				}
			}
		}
	}

	
	@Override
	protected void doBack() {
		
			// Back closes without calling setResult; super.doBack still runs afterwards.
			finish();
		
		super.doBack();
	}
	
	/**************************************************************************************
	 * 方法名：	returnSelectedListAndClose
	 * 功能描述：	返回选择的列表并关闭本窗口
	 * 接收参数：	无
	 * 返回值：	无
	 **************************************************************************************/
	private void returnSelectedListAndClose() {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		// The whole HashMap goes back as a Serializable extra under "checkList".
		intent.putExtra("checkList", checkList);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onClick(View v) {
		if (SingleClickSync.isFastDoubleClick()) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.footer_left_layout:
		case R.id.footer_left:
			this.doBack();
			break;
		case R.id.footer_right2_layout:
		case R.id.footer_right2:
			this.returnSelectedListAndClose();
			break;
		case R.id.btn_nv_left:
			// Select-all and cancel act only on the rows now shown after filtering, not on
			// AllItems.
			if (selected) {
				if (items != null) {
					int count = items.size();
					for (int i = 0; i < count; i++) {
						UserSelectItem item = items.get(i);
						item.mSelect = true;
						checkList.put(item.mId, item);
					}
					adapter.notifyDataSetChanged();
					btnSel.setText(R.string.cancel_selected);
				}
				selected = false;
			} else {
				if (items != null) {
					int count = items.size();
					for (int i = 0; i < count; i++) {
						UserSelectItem item = items.get(i);
						item.mSelect = false;
						checkList.remove(item.mId);
					}
					adapter.notifyDataSetChanged();
					btnSel.setText(R.string.selected_all);
				}
				selected = true;
			}
			break;
		default:
			break;
		}
	}
	
	/**************************************************************************************
	 * 方法名：	ItemClickListener
	 * 功能描述：	列表选择处理类
	 **************************************************************************************/
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		/**************************************************************************************
		 * 方法名：	onItemClick
		 * 功能描述：	当列表选中时
		 * 接收参数：	parent:列表,v:单元格,position:选中的位置,id:id
		 * 返回值：	无
		 **************************************************************************************/
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// position indexes items, the filtered list the adapter shows.
			UserSelectItem item = items.get(position);
			selectUser(item);
		}
	}	

	
}
