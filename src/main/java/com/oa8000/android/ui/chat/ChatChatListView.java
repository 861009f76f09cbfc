package com.oa8000.android.ui.chat;

import android.content.Context;
import android.widget.ListView;

import com.oa8000.android.R;
import com.oa8000.android.util.ChatChatAdapter;

/**
 * 
 * 功能描述：chat_chat（聊天记录详情）中的listview
 * 
 */
public class ChatChatListView {
    /**该对象指向chat_chat*/
    private ChatMain chatMain;
    /**listView对象*/
    public ListView listView;
    /**chat_chat适配器*/
    @SuppressWarnings("unused")
	private ChatChatAdapter chatChatAdapter;
    /**Context对象*/
    private Context mContext;

    /**
     * 构造方法
     * @param context
     * @param chat_chatMain
     */
    public ChatChatListView(Context context, ChatMain chat_chatMain) {
        mContext = context;
        chatMain = chat_chatMain;
        init();
    }

    /**
     * 
     * 功能描述：初始化
     *
     */
    private void init() {
        listView = (ListView) chatMain.findViewById(R.id.chat_chat_listView);
    }
}
