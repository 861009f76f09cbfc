/*
 * Lists the members of one chat group and lets the user open a one-to-one chat with any member
 * other than themselves. The group comes from the ChatNewItemVO in the "chatNewItem" extra. The
 * list starts empty, and GetGroupUserListTask fills it from ChatManagerWs off the main thread. The
 * task writes the shared userArray field, and the click listener reads rows from it by position.
 * Back navigation reopens ChatTalkActivity for the same group item.
 */
package com.oa8000.android.ui.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.ChatManagerWs;
import com.oa8000.android.model.ChatNewItemVO;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.ChatGroupUserItemAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天群组人员列表
 */
public class ChatGroupUsersActivity extends BaseAct{
	private TextView activityTitle;
	private TextView backBtn;
	private ListView userList;
	private ChatGroupUserItemAdapter groupUserItemAdapter;
	private JSONArray userArray;
	private String groupId;
	private ChatNewItemVO chatNew;
	private MessageDB mDB;
	private String groupName;
	
	
	
	public ChatGroupUsersActivity(){
		userArray = null;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_group_userlist);
		mDB = MessageDB.getMessageDB(this);
		//获得界面传值
		chatNew = (ChatNewItemVO)getIntent().getSerializableExtra("chatNewItem");
		// The intent must carry a ChatNewItemVO under "chatNewItem"; its group id drives the
		// member fetch and its name becomes the title.
		groupId = chatNew.getGroupId();
		groupName = chatNew.getGroupName();
		
		//设置标题
		activityTitle = (TextView)findViewById(R.id.tv_navigation_second);
		activityTitle.setText(groupName);
		//后退按钮
		backBtn = (TextView)findViewById(R.id.btn_nv_left);
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				back();
			}
			
		});
		
		userList=(ListView)findViewById(R.id.group_user_list);
		groupUserItemAdapter = new ChatGroupUserItemAdapter(this);
		// userArray is still null here, so the list stays empty until the task delivers.
		groupUserItemAdapter.setDataList(userArray);
		userList.setAdapter(groupUserItemAdapter);
		userList.setOnItemClickListener(new ChatTalkOnItemClickListener());
		
		GetGroupUserListTask task = new GetGroupUserListTask();
		task.execute("");
	}
	
	@Override
	protected void back() {
		super.back();
		Intent intent = new Intent(this,ChatTalkActivity.class);
		intent.putExtra("chatNewItem", chatNew);
		startActivity(intent);
		finish();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
	
	/**
	 * 聊天人员点击事件
	 */
	private class ChatTalkOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			try {
				JSONObject j = userArray.getJSONObject(arg2);
				
				if(j != null){
					String id = j.getString("userId");
					String name = j.getString("userName");
					if(!id.equals(App.USER_ID)){
						ChatNewItemVO item= new ChatNewItemVO();
						// The one-to-one conversation id is the current user's id followed by the
						// member's id, e.g. "u1" and "u7" give "u1u7"; the same string keys the
						// unread-count update below.
						item.setId(App.USER_ID+id);
						item.setSenderId(id);
						item.setSenderName(name);
						Intent i = new Intent();
						i.setClass(ChatGroupUsersActivity.this, ChatTalkActivity.class);
						i.putExtra("chatNewItem", item);
						ChatGroupUsersActivity.this.startActivity(i);
						ChatGroupUsersActivity.this.finish();
						
						// Passes an assignment that sets uncheck_num to '0' for that conversation
						// id; this runs after the chat screen has been started.
						mDB.updateChatNew(" uncheck_num ='0'", App.USER_ID+id);
					}
					else{
						// Tapping one's own entry only shows a toast and stays on this screen.
						Toast.makeText(ChatGroupUsersActivity.this, "不能选择自己作为聊天对象!", Toast.LENGTH_SHORT).show();
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
	}
	
	
	class GetGroupUserListTask extends AsyncTask<String, String, JSONArray>{

		@Override
		protected JSONArray doInBackground(String... arg0) {
			// The task writes the shared field as well as returning the array, so the click
			// listener indexes the same data the adapter shows.
			userArray = ChatManagerWs.getGroupUserList(groupId, "");
			
			return userArray;
		}
		
		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			groupUserItemAdapter.setDataList(result);
			groupUserItemAdapter.notifyDataSetChanged();
		}
	}
}
