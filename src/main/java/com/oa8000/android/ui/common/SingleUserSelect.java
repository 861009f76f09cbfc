/*
 * Activity for picking a single contact and returning it to the caller. Rows come either from a
 * serialized list in the intent under "listContact", shown at once, or from ShortUITask, which
 * loads them through UserManagerWs by idList or deptId. On the load path, selectedIdList JSON is
 * first parsed into checkList. AllItems keeps the full loaded set, while items is the filtered
 * subset the adapter displays, and the search box rebuilds items by matching names and pinyin.
 * Tapping a row sets a RESULT_OK result holding that one contact under "msg_receivers" and
 * finishes. Back and the footer button finish without a result.
 */
package com.oa8000.android.ui.common;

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
import android.widget.Toast;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.UserManagerWs;
import com.oa8000.android.model.Contact;
import com.oa8000.android.model.UserSelectItem;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.SingleUserSelectItemAdapter;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新选人界面
 *
 */
public class SingleUserSelect extends BaseAct implements View.OnClickListener{
	private TextView btnHome;//四级导航的首页按钮
	/** 从页面中传递过来的已选择的联系人id，在初始化下级菜单中时用 */
	private LinkedHashMap<String, Contact> checkList;// 选中联系人列表在initRequestData中初始化
	/**
	 * Static text shown in the navigation bar, read when init runs, so a caller sets it before
	 * starting this activity.
	 */
	public static String title;
	
	private ListView mLvCategory;
	
	private EditText edtSearch;
	

