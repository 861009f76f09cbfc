/*
 * Shows the diary list, loading it page by page from the server and appending pages as the user
 * scrolls to the end. GetDailyListTask fetches the page in mPageNumber and keeps every page
 * received so far in jsonArray. It turns the whole array into DailyItem rows and hands them to the
 * adapter. refresh advances the page and starts the task again while pages remain. otherData,
 * taken from the isOthers extra, chooses which diaries are requested. checkOtherDiaryFlg, from the
 * extra or the server reply, makes the footer button open a create-or-switch menu or go straight
 * to DailyCreateActivity.
 */
package com.oa8000.android.ui.daily;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.DailyManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.CustomMenuItem;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.MenuListView;
import com.oa8000.android.util.DailyItem;
import com.oa8000.android.util.DailyListAdapter;
import com.oa8000.android.util.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 *	日记列表页面
 */
public class DailyListActivity extends BaseAct {
	private PullToRefreshListView dailyList;
	private ImageView splitRight;
	private TextView titleView;
	private ImageView deskTop;
	private Button backBtn;
	private Button createBtn;
	private List<DailyItem> resultList;
	private DailyManagerWs managerWs = new DailyManagerWs();
	/** 加载页面 **/
	private RelativeLayout rllayout;
	/**
	 * 数据页数*
	 */
	private int mDataPages = 0;

	/**
	 * 配置当前显示在所在数据页数*
	 */
	private int mPageNumber = 1;

	private LinearLayout mLoadingLayout;
	private TextView mLoadingTip;
	private ProgressBar mLoadingPrg;
	/**
	 * Every raw entry received since page 1, in order; later pages are appended and the whole
	 * array is reparsed after each load.
	 */
	private JSONArray jsonArray;
	/**
	 *是否加载的他人日记数据*
	 */
	private String otherData = "true";
	/**
	 *根据点击弹出选择窗口对象*
	 */
	private MenuListView menu;
	private DailyListAdapter dailyListAdapter;

