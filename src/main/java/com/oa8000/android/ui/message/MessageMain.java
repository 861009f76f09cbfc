/*
 * Shows the message modules returned by MsgManagerWs as a category list and routes taps either to
 * reading or to composing. ShortUITask loads the list into items in the background, then calls
 * refreshData, which builds the adapter and, if any module has the send flag, a MenuListView of
 * those modules. Tapping a module that can be read opens MessageShowList with that module in a
 * bundle; choosing a menu entry sets static fields on MessageShowList and opens MessageCreateAct.
 * Both routes finish this activity.
 */
package com.oa8000.android.ui.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.MsgManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.CustomMenuItem;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.MenuListView;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.MsgModuleItemAdapter;
import com.oa8000.android.util.SingleClickSync;

import java.util.ArrayList;
import java.util.List;

public class MessageMain extends BaseAct implements View.OnClickListener {

	private ListView mLvCategory;//category列表
	
	private MsgModuleItemAdapter adapter;
	
	/**
	 * Replaced on each ShortUITask run and null until the first fetch succeeds.
	 */
	private List<MsgModuleItemAdapter.MsgModuleItem> items;
	
	/**
	 * Set once any module has the send flag; nothing here resets it to false.
	 */
	private  boolean createOA = false;
	
	private MenuListView menu;

	ShortUITask msgTask =null;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup and the fetch are skipped when the saved state carries a "quit" string.
        if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
        setContentView(R.layout.message_main);
        
        init();
        }
    }
	
	/**
     * 初始化方法
     */
	@SuppressLint("ResourceAsColor")
	private void init(){
		
		initFooterView();
		initLoadingView();
		
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
      //返回首页
    	 ImageView btnHome = null;
    	 btnHome = (ImageView) findViewById(R.id.desktop);
				btnHome.setVisibility(View.VISIBLE);
				//返回按钮事件点击
             btnHome.setOnClickListener(this);
             
         //返回首页
       	 TextView btnOneHome = (TextView) findViewById(R.id.btn_nv_home);
       	btnOneHome.setOnClickListener(this);
    	
		TextView tvSecond = (TextView) findViewById(R.id.tv_navigation_second);
		
		// The add button is always shown; refreshData decides whether it gets the module menu or
		// the no-permission handling.
		oaBtn.setVisibility(View.VISIBLE);//add按钮
		oaBtn.setBackgroundResource(R.drawable.new_btn);//add按钮
		oaLayout.setOnClickListener(this);
		oaLayout.setVisibility(View.VISIBLE);
		footerRightImge.setVisibility(View.VISIBLE);
		tvSecond.setText(R.string.main_message);
		
		
		
				 mLvCategory = (ListView) findViewById(R.id.list_info_category);
				 
				 
				 // The fetch starts before the item listener is set; the listener reads items only
				 // at tap time.
				 msgTask = new ShortUITask();
				 msgTask.execute();
				 
				 mLvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							MsgModuleItemAdapter.MsgModuleItem vo = items.get(position);
							// Modules with neither read flag ignore taps.
							if(vo.isReadReceiveFlag()||vo.isReadSendFlag()){
								Bundle bundle = new Bundle(); 
								bundle.putSerializable("MsgModuleItem", vo);
								Intent in = new Intent(MessageMain.this,MessageShowList.class);
								// The bundle is nested under the "bundle" extra rather than added
								// as the extras themselves.
								in.putExtra("bundle", bundle);
								startActivity(in);
								finish();
							}
							
						}
					});
				 
		
	}
	//刷新数据
	private void refreshData(){
		mRlLoading.setVisibility(View.GONE);
		// A failed first fetch leaves items null, so only the loading view is hidden and no
		// adapter is set.
		if(items != null){
		for (int i = 0; i < items.size(); i++) {
			if(items.get(i).isSendFlag()){
				createOA=true;
				break;
			}
		}
		
		//设置点击事件
		if(createOA){
			List<CustomMenuItem> list = new ArrayList<CustomMenuItem>();
			
			for (int i = 0; i < items.size(); i++) {
				MsgModuleItemAdapter.MsgModuleItem moduleItem;
				if(items.get(i).isSendFlag()){
						moduleItem = items.get(i);
						// The index i is stored with each entry, matching onClick's default
						// branch, which treats a view id below items.size() as an index into
						// items.
						CustomMenuItem menuItem = new CustomMenuItem(i,moduleItem.getModuleName());
						list.add(menuItem);
				}
			}
			menu = new MenuListView(list, this, this);
		}else{
			//没有写信息权限的情况下 禁用此功能
			oaBtn.setOnClickListener(this);
		}
		// The adapter is rebuilt around the current list on every refresh.
		adapter = new MsgModuleItemAdapter(MessageMain.this,items,false,MessageMain.this);
		mLvCategory.setAdapter(adapter);
	}
	}
	
	/**
	 * 左侧刷新btn点击事件
	 */
	protected void refresh() {
		super.refresh();
		// The list is fetched again; the views are rebuilt when the task finishes.
		msgTask = new ShortUITask();
		msgTask.execute();
	};
	
	/**
	 * 左侧go back事件
	 */
	protected void doBack() {
		backHome();
	}
	
	/**
	 * 物理back事件
	 */
	public void onBackPressed() {
		doBack();
	};

	@Override
	public void onClick(View v) {
		if (!SingleClickSync.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.footer_left_layout:
				case R.id.footer_left:
					doBack();
					break;
				// Shown for three seconds to users without permission to create messages.
				case R.id.footer_right2_layout://没有新建短信权限
				case R.id.footer_right2:
					CommToast
							.show(MessageMain.this,
									getResources().getString(R.string.msg_main_no)
											+ getResources().getString(R.string.create)
											+ getResources().getString(R.string.msg_main_refuse_msg), 3000);
					break;
				case R.id.btn_nv_home:
					backHome();
					break;
				case R.id.desktop:
					backHome();
					break;
				default:
					menu.dismiss();
					if (v.getId() < items.size()) {

						MsgModuleItemAdapter.MsgModuleItem item = items.get(v.getId());
						MessageCreateAct.fromWhere = 0;
						// These static fields carry the chosen module's type, name and read flags
						// to the next screens instead of intent extras.
						MessageShowList.MSG_MODULE_TYPE = Integer.valueOf(item.getModuleType());
						// 模块名字赋值
						MessageShowList.MSG_MODULE_NAME = item.getModuleName();
						// 显示已读未读标记赋值
						MessageShowList.isReadSendFlag = item.isReadSendFlag();
						MessageShowList.isReadReceiveFlag = item.isReadReceiveFlag();

						Intent in = new Intent(MessageMain.this, MessageCreateAct.class);
						startActivity(in);
						finish();
					}
					break;
			}
		}
	}

	private class ShortUITask extends AsyncTask<String,String,String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				// items is assigned on the worker thread; after a timeout it keeps its previous
				// value and refreshData still runs.
				items = MsgManagerWs.getMainMsgList();
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			refreshData();
			
		}
		
		
	}

	
}
