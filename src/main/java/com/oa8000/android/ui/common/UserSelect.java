/*
 * Lets the user build a set of recipients by stepping through pages: a company list, a department
 * list, a user list, and a list of what is already chosen. currentPage decides which list
 * ShortUITask loads in the background, and onPostExecute copies the result into AllItems and items
 * and builds a new adapter, which the search watcher then filters. Choices build up in checkList,
 * keyed by id; this map is shared by every page, passed to each web-service call, and returned
 * under "msg_receivers" when the activity closes. onCreate must run initRequestData before init,
 * because init's first load reads currentPage and checkList.
 */
package com.oa8000.android.ui.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.UserManagerWs;
import com.oa8000.android.model.Contact;
import com.oa8000.android.model.UserSelectItem;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.UserSelectItemAdapter;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类型说明
 * 用户选择类
 */
@SuppressLint("ResourceAsColor")
public class UserSelect extends BaseAct implements View.OnClickListener {
	/**
	 * Page codes held in currentPage, startPage, fromWhere and addPage; ShortUITask treats every
	 * code other than 1 to 3 as the selected-list page.
	 */
	public static final int USER_SEL_DEFAULT = 0;
	public static final int USER_SEL_COM = 1;
	public static final int USER_SEL_DEPT = 2;
	public static final int USER_SEL_USER = 3;
	public static final int USER_SEL_SELCTED = 4;

	/**
	 * currentPage picks both the list that is loaded and how a row click is handled; fromWhere is
	 * the page doBack returns to; addPage is the page the add button opens.
	 */
	private int currentPage;
	private int fromWhere;
	private int addPage;

	private TextView btnSel;
	private TextView btnAdd;

	private List<UserSelectItem> items;
	private LinkedHashMap<String, Contact> checkList;
	private UserSelectItemAdapter adapter;
	/**
	 * True means the next btnSel click selects every shown row; each refreshData sets it back to
	 * true.
	 */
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
	 * 存储全部人员变量
	 */
	private List<UserSelectItem> AllItems;
	/**
	 * Kept equal to AllItems.size() after every load, because the search loop uses it as its
	 * bound.
	 */
	private int itemsNum;

	private ListView userSelectView;

	public static final int REQUEST_CODE_SELECT_USER = 0x000000;

	private String companyId;
	private String deptId;
	
	/**
	 * The page shown on open: the selected list when the intent carried preselected ids, else the
	 * company list; doBack closes the activity when it is back on this page.
	 */
	private int startPage;

	private boolean companySelectedAbleFlag;
	private boolean deptSelectedAbleFlag;

	//公用Task的生成
	private ShortUITask shortTask = null;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a saved "quit" key, no layout is set and nothing is initialized.
		if (savedInstanceState != null && savedInstanceState.getString("quit") != null) {
			return;
		}
		
		setContentView(R.layout.user_select);

		initLoadingView();
		initNavigation();
		//初始化搜索框
		initSearchView();
		
		// initNavigation and initSearchView must come before init, because refreshData changes
		// btnSel and edtSearch.
		initRequestData();
		init();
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
				// items is always emptied first and then refilled with either every loaded row or
				// the matches. A match is a case-sensitive substring of the left name, pinyin or
				// right name, so input "zh" keeps a row whose mPinyin is "zhangsan".
				items.clear();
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
	
	/**
	 * 设置搜索框的显示隐藏
	 */
	private void setSearcViewShowHidden(){
		
		// 3 and 4 equal USER_SEL_USER and USER_SEL_SELCTED: search and select-all appear only on
		// the user page, and the add button only on the selected page.
		if ( currentPage == 3 ){
			edtSearch.setVisibility(View.VISIBLE);
			btnSel.setVisibility(View.VISIBLE);
		} else {
			edtSearch.setVisibility(View.GONE);	
			btnSel.setVisibility(View.GONE);
		}
		
		if (currentPage == 4) {
			btnAdd.setVisibility(View.VISIBLE);
			tvFirstNavi.setText(R.string.selected_dept_user);
		} else {
			btnAdd.setVisibility(View.GONE);
			tvFirstNavi.setText(App.PERSON_SELECT_TITLE);
		}
	}
	
