/*
 * Shows a fixed three-row list of contact categories and opens ContactUser for the row that is
 * tapped. init wires the back button and the row-click listener, then refreshData builds the rows.
 * A tap writes a category code into the static ContactUser.mCategory before starting ContactUser,
 * because that screen reads the field when it loads. This screen then finishes itself. Back, from
 * either the button or the device key, goes through doBack to backHome.
 */
package com.oa8000.android.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.CategoryItemContactAdapter;
import com.oa8000.android.util.SingleClickSync;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述 ：通讯录(入口)
 */
public class ContactMain extends BaseAct implements View.OnClickListener {

	/** 分类列表 */
	private ListView mLvCategory;

	/** 保存分类条友 */
	private List<CategoryItemContactAdapter.CategoryItemAddress> items;

	/** 分类适配器 */
	private CategoryItemContactAdapter adapter;

	/**
	 * 创建界面
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the saved state carries a "quit" entry, the method returns before any layout or
		// listener is set up, so the activity stays blank.
		if (savedInstanceState != null) {
			String str = savedInstanceState.getString("quit");
			if (str != null) {
				return;
			}
		}

		setContentView(R.layout.contact_main);

		init();
	}

	/**
	 * 初始化资源文件
	 */
	private void init() {

		initLoadingView();
		Button btnBack = (Button) findViewById(R.id.contact_btn_navigation);
		btnBack.setOnClickListener(this);
		TextView mTopNavigationTitle = (TextView) findViewById(R.id.contact_tv_navigation_second);
		mTopNavigationTitle.setText(R.string.contact_navigation);

		mLvCategory = (ListView) findViewById(R.id.list_info_contact);
		mLvCategory
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Row positions map to category codes out of order: row 0 gives 2, row 1
						// gives 0, row 2 gives 1. Any other position keeps the code from the
						// previous visit.
						switch (position) {
						case 0: // 通讯录中心
							ContactUser.mCategory = 2;
							break;
						case 1: // 共通通讯录
							ContactUser.mCategory = 0;
							break;
						case 2: // 通讯录
							ContactUser.mCategory = 1;
							break;
						default:
							break;
						}
						// mCategory must already be written here, because ContactUser reads the
						// static field from its loading task.
						Intent intent = new Intent(ContactMain.this,
								ContactUser.class);
						startActivity(intent);
						// Finishing removes this screen from the back stack, so leaving
						// ContactUser cannot return here.
						finish();
					}
				});
		refreshData();
	}

	/**
	 * 重写父类刷新方法
	 */
	@Override
	protected void refresh() {
		super.refresh();
		refreshData();
	}

	/**
	 * 初始化分类列表
	 */
	private void refreshData() {

		// A new list is built on each call, so refresh replaces the rows instead of adding to
		// them. The row order here must match the position switch in init.
		items = new ArrayList<CategoryItemContactAdapter.CategoryItemAddress>();

		items.add(new CategoryItemContactAdapter.CategoryItemAddress(this, // 展示文字
				R.string.contact_company)); // 分类名称
		items.add(new CategoryItemContactAdapter.CategoryItemAddress(this, // 展示文字
				R.string.contact_common)); // 分类名称
		items.add(new CategoryItemContactAdapter.CategoryItemAddress(this, // 展示文字
				R.string.contact_person)); // 分类名称

		adapter = new CategoryItemContactAdapter(this, items);
		mLvCategory.setAdapter(adapter);
	}

	/**
	 * 重写后退方法
	 */
	@Override
	protected void doBack() {
		backHome();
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

	/**
	 * 单击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Clicks that SingleClickSync reports as a fast double click are ignored.
		if (!SingleClickSync.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.contact_btn_navigation:
				doBack();
				break;
			}
		}
	}
}
