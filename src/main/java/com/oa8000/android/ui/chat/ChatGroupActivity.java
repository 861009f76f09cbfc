/*
 * Shows either the chat groups or the discussion groups of the current user, chosen by the "type"
 * extra of the starting intent. onCreate sets the title and starts one background task. That task
 * fetches a JSON array through ChatManagerWs and, back on the main thread, hands it to a
 * ChatGroupAdapter bound to the single list view. When the adapter reports no rows, the
 * empty-state layout appears with a matching message. Both the back button and the system back key
 * go through doBack, which returns to ChatMain.
 */
package com.oa8000.android.ui.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.ChatManagerWs;
import com.oa8000.android.ui.BaseAct;

import org.json.JSONArray;

/**
 * 聊天群组列表
 */
public class ChatGroupActivity extends BaseAct {
		
	private TextView noteam_warming;//暂无群组、组织消息
	private LinearLayout noteam_layout;
	private String type;//组织group:群组   team:组织

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_group);
		
		noteam_layout = (LinearLayout) findViewById(R.id.noteam_layout);
		noteam_warming = (TextView) findViewById(R.id.noteam_warming);
		
		TextView backView = (TextView)findViewById(R.id.btn_nv_left);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doBack();
			}
		});
		
		type = getIntent().getStringExtra("type");//类型，群组还是讨论组
		TextView viewTitle = (TextView)findViewById(R.id.tv_navigation_second);
		// Only the exact string "group" selects the group list; a null or any other value falls
		// through to the discussion-group branch.
		if ("group".equals(type)) {
			viewTitle.setText(R.string.chat_group_title);
			//获取群组数据
			GetGroupListTask task = new GetGroupListTask();
			// doInBackground never reads its argument; the empty string only fills the varargs
			// call.
			task.execute(new String[] { "" });
		} else {
			viewTitle.setText(R.string.chat_team_title);
		    GetTeamListTask task = new GetTeamListTask();
		    task.execute(new String[] { "" });
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chat_group, menu);
		return true;
	}
	
	public void init(){
		
	}

	@Override
	public void onBackPressed() {
		doBack();
	}
	
	@Override
	protected void doBack() {
		
		Intent intent = new Intent(this,ChatMain.class);
		// ChatMain receives index 1 through the "showLayoutIndex" extra, and finish() then removes
		// this screen so it does not stay beneath the new one.
		intent.putExtra("showLayoutIndex", 1);
		
		startActivity(intent);
		
		finish();
		
		super.doBack();
	}
	
	/**
	 * 获取讨论组数据
	 */
	private class GetTeamListTask extends AsyncTask<String, String, String> {
		JSONArray teamArray = null;
		
		@Override
		protected String doInBackground(String... arg0) {
			teamArray = ChatManagerWs.getDiscussionGroupList("");
			// onPostExecute never reads this returned marker and uses the teamArray field instead,
			// so a null array reaches the adapter and counts as zero rows.
			return teamArray != null ? "" : null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// The empty-state layout is hidden before binding so an earlier message does not
			// linger; it is shown again below only if the new adapter is empty.
			if (noteam_layout.getVisibility() == View.VISIBLE)
				noteam_layout.setVisibility(View.GONE);
			//加载讨论组数据
			ChatGroupAdapter teamListAdapter = new ChatGroupAdapter(ChatGroupActivity.this, ChatGroupActivity.this, teamArray, type);
			ListView teamListView = (ListView) findViewById(R.id.chat_group_listView);
			teamListView.setAdapter(teamListAdapter);
			teamListAdapter.notifyDataSetChanged();
			//没有讨论组
			if (teamListAdapter.getCount() == 0) {
				noteam_layout.setVisibility(View.VISIBLE);
				noteam_warming.setText(R.string.nodiscuss);
			}
		}
	}
	
	/**
	 * 获取群组数据
	 */
	private class GetGroupListTask extends AsyncTask<String, String, String> {
		JSONArray groupArray = null;
		
		@Override
		protected String doInBackground(String... arg0) {
			groupArray = ChatManagerWs.getGroupList("");
			return groupArray != null ? "" : null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (noteam_layout.getVisibility() == View.VISIBLE)
				noteam_layout.setVisibility(View.GONE);
			
			//加载群组数据
			ChatGroupAdapter groupListAdapter = new ChatGroupAdapter(ChatGroupActivity.this, ChatGroupActivity.this, groupArray, type);
			ListView groupListView = (ListView) findViewById(R.id.chat_group_listView);
			groupListView.setAdapter(groupListAdapter);
			groupListAdapter.notifyDataSetChanged();

			//没有群组
			if (groupListAdapter.getCount() == 0) {
				noteam_layout.setVisibility(View.VISIBLE);
				noteam_warming.setText(R.string.nogroup);
			}
		}
	}
}