	private String idList;
	/**
	 * The list the adapter displays; it is cleared and refilled in place so the adapter keeps the
	 * same list reference.
	 */
	private List<UserSelectItem> items;
	/**
	 * Full set of contacts from the last load; search results are always taken from it.
	 */
	private List<UserSelectItem> AllItems;
	private String deptId;
	private boolean hideCheckBox;
	/**
	 * Size of AllItems after the last load; it bounds the search loop.
	 */
	private int itemsNum;
	/**
	 * Holds the latest background load so its result can be applied to the lists on completion.
	 */
	private ShortUITask shortTask = null;//查询联系人task
	private SingleUserSelectItemAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// UI setup is skipped when restoring from a saved state that contains a "quit" entry.
		if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.user_select);
			//初始化加载布局
			initLoadingView();
			// 初始化底部控件视图
			initFooterView();
			//初始化查询窗口
			initSearchView();
			init();
		}
	}
	
	/**
	 * 初始化查询窗口
	 */
	private void initSearchView(){
		edtSearch = (EditText)findViewById(R.id.searchInput);
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String s1 = edtSearch.getText().toString();
				// items is rebuilt on every text change: a blank query restores everything, and
				// otherwise each contact is tested against the query.
				items.clear();
				if(s == null || "".equals(s1.trim()))
				{
					items.addAll(AllItems);
					adapter.notifyDataSetChanged();
				}
				else
				{

					// Matching is a case-sensitive substring test on the name or pinyin. A query
					// "zh" matches pinyin "zhangsan", but "ZH" does not.
					for(int i = 0; i < itemsNum; i++)
					{
						UserSelectItem c = AllItems.get(i);
						if(
								(c.mLeftname != null && c.mLeftname.indexOf(s1) > -1)
								||(c.mPinyin != null && c.mPinyin.indexOf(s1) > -1)
								||(c.mLeftname != null && c.mLeftname.indexOf(s1) > -1)
								)
						{
							items.add(c);
						}
						
					}
					adapter.notifyDataSetChanged();
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	
	
	/**
	 * 初始化
	 */
	private void init(){

		// Localised labels are stored in static fields of UserManagerWs before any load runs.
		UserManagerWs.allCompanyUser = getString(R.string.all_company_user);
		UserManagerWs.allUser = getString(R.string.all_user);
		
		
		items = new ArrayList<UserSelectItem>();
		AllItems = new ArrayList<UserSelectItem>();
		//返回按钮
		backBtn.setOnClickListener(this);
		
		
		btnHome = (TextView)findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(this);
		// The home button is wired but kept invisible; INVISIBLE still reserves its space in the
		// layout.
		btnHome.setVisibility(View.INVISIBLE);
		
		
		TextView tvFirstNavi = (TextView)findViewById(R.id.tv_navigation_second);
		tvFirstNavi.setText(title);
		
		
		mLvCategory = (ListView)findViewById(R.id.list_user);

		// The adapter shares the items list, so later changes to items appear after
		// notifyDataSetChanged.
		adapter = new SingleUserSelectItemAdapter(this, items,checkList);
		mLvCategory.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mLvCategory.setOnItemClickListener(new ItemClickListener());

		// Runs last because both of its branches update the adapter created above.
		initRequestData();
	}
	/**
	 * 初始化查询的联系人，送的参数是checkList 需要选择好的联系人信息
	 * <br/>
	 * selectedIdList是选中的联系人，idList不为null时按idList查询
	 */
	private void initRequestData(){
		Intent intent = getIntent();
		List<UserSelectItem> listContact = (List<UserSelectItem>)intent.getSerializableExtra("listContact");

		if(listContact != null)
		{
			// On this path no service call is made, so the loading view is hidden immediately and
			// check boxes are turned off.
			initLoadingHide();
			AllItems.addAll(listContact);
			items.addAll(listContact);
			itemsNum = AllItems.size();
			hideCheckBox = true;
			adapter.setHideCheckBox(hideCheckBox);
			adapter.notifyDataSetChanged();
			checkList = new LinkedHashMap<String, Contact>();
		}
		else
		{
			//获得查询的查询条件
			deptId = intent.getStringExtra("deptId");
			//获得选中的联系人
			String selectedIdList = intent.getStringExtra("selectedIdList");
			//获得查询的查询条件
			idList = intent.getStringExtra("idList");
			checkList = new LinkedHashMap<String, Contact>();
			// 将选中的联系人转换成Contact格式保存在checkList里
			if(selectedIdList != null && !"".equals(selectedIdList.trim()))
			{
				try {
					JSONArray ja = new JSONArray(selectedIdList);
					int length = ja.length();
					for (int i = 0; i < length; i++) {
						JSONObject json = ja.getJSONObject(i);
						String id = Util.getJasonValue(json, "id", "");
						if (!"".equals(id.trim())) {
							Contact c = new Contact();
							c.setId(id);
							c.setName(Util.getJasonValue(json, "name", ""));
							c.setIsSelected(1);
							checkList.put(id, c);
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			//刷新联系人
			refreshData();
		}
	}

	/**
	 *刷新查询的联系人
	 */
	private void refreshData(){
		// A new task is created on each refresh because an AsyncTask instance can be executed only
		// once.
		shortTask = new ShortUITask();
		shortTask.execute();
	}

	@Override
	protected void doBack() {
		finish();
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	@Override
	public void onClick(View v) {
		// Taps that come too close together are ignored through SingleClickSync.
		if (!SingleClickSync.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.footer_left_layout:
			case R.id.footer_left:
				finish();
				break;
			}
		}

	}

	/**
	 * 把获得选中的人放在消息中传出去
	 */
	private void returnSelectedList() {
		Bundle bundle = new Bundle();
		// The caller receives the selection under "msg_receivers", converted from checkList by
		// UserManagerWs.getCotactList.
		bundle.putParcelableArrayList("msg_receivers", UserManagerWs.getCotactList(checkList));
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Clearing first keeps exactly one contact in checkList, so the result always holds
			// the single row tapped.
			checkList.clear();
			// position indexes the filtered items list, not AllItems, so it matches what the user
			// currently sees.
			UserSelectItem item = items.get(position);
			Contact c = new Contact();
			c.setName(item.mLeftname);
			c.setId(item.mId);
			checkList.put(item.mId, c);
			returnSelectedList();
			finish();
		}
	}
	
	/**
	 *查询联系人
	 *
	 */
	private class ShortUITask extends AsyncTask<String, String, ArrayList<UserSelectItem>> {
		/**
		 * Distinguishes a thrown exception from a service that simply returned null; only the
		 * former shows a toast.
		 */
		private boolean failed = false;
		@Override
		protected ArrayList<UserSelectItem> doInBackground(String... params) {
			ArrayList<UserSelectItem> result = null;
			try {
				// idList wins over deptId. Any exception leaves result null, and the list then
				// stays empty with the loading view hidden and a load failure message shown.
				if (idList != null) {//根据传入的联系人ID获得ArrayList,这里面的成员是带选中属性的值对象
					result = UserManagerWs.getUserAryFromUserIdList(checkList, idList);
				} else {//根据传入的上级部门的ID查询下属所有人员的名字 ArrayList
					result = UserManagerWs.getSingleUserList(deptId,checkList);
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<UserSelectItem> result) {
			super.onPostExecute(result);
			App.Logger.e("HTOA DEBUG TAG:", "cancel");
			// A cancelled task leaves the lists untouched and the loading view as it was.
			if (!isCancelled()) {
				// A null result from the service, with no exception, hides the loading view
				// without any message.
				if (result == null) {
					initLoadingHide();
					if (failed) {
						Toast.makeText(SingleUserSelect.this, "加载联系人失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					initLoadingHide();//查询完数据后执行
					// Both lists are replaced with the new result, so any active search filter is
					// dropped until the text changes again.
					AllItems.clear();
					AllItems.addAll(result);
					itemsNum = AllItems.size();
					items.clear();
					items.addAll(result);	
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	
}