	private void init() {
		UserManagerWs.allCompanyUser = getString(R.string.all_company_user);
		UserManagerWs.allUser = getString(R.string.all_user);
		items = new ArrayList<UserSelectItem>();
		AllItems = new ArrayList<UserSelectItem>();
		userSelectView = (ListView) findViewById(R.id.list_user);
		refreshData();
	}

	private void initRequestData() {
		Intent intent = getIntent();
		// fromWhere falls back to 0 and addPage to the company page; both flags default to true
		// and are passed on to the company and department list calls.
		fromWhere = intent.getIntExtra("fromWhere", USER_SEL_DEFAULT);
		addPage = intent.getIntExtra("addPage", USER_SEL_COM);
		String selectedIdList = intent.getStringExtra("selectedIdList");
		companySelectedAbleFlag = intent.getBooleanExtra("companySelectedAbleFlag", true);
		deptSelectedAbleFlag = intent.getBooleanExtra("deptSelectedAbleFlag", true);

		// A non-null idList makes the user page load these ids instead of a department's users.
		idList = intent.getStringExtra("idList");

		checkList = new LinkedHashMap<String, Contact>();
		// selectedIdList is a JSON array of objects with "id" and "name"; [{"id":"u1","name":"A"}]
		// puts one checked Contact under "u1". Entries with a blank id are skipped, and a parse
		// failure keeps the entries read so far and still opens on the selected page.
		if(selectedIdList != null && !"".equals(selectedIdList.trim())) {
			startPage = USER_SEL_SELCTED;
			currentPage = USER_SEL_SELCTED;
			try {
				JSONArray ja = new JSONArray(selectedIdList);
				int length = ja.length();
				for (int i = 0; i < length; i++) {
					JSONObject json = ja.getJSONObject(i);
					String id = Util.getJasonValue(json, "id", "");
					if(!"".equals(id.trim())) {
						Contact c = new Contact();
						c.setId(id);
						c.setName(Util.getJasonValue(json, "name", ""));
						c.setIsSelected(1);
						checkList.put(id, c);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			startPage = USER_SEL_COM;
			currentPage = USER_SEL_COM;
		}
	}

	/**************************************************************************************
	 * 方法名：	refreshData
	 * 功能描述：	显示选择的人员的列表
	 * 接收参数：	无
	 * 返回值：	无
	 **************************************************************************************/
	private void refreshData() {

		//显示加载效果
		mRlLoading.setVisibility(View.VISIBLE);
		// Each refresh resets the select-all toggle, sets visibility for the current page and
		// starts a new load.
		selected = true;
		btnSel.setText(R.string.selected_all);
		setSearcViewShowHidden();
		shortTask = new ShortUITask();
		shortTask.execute();

	}

	/**************************************************************************************
	 * 方法名：	selectCompany
	 * 功能描述：	选择公司
	 * 接收参数：	UserSelectItem item:公司
	 * 返回值：	无
	 **************************************************************************************/
	private void selectCompany(UserSelectItem item) {
		// An id of ";;" or one ending in "*" stands for a whole set: it replaces every earlier
		// choice and closes at once. "select_by_user" opens the user page with no department,
		// "select_by_dept" opens the department page with no company, and any other id opens that
		// company's departments.
		if (";;".equals(item.mId) || item.mId.endsWith("*")) {
			checkList.clear();
			Contact c = new Contact();
			c.setId(item.mId);
			c.setName(item.mLeftname);
			c.setIsSelected(1);
			checkList.put(item.mId, c);
			returnSelectedListAndClose();
		} else if("select_by_user".equals(item.mId)) {
			selectDept(null);
		} else if("select_by_dept".equals(item.mId)) {
			showDept(null);
		} else {
			showDept(item);
		}
	}

	/**************************************************************************************
	 * 方法名：	showDept
	 * 功能描述：	显示部门列表
	 * 接收参数：	UserSelectItem item:公司
	 * 返回值：	无
	 **************************************************************************************/
	private void showDept(UserSelectItem item) {
		// A null companyId is what getDeptList receives for the "select_by_dept" entry.
		currentPage = USER_SEL_DEPT;
		if(item == null) {
			companyId = null;
		} else {
			companyId = item.mId;
		}
		refreshData();
	}

	/**************************************************************************************
	 * 方法名：	selectDept
	 * 功能描述：	选择部门
	 * 接收参数：	UserSelectItem item:部门
	 * 返回值：	无
	 **************************************************************************************/
	private void selectDept(UserSelectItem item) {
		// A null deptId is passed to getUserList unless idList is set.
		currentPage = USER_SEL_USER;
		if(item == null) {
			deptId = null;
		} else {
			deptId = item.mId;
		}
		refreshData();

	}

	/**************************************************************************************
	 * 方法名：	selectUser
	 * 功能描述：	选择人员
	 * 接收参数：	UserSelectItem item:人员
	 * 返回值：	无
	 **************************************************************************************/
	private void selectUser(UserSelectItem item) {
		// A click toggles the row; a newly selected row becomes a checked Contact, and
		// removeAllUser drops any ";;" entry so single picks and that entry are not kept together.
		if (item.mSelect) {
			item.mSelect = false;
			checkList.remove(item.mId);
		} else {
			item.mSelect = true;
			Contact c = new Contact();
			c.setId(item.mId);
			c.setName(item.mLeftname);
			c.setIsSelected(1);
			checkList.put(item.mId, c);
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
		// Only the ";;" key is dropped; keys ending in "*" are left in checkList.
		if (!";;".equals(Id)) {
			if (checkList.containsKey(";;")) {
				checkList.remove(";;");
			}
		}
	}

	/**************************************************************************************
	 * 方法名：	removeSelected
	 * 功能描述：	将选择的项删除
	 * 接收参数：	UserSelectItem item:已选择人员
	 * 返回值：	无
	 **************************************************************************************/
	private void removeSelected(UserSelectItem item) {
		// Only selected rows other than ";;" are removed, from both the shown list and checkList.
		if (item.mSelect == true && !";;".equals(item.mId)) {
			items.remove(item);
			checkList.remove(item.mId);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		this.refreshData();
	}
	@Override
	protected void doBack() {
		// At the start page the activity closes with the current choices. On the company page it
		// goes back to the selected list if it started there, and closes otherwise. Other pages
		// return to fromWhere, and the department page always returns to the company page.
		// Example: start on the selected list, press add (fromWhere 4, page 1), pick a company
		// (fromWhere 1, page 2); back leads to page 1, then to page 4. super.doBack runs after
		// every branch.
		if (currentPage == startPage) {
			returnSelectedListAndClose();
		} else if (currentPage == USER_SEL_COM) {
			if(startPage == USER_SEL_SELCTED) {
				currentPage = USER_SEL_SELCTED;
				this.refreshData();
			} else {
				returnSelectedListAndClose();
			}
		} else {
			if(currentPage == USER_SEL_DEPT) {
				fromWhere = USER_SEL_COM;
			}
			currentPage = fromWhere;
			this.refreshData();
		}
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
		// RESULT_OK is set even when checkList is empty.
		bundle.putParcelableArrayList("msg_receivers", UserManagerWs.getCotactList(checkList)); //传递选择人员列表parcelable类型
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onClick(View v) {
		// Fast repeated clicks are ignored.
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
			// Select-all and cancel act only on items, the rows now shown after filtering, not on
			// AllItems.
			if (selected) {
				if (items != null) {
					int count = items.size();
					for (int i = 0; i < count; i++) {
						UserSelectItem item = items.get(i);
						item.mSelect = true;
						Contact contact = new Contact();
						contact.setId(item.mId);
						contact.setName(item.mLeftname);
						contact.setIsSelected(1);
						checkList.put(item.mId, contact);
						removeAllUser(item.mId);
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
		case R.id.btn_nv_home:
			// The selected list becomes the return target before the add page opens.
			fromWhere = USER_SEL_SELCTED;
			currentPage = addPage;
			this.refreshData();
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
			// position indexes items, the filtered list the adapter shows; the company and
			// department pages record themselves in fromWhere so that back returns to them.
			UserSelectItem item = items.get(position);
			if (currentPage == USER_SEL_COM) {
				fromWhere = currentPage;
				selectCompany(item);
			} else if (currentPage == USER_SEL_DEPT) {
				fromWhere = currentPage;
				selectDept(item);
			} else if (currentPage == USER_SEL_USER) {
				selectUser(item);
			} else {
				removeSelected(item);
			}
		}
	}	

    
    /**
     * Reads currentPage, companyId, deptId and idList when it runs, so its result matches the page
     * as it was at that moment.
     */
    private class ShortUITask extends AsyncTask<String, String, ArrayList<UserSelectItem>> {

		/**
    	 * 方法描述： 自动加载
    	 */
		@Override
		protected ArrayList<UserSelectItem> doInBackground(String... params) {
			ArrayList<UserSelectItem> result = null;
			try {
				if (currentPage == USER_SEL_COM) {
					result = UserManagerWs.getComList(checkList, UserSelect.this, companySelectedAbleFlag);
				} else if (currentPage == USER_SEL_DEPT) {
					result = UserManagerWs.getDeptList(checkList, companyId, deptSelectedAbleFlag);
				} else if (currentPage == USER_SEL_USER) {
					//如果idList不为空，获得该id集合内的人员
					if(idList != null){
						result = UserManagerWs.getUserAryFromUserIdList(checkList,idList);
					}else{
						result = UserManagerWs.getUserList(deptId, checkList);
					}
				} else {
					// Rows are built from checkList in insertion order, each shown as selected.
					result = new ArrayList<UserSelectItem>();
					List<Contact> list = UserManagerWs.getCotactList(checkList);
					int count = list.size();
					for (int i = 0; i < count; i++) {
						Contact c = list.get(i);
						UserSelectItem item = new UserSelectItem(c.getId(), c.getName(), true, true);
						result.add(item);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure yields null, and onPostExecute then hides the loading view and
				// clears the previous list.
				result = null;
			}
			return  result;
		}

    	/**
    	 * 方法描述：处理数据
    	 */
    	@Override
        protected void onPostExecute(ArrayList<UserSelectItem> result) {
    		super.onPostExecute(result);
    		App.Logger.e("HTOA DEBUG TAG:", "cancel");
    		//调用成功后，接下所需要做的操作
    		if (!isCancelled()) {    			
    			if(result == null){
    				initLoadingHide();
    				AllItems.clear();
    				itemsNum = 0;
    				items.clear();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    			} else {
    				initLoadingHide();
					//添加到所有项中
					AllItems.clear();
					AllItems.addAll(result);
					itemsNum = AllItems.size();
					//添加到显示项中
					items.clear();
					items.addAll(result);
    				// A new adapter is built on each load over the same items and checkList, with
    				// the remove mode only on the selected page; the click listener is set again
    				// each time.
    				adapter = new UserSelectItemAdapter(UserSelect.this, items, checkList);
    				adapter.setRemoveFlag(currentPage == USER_SEL_SELCTED);

    				userSelectView.setAdapter(adapter);
    				userSelectView.setOnItemClickListener(new ItemClickListener());
    			}
    			
    		}
    	}
    }

	
}
