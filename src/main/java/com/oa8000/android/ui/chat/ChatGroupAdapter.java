/*
 * Binds a JSON array of group objects to list rows for ChatGroupActivity, each row showing the
 * group name next to a fixed group icon. Rows are recycled through a ViewHolder kept in the view's
 * tag. Tapping a row packs that row's groupId and groupName into a ChatNewItemVO, opens
 * ChatTalkActivity with it and finishes the list screen.
 */
package com.oa8000.android.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.ChatNewItemVO;
import com.oa8000.android.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组列表适配器
 */
public class ChatGroupAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private JSONArray dataArray;
	
	private ChatGroupActivity chatGroupActivity;
	
	private String type;

	public ChatGroupAdapter(Context context, ChatGroupActivity chatGroupActivity, JSONArray dataArray, String type) {
		this.mContext = context;
		this.chatGroupActivity = chatGroupActivity;
		this.dataArray = dataArray;
		this.type = type;
	}

	// 返回列表项个数
	@Override
	public int getCount() {
		// A null array yields zero rows, which is what lets ChatGroupActivity show its empty
		// message when a fetch returned nothing.
		return dataArray != null ? dataArray.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (dataArray != null) {
			try {
				return dataArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they do not identify a group across a reload with a
		// different array.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_group_list, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.group_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.group_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both values stay empty if the JSON lookup throws, and the click handler below is still
		// attached with those empty values.
		String userId = "";
		String userName = "";
		JSONObject jsonObject;
		try {
			jsonObject = dataArray.getJSONObject(position);
			userId = Util.getJasonValue(jsonObject, "groupId", "");
			userName = Util.getJasonValue(jsonObject, "groupName", "");
			holder.name.setText(jsonObject.getString("groupName"));
			holder.imageView.setImageResource(R.drawable.chat_group_headimg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A new value object is built on every bind, so a recycled row's listener carries the data
		// of its current position, not the position it was first inflated for.
		final ChatNewItemVO chatNewItem = new ChatNewItemVO();
		chatNewItem.setGroupId(userId);
		chatNewItem.setGroupName(userName);
		//列表点击事件
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(chatGroupActivity,ChatTalkActivity.class);
				intent.putExtra("chatNewItem", chatNewItem);
				chatGroupActivity.startActivity(intent);
				chatGroupActivity.finish();
			}

		});
		
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView name;
	}
}