	private boolean checkOtherDiaryFlg;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_list);
		Intent intent = getIntent();
		if (intent.hasExtra("isOthers")) {
			// The boolean extra becomes the text true or false; without the extra the value stays
			// true.
			otherData = intent.getBooleanExtra("isOthers", true) + "";
		}
		if(intent.hasExtra("checkOtherDiaryFlg")){
			checkOtherDiaryFlg = intent.getBooleanExtra("checkOtherDiaryFlg", false);
		}
		//读取数据等待页面
		rllayout = (RelativeLayout) findViewById(R.id.rl_loading);
		titleView = (TextView) findViewById(R.id.tv_navigation_second);
		titleView.setText(R.string.daily_main);
		dailyList = (PullToRefreshListView) findViewById(R.id.list_daily);
		deskTop = (ImageView) findViewById(R.id.desktop);
		deskTop.setVisibility(View.VISIBLE);
		deskTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backHome();
			}
		});

		RelativeLayout header = (RelativeLayout)findViewById(R.id.header);
		header.setVisibility(View.GONE);


		initLoadingView();
		dailyList.setBackgroundColor(Color.WHITE);
		dailyList.setFooterDividersEnabled(true);
		dailyList.setHeaderDividersEnabled(false);
		dailyList.setDividerHeight(1);
		dailyListAdapter = new DailyListAdapter(this);
		dailyList.setOnScrollListener(new AbsListView.OnScrollListener() {

			// First visible index and visible row count from the last time the list end was
			// reached, so more data is asked for once per new arrival at the bottom.
			private int lastSavedFirst = -1,lastSavedVisible = -1;
			private boolean lastRows = false;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && this.lastRows) {
					// The next page is loaded only after scrolling stops, then the request is
					// cleared.
					refresh();
					lastRows = false;
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only when the list is longer than the screen and its last row is visible.
				if(visibleItemCount < totalItemCount && (firstVisibleItem+visibleItemCount) == totalItemCount){
					// Moving further into the end with fewer rows visible just records the
					// position without asking for more.
					if (firstVisibleItem > lastSavedFirst && visibleItemCount < lastSavedVisible) {
						lastSavedFirst = firstVisibleItem;
						lastSavedVisible = visibleItemCount;
					} else if (firstVisibleItem != lastSavedFirst) {
						lastSavedFirst = firstVisibleItem;
						lastSavedVisible = visibleItemCount;
						// A single-page result never asks for more.
						if(mDataPages!=1)
							lastRows = true;
					}
				}
			}

		});
		// resultList is still null here, so the adapter starts empty until the first load
		// finishes.
		dailyListAdapter.setDataList(resultList);
		dailyList.setAdapter(dailyListAdapter);
		backBtn = (Button)findViewById(R.id.footer_left);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				doBack();
			}
		});
		splitRight = (ImageView)findViewById(R.id.footer_right2_imge);
		splitRight.setVisibility(View.VISIBLE);
		createBtn = (Button) findViewById(R.id.footer_right2);
		mLoadingLayout = (LinearLayout) View
				.inflate(this, R.layout.list_footer_view, null);
		mLoadingTip = (TextView) mLoadingLayout
				.findViewById(R.id.txt_footer_loading);
		mLoadingPrg = (ProgressBar) mLoadingLayout
				.findViewById(R.id.prg_footer_progress);
		// This footer shows the spinner while a page loads and the loaded-count tip at the end.
		dailyList.addFooterView(mLoadingLayout);
		dailyList.setClickable(false);
		GetDailyListTask task = new GetDailyListTask();
		// The task reads mPageNumber, still 1, not this parameter, so the first load fetches page
		// 1.
		String[] params = {"0"};
		task.execute(params);

	}

	public void onBackPressed() {
		// After the default handling, doBack sends the user to the home screen.
		super.onBackPressed();
		doBack();
	}

	/***
	 *	重写方法：控制程序框架中的返回按钮
	 */
	protected void doBack() {
		backHome();
	}

	@Override
	protected void refresh() {
		super.refresh();

		// Example: after page 2 of 5, 2 < 5 so page 3 is requested; after page 5 nothing happens.
		// The 0 case lets a mode switch reload even when mDataPages is 0.
		if (mPageNumber < mDataPages || mPageNumber == 0) {
			mPageNumber++;
			mLoadingLayout.setVisibility(View.VISIBLE);
			mLoadingPrg.setVisibility(View.VISIBLE);
			mLoadingTip.setVisibility(View.GONE);
			GetDailyListTask task = new GetDailyListTask();
			// No parameters: the page comes from mPageNumber.
			task.execute();
		}
	}
	/***
	 * 用户选择  创建日记或新建日记的时候隐藏弹出页面
	 * **/
	private void hideMenu() {
		if (menu != null && menu.isShowing()) {
			menu.dismiss();
		}
	}

	/***
	 * 创建小按钮
	 */

	private void createMenu() {
		// The create item always comes first; the second item offers the mode other than the one
		// that otherData currently selects.
		List<CustomMenuItem> menuItemList = new ArrayList<CustomMenuItem>();
		CustomMenuItem customMenuItem = new CustomMenuItem(R.string.create,
				getString(R.string.create));
		menuItemList.add(customMenuItem);
		if("true".equals(otherData)){
			customMenuItem = new CustomMenuItem(R.string.watch_other_daily,
					getString(R.string.watch_other_daily));
		}else{
			customMenuItem = new CustomMenuItem(R.string.watch_own_daily,
					getString(R.string.watch_own_daily));
		}
		menuItemList.add(customMenuItem);

		menu = new MenuListView(menuItemList, this,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideMenu();
						// Menu items carry their string resource ids as view ids, so the switch
						// compares against those.
						switch (v.getId()) {
							case R.string.create:
								Intent intent = new Intent(  DailyListActivity.this,DailyCreateActivity.class);
								startActivity(intent);
								  finish();
								break;
							case R.string.watch_own_daily:
								mRlLoading.setVisibility(View.VISIBLE);
								DailyListActivity.this.otherData = "true";
								// 0 makes refresh request page 1, which replaces jsonArray instead
								// of appending to it.
								mPageNumber = 0;
								refresh();
								break;
							case R.string.watch_other_daily:
								mRlLoading.setVisibility(View.VISIBLE);
								DailyListActivity.this.otherData = "false";
								mPageNumber = 0;
								refresh();
								break;
							default:
								break;
						}
					}
				}, R.id.footer, R.id.footer_right2);


	}
	/**
	 *异步对象：用于获取日记列表*
	 */
	class GetDailyListTask extends AsyncTask<String, String, List<DailyItem>>{

		@Override
		protected List<DailyItem> doInBackground(String... params) {
			List<DailyItem> result = null;
			JSONObject resutlObject = null;
			try {
				// A null reply ends the task with null and leaves the list as it was; a timeout is
				// reported through alertTimeout and also yields null.
				resutlObject = managerWs.getDiaryList(mPageNumber+"", otherData);
				if (resutlObject == null) {
					return result;
				}
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
				return result;
			}


			try {
				// Page 1 replaces the stored entries and any other page is appended; optJSONArray
				// gives null when list is missing, which is treated below as an empty result.
				if (mPageNumber == 1){
					jsonArray = resutlObject.optJSONArray("list");
				}else{
					JSONArray jsonArray2 = resutlObject.getJSONArray("list");
					mergeJSONArray(jsonArray, jsonArray2);
				}
				// The server's flag, when present, overrides the one from the intent and is copied
				// into the adapter.
				if (resutlObject.has("checkOtherDiaryFlg")) {
					checkOtherDiaryFlg = resutlObject.getBoolean("checkOtherDiaryFlg");
				}
				dailyListAdapter.checkOtherDiaryFlg = checkOtherDiaryFlg;
				// A missing lastPageNumber or pageNum throws and leaves the unread page fields at
				// their old values.
				mDataPages = resutlObject.getInt("lastPageNumber");
				mPageNumber = resutlObject.getInt("pageNum");// 获取当前页数
			} catch (JSONException e) {
				e.printStackTrace();
			}


			// An empty or missing array gives an empty list, which the post step shows as a
			// zero-count tip.
			if(jsonArray == null || jsonArray.length() <= 0){
				result = new ArrayList<DailyItem>();
				return result;
			}

			int length = jsonArray.length();
			// A new list of every accumulated entry, not only the new page, so the adapter always
			// receives the full set.
			resultList = new ArrayList<DailyItem>(length);
			for (int i = 0; i < length; i++) {
				try{
					DailyItem item = new DailyItem();
					JSONObject jSONObject1 = jsonArray.getJSONObject(i);
					item.setDailyContent(jSONObject1.getString("diaryTitle"));
					item.setDailyContentForList(jSONObject1.getString("diaryTitleNoHtml"));
					item.setDailyDate(formatDate(jSONObject1.getString("diaryDate")));
					if (jSONObject1.has("userName")) {
						item.setDailyCreater(jSONObject1.getString("userName"));
					}
					resultList.add(item);

				}catch(JSONException e){
					e.printStackTrace();
					// An entry missing a required field stops the loop, so only the entries before
					// it are shown.
					break;
				}
			}
			return resultList;
		}
		
		/**
		 * Appends each object in order; one that cannot be read is skipped and the rest still go
		 * in.
		 */
		private void mergeJSONArray(JSONArray sourceJsonArray, JSONArray mergeJsonArray){
			if(mergeJsonArray != null){
				int length = mergeJsonArray.length();
				for(int i = 0; i < length; i++){
					try {
						JSONObject jSONObject = mergeJsonArray.getJSONObject(i);
						sourceJsonArray.put(jSONObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}


		/**
		 * Turns a 10-character yyyy-MM-dd string into yyyy年MM月dd日 by cutting at fixed positions
		 * 0-4, 5-7 and 8-10; any other length gives an empty string.
		 */
		private String formatDate(String dateStr){
			// yyyy-MM-dd
			StringBuffer buffer = new StringBuffer(12);
			if(dateStr == null || dateStr.length() != 10){
				return "";
			}
			buffer.append(dateStr.substring(0, 4)).append("年").append(dateStr.substring(5, 7)).append("月").append(dateStr.substring(8)).append("日");
			return buffer.toString();
		}

		@Override
		protected void onPostExecute(final List<DailyItem> result) {

			// The spinner is hidden even when the load failed and result is null.
			mLoadingPrg.setVisibility(View.GONE);
			super.onPostExecute(result);
			if (mRlLoading.getVisibility() == View.VISIBLE){
				mRlLoading.setVisibility(View.GONE);
			}
			if(result != null){

				if(result!=null){
					dailyListAdapter.isOthers = Boolean.parseBoolean(otherData);
					dailyListAdapter.setDataList(result);
					dailyListAdapter.notifyDataSetChanged();
				}
				// Example: with pageNum 3 and lastPageNumber 3, the tip shows the total number of
				// rows loaded, not only the last page's count.
				if(mPageNumber == mDataPages || result.size() == 0){
					mLoadingTip.setVisibility(View.VISIBLE);
					mLoadingTip.setText(String.format(getString(R.string.loading_completed), result.size()));
				}
				dailyListAdapter.notifyDataSetChanged();
				rllayout.setVisibility(View.GONE);
				//可查看他人日记时显示菜单按钮
				if(checkOtherDiaryFlg){
					createBtn.setBackgroundResource(R.drawable.oa);
					createBtn.setVisibility(View.VISIBLE);
					// The menu takes over the button's clicks, so the first tap opens it.
					createMenu();
				}else{
					createBtn.setBackgroundResource(R.drawable.new_btn);
					createBtn.setVisibility(View.VISIBLE);
					// Without the menu, the button opens the create screen directly and this list
					// finishes.
					createBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(DailyListActivity.this, DailyCreateActivity.class);
							startActivity(intent);
							finish();
						}

					});
				}
				
			}
			
		}
	}
	
}
