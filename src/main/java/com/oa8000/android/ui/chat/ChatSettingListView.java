/*
 * Binds the settings ListView from ChatMain's layout and fills it once, at construction, with a
 * ChatSettingAdapter; ChatMain afterwards only toggles the list's visibility.
 */
package com.oa8000.android.ui.chat;

import android.content.Context;
import android.widget.ListView;

import com.oa8000.android.R;
import com.oa8000.android.util.ChatSettingAdapter;

public class ChatSettingListView {
	private Context mContext;
	private ChatMain chatMain;
	public ListView listView;

	public ChatSettingListView(Context context, ChatMain chatMain) {
		mContext = context;
		this.chatMain = chatMain;
		init();
	}

	private void init() {
		listView = (ListView) chatMain.findViewById(R.id.setting_chat_listView);
		ChatSettingAdapter settingAdapter = new ChatSettingAdapter(mContext,
				chatMain);
		listView.setAdapter(settingAdapter);
	}
}
