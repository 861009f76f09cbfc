/*
 * Builds a chat settings list as fully inflated row views, one per setting, and hands them to the
 * list unchanged. The toggle rows flip static chat flags held on App. Each toggle updates its own
 * icon and starts a background SaveChatSetting, which sends all five flags to ChatManagerWs and
 * reports back through HandleSaveSetting. The last two rows ask for confirmation, then clear local
 * chat data through MessageDB and ChatMain. There are seven rows while App.isChatPushBeep is on
 * and six while it is off, and toggling that flag switches between them through
 * notifyDataSetChanged.
 */
package com.oa8000.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.ChatManagerWs;
import com.oa8000.android.ui.chat.ChatMain;
import com.oa8000.android.ui.chat.MessageDB;

public class ChatSettingAdapter extends BaseAdapter {
	
	private Context mContext;
	private ChatMain chatMain;
	
	private MessageDB messageDB;
	
	/**
	 * Row labels, matched by index to the switch cases in getShowPushGroupList. SettingName4 is
	 * the same list without index 2 (the group message reminder), so its indices 2 to 5 match
	 * indices 3 to 6 here.
	 */
	private String[] SettingName5 = {"是否接受聊天推送","是否使用提醒铃声","是否提醒群消息","手机端是否接收从助手端发来的消息","助手端是否接收从手机端发来的消息","清空本地聊天记录","清空对话列表"};
	private String[] SettingName4 = {"是否接受聊天推送","是否使用提醒铃声","手机端是否接收从助手端发来的消息","助手端是否接收从手机端发来的消息","清空本地聊天记录","清空对话列表"};
	
    /**
     * Picks the 7-row list when true and the 6-row list when false. It starts from
     * App.isChatPushBeep and the beep toggle keeps it equal to that flag, so the group reminder
     * row appears only while the reminder tone is on.
     */
    private boolean isShowPushGroup = App.isChatPushBeep;
    
    /**
     * Current row views, replaced on every getCount call and null until the first one. getItem
     * checks for null, while getView relies on the list calling getCount before asking for views.
     */
    private View[]  contentArray = null;
	
	/**
	 * Holds one row's child views and is stored as the row's tag; rows are never recycled, so it
	 * only groups the references while a row is being wired.
	 */
	class ViewHolder{
		LinearLayout settingLinearLayout;
		TextView settingName;
		ImageView imageViewType1;
		ImageView imageViewType2;
	}
	
	/**
	 * The two Handler fields are also created during construction, using the current thread's
	 * Looper. The adapter must therefore be built on a thread that has one (normally the UI
	 * thread) so save results and auto-hide run there.
	 */
	public ChatSettingAdapter(Context context, ChatMain chatMain){
		this.mContext = context;
		this.chatMain = chatMain;
		this.messageDB = MessageDB.getMessageDB(context);
		
		dialogBuilder = new AlertDialog.Builder(context);
	}

	/**
	 * Inflates a fresh set of rows on every call, so each toggle icon shows the current App flag.
	 * A list calls this again after notifyDataSetChanged, which is how the beep toggle changes the
	 * count: beep on gives 7 rows, beep off gives 6.
	 */
	@Override
	public int getCount() {
		
		if(isShowPushGroup){
			contentArray = getShowPushGroupList();
		}else{
			contentArray = getHiddenPushGroupList();
		}
		
	
		return contentArray.length;
	}

	@Override
	public Object getItem(int position) {
		return contentArray==null?null:contentArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the prebuilt row for the position and ignores convertView, so rows are never
	 * recycled; position must be below the count getCount last returned.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		
			return contentArray[position];
	}
	
	
	
	
	
	/**
	 * Builds the 7-row list. Indices 0 to 4 are on/off toggles showing the check image; 5 and 6
	 * show the link image and open a confirmation dialog when the whole row is tapped.
	 */
	private View[] getShowPushGroupList(){
		
		View[] contentView = new View[7];
		
		for(int i=0;i<7;i++){
			
			ViewHolder viewHolder = new ViewHolder();
			
			contentView[i] = LayoutInflater.from(mContext).inflate(R.layout.chat_setting_list_item, null);
			
			viewHolder.settingLinearLayout = (LinearLayout)contentView[i].findViewById(R.id.setting_item_layout);
			viewHolder.settingName = (TextView)contentView[i].findViewById(R.id.setting_item_name);
			viewHolder.imageViewType1 = (ImageView)contentView[i].findViewById(R.id.chatsetting_check);
			viewHolder.imageViewType2 = (ImageView)contentView[i].findViewById(R.id.chatsetting_link);
			
			contentView[i].setTag(viewHolder);
			viewHolder.settingName.setText(SettingName5[i]);
			
			switch (i) {
			case 0:
				viewHolder.imageViewType1.setVisibility(View.VISIBLE);
				viewHolder.imageViewType2.setVisibility(View.GONE);
				viewHolder.imageViewType1.setImageResource(App.isChatPush?R.drawable.on:R.drawable.off);
				viewHolder.imageViewType1.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						ImageView img = (ImageView)v;
						App.isChatPush = !App.isChatPush;
						img.setImageResource(App.isChatPush?R.drawable.on:R.drawable.off);
						
						// Each tap starts its own thread. SaveChatSetting sends every flag, not
						// just the one changed, so rapid taps whose saves queue on SAVE_LOCK still
						// end with the latest values stored.
						saveChatSettingThread = new Thread(new SaveChatSetting());
						saveChatSettingThread.start();
					}
					
				});
				break;
			case 1:
				viewHolder.imageViewType1.setVisibility(View.VISIBLE);
				viewHolder.imageViewType2.setVisibility(View.GONE);
				viewHolder.imageViewType1.setImageResource(App.isChatPushBeep?R.drawable.on:R.drawable.off);
				viewHolder.imageViewType1.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						ImageView img = (ImageView)v;
						App.isChatPushBeep = !App.isChatPushBeep;
						img.setImageResource(App.isChatPushBeep?R.drawable.on:R.drawable.off);
						
						// notifyDataSetChanged makes the list call getCount again, which rebuilds
						// the rows with or without the group reminder row. For example, turning
						// beep off here drops this list's row 2, leaving 6 rows.
						isShowPushGroup = App.isChatPushBeep;
						notifyDataSetChanged();
						
						saveChatSettingThread = new Thread(new SaveChatSetting());
						saveChatSettingThread.start();
					}
					
				});
				
				break;
			case 2:
				viewHolder.imageViewType1.setVisibility(View.VISIBLE);
				viewHolder.imageViewType2.setVisibility(View.GONE);
				viewHolder.imageViewType1.setImageResource(App.isChatPushGroupBeep?R.drawable.on:R.drawable.off);
				viewHolder.imageViewType1.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						ImageView img = (ImageView)v;
						App.isChatPushGroupBeep = !App.isChatPushGroupBeep;
						img.setImageResource(App.isChatPushGroupBeep?R.drawable.on:R.drawable.off);
						
						saveChatSettingThread = new Thread(new SaveChatSetting());
						saveChatSettingThread.start();
					}
					
				});
				break;
			case 3:
				viewHolder.imageViewType1.setVisibility(View.VISIBLE);
				viewHolder.imageViewType2.setVisibility(View.GONE);
				viewHolder.imageViewType1.setImageResource(App.isAcceptChatFromClientFlg?R.drawable.on:R.drawable.off);
				viewHolder.imageViewType1.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						ImageView img = (ImageView)v;
						App.isAcceptChatFromClientFlg = !App.isAcceptChatFromClientFlg;
						img.setImageResource(App.isAcceptChatFromClientFlg?R.drawable.on:R.drawable.off);
						saveChatSettingThread = new Thread(new SaveChatSetting());
						saveChatSettingThread.start();
					}
					
				});
				
				break;
			case 4:
				viewHolder.imageViewType1.setVisibility(View.VISIBLE);
				viewHolder.imageViewType2.setVisibility(View.GONE);
				viewHolder.imageViewType1.setImageResource(App.isAcceptChatFromWapFlg?R.drawable.on:R.drawable.off);
				viewHolder.imageViewType1.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						ImageView img = (ImageView)v;
						App.isAcceptChatFromWapFlg = !App.isAcceptChatFromWapFlg;
						img.setImageResource(App.isAcceptChatFromWapFlg?R.drawable.on:R.drawable.off);
						saveChatSettingThread = new Thread(new SaveChatSetting());
						saveChatSettingThread.start();
					}
					
				});
				break;
			case 5:
				viewHolder.imageViewType2.setVisibility(View.VISIBLE);
				
				// Here the whole row layout takes the click. Confirming clears both the stored
				// messages and the conversation list.
				viewHolder.settingLinearLayout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(mContext).setCancelable(true)
						.setMessage(COMFIRM_DEELETE_CHAT_INFO)
						.setPositiveButton("确定", new ConfirmChatOnClickListener())
						.setNegativeButton("取消", new CancelTipOnClickListener())
						.show();						
					}
					
				});
				break;
			case 6:
				viewHolder.imageViewType2.setVisibility(View.VISIBLE);
				
				viewHolder.settingLinearLayout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(mContext).setCancelable(true)
						.setMessage(COMFIRM_DEELETE_CHATNEW_INFO)
						.setPositiveButton("确定", new ComfirmChatNewOnClickListener())
						.setNegativeButton("取消", new CancelTipOnClickListener())
						.show();							
					}
					
				});
				break;
			}		
		}
		
		return contentView;
	}
	
	/**
	 * Builds the 6-row list used while the beep flag is off: the same rows minus the group
	 * reminder, so toggles sit at 0 to 3 and the clear actions at 4 and 5. Here the clear actions
	 * listen on the link image rather than on settingLinearLayout, which this method does not look
	 * up.
	 */
	private View[] getHiddenPushGroupList(){
		
		View[] contentView = new View[6];
		
		for(int i=0;i<6;i++){
			
			ViewHolder viewHolder = new ViewHolder();
			
			contentView[i] = LayoutInflater.from(mContext).inflate(R.layout.chat_setting_list_item, null);
			
			viewHolder.settingName = (TextView)contentView[i].findViewById(R.id.setting_item_name);
			viewHolder.imageViewType1 = (ImageView)contentView[i].findViewById(R.id.chatsetting_check);
			viewHolder.imageViewType2 = (ImageView)contentView[i].findViewById(R.id.chatsetting_link);
			
			contentView[i].setTag(viewHolder);
			viewHolder.settingName.setText(SettingName4[i]);
			
			switch (i) {
			case 0:
				viewHolder.imageViewType1.setVisibility(View.VISIBLE);
				viewHolder.imageViewType1.setImageResource(App.isChatPush?R.drawable.on:R.drawable.off);
				viewHolder.imageViewType2.setVisibility(View.GONE);
				viewHolder.imageViewType1.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						ImageView img = (ImageView)v;
						App.isChatPush = !App.isChatPush;
						img.setImageResource(App.isChatPush?R.drawable.on:R.drawable.off);
						saveChatSettingThread = new Thread(new SaveChatSetting());
						saveChatSettingThread.start();
					}
					
				});
				break;
			case 1:
				viewHolder.imageViewType1.setVisibility(View.VISIBLE);
				viewHolder.imageViewType1.setImageResource(App.isChatPushBeep?R.drawable.on:R.drawable.off);
				viewHolder.imageViewType2.setVisibility(View.GONE);
				viewHolder.imageViewType1.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						ImageView img = (ImageView)v;
						App.isChatPushBeep = !App.isChatPushBeep;
						img.setImageResource(App.isChatPushBeep?R.drawable.on:R.drawable.off);
						
						// Turning beep on here adds the group reminder row at index 2, which moves
						// the client and wap rows to indices 3 and 4.
						isShowPushGroup = App.isChatPushBeep;
						notifyDataSetChanged();
						
						saveChatSettingThread = new Thread(new SaveChatSetting());
						saveChatSettingThread.start();
					}
					
				});	
				break;
			case 2:
				viewHolder.imageViewType1.setVisibility(View.VISIBLE);
				viewHolder.imageViewType2.setVisibility(View.GONE);
				viewHolder.imageViewType1.setImageResource(App.isAcceptChatFromClientFlg?R.drawable.on:R.drawable.off);
				viewHolder.imageViewType1.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						ImageView img = (ImageView)v;
						App.isAcceptChatFromClientFlg = !App.isAcceptChatFromClientFlg;
						img.setImageResource(App.isAcceptChatFromClientFlg?R.drawable.on:R.drawable.off);
						saveChatSettingThread = new Thread(new SaveChatSetting());
						saveChatSettingThread.start();
					}
					
				});
				
				break;
			case 3:
				viewHolder.imageViewType1.setVisibility(View.VISIBLE);
				viewHolder.imageViewType2.setVisibility(View.GONE);
				viewHolder.imageViewType1.setImageResource(App.isAcceptChatFromWapFlg?R.drawable.on:R.drawable.off);
				viewHolder.imageViewType1.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						ImageView img = (ImageView)v;
						App.isAcceptChatFromWapFlg = !App.isAcceptChatFromWapFlg;
						img.setImageResource(App.isAcceptChatFromWapFlg?R.drawable.on:R.drawable.off);
						saveChatSettingThread = new Thread(new SaveChatSetting());
						saveChatSettingThread.start();
						
					}			
				});
				
				break;
			case 4:
				viewHolder.imageViewType2.setVisibility(View.VISIBLE);
				
				viewHolder.imageViewType2.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(mContext).setCancelable(true)
						.setMessage(COMFIRM_DEELETE_CHAT_INFO)
						.setPositiveButton("确定", new ConfirmChatOnClickListener())
						.setNegativeButton("取消", new CancelTipOnClickListener())
						.show();						
					}
					
				});	
				break;				
			case 5:
				viewHolder.imageViewType2.setVisibility(View.VISIBLE);
				
				viewHolder.imageViewType2.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(mContext).setCancelable(true)
						.setMessage(COMFIRM_DEELETE_CHATNEW_INFO)
						.setPositiveButton("确定", new ComfirmChatNewOnClickListener())
						.setNegativeButton("取消", new CancelTipOnClickListener())
						.show();							
					}
					
				});	
				break;
			}				
		}
		
		return contentView;		
	}
	

	/** 是否运行中 **/
	public boolean isRuning = false;

    /** 保存聊天设置 **/
    public Thread saveChatSettingThread;
    
    /** 保存聊天设置按顺序执行 **/
    private static final Object SAVE_LOCK = new Object();
    
	
	/**
	 * Runs off the UI thread: it sends all five flags in one call, then posts what 0 on success or
	 * 1 on failure to handler.
	 */
	public class SaveChatSetting implements Runnable{

		@Override
		public void run() {
			Message message = Message.obtain();
			boolean isSuccess;
			// SAVE_LOCK is static, so saves from every adapter instance run one at a time. The
			// flags are read inside the lock, so a waiting save sends the values current when it
			// gets the lock, not when it was started. The argument order puts the wap flag before
			// the client flag, unlike the row order.
			synchronized (SAVE_LOCK) {
				isSuccess = ChatManagerWs.saveChatSetting(App.isChatPush,App.isChatPushBeep,App.isChatPushGroupBeep,App.isAcceptChatFromWapFlg,App.isAcceptChatFromClientFlg,"");
			}
			if(isSuccess){
				message.what = 0;
			}else{
				message.what = 1;
			}
			handler.sendMessage(message);
		}
		
	}	
	

	/**
	 * Only what 1 (a failed save) shows a warning, which the user cannot cancel and which
	 * autoHideDialog hides after two seconds; success shows nothing. isRuning is cleared for both
	 * outcomes.
	 */
	public class HandleSaveSetting extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what==1){
				// dialogBuilder is shared, so each caller sets its own cancelable, title and
				// message before show(). The icon set here stays on the builder for dialogs it
				// builds later.
				alertDialog = dialogBuilder.setCancelable(false)
				.setTitle("警告").setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("")
				.show();
				autoHideDialog();
			}
			
			isRuning = false;
		}
	}
	
	/**
	 * This field initializer runs during construction, so save results are handled on the thread
	 * that created the adapter.
	 */
	private HandleSaveSetting handler = new HandleSaveSetting();	
	
	
	
	
	
	
	
	
	/** 删除聊天记录成功提示 **/
	private final String DEELETE_CHAT_INFO_SUCCESS = "清空本地聊天记录操作成功。";
	/** 删除聊天记录失败提示 **/
	private final String DEELETE_CHAT_INFO_FAIL = "清空本地聊天记录操作失败。";
	/** 清空对话列表成功提示 **/
	private final String DEELETE_CHATNEW_INFO_SUCCESS = "清空本地对话列表操作成功。";
	/** 清空对话列表失败提示 **/
	private final String DEELETE_CHATNEW_INFO_FAIL = "清空本地对话列表操作失败。";
	/** 删除聊天记录提示 **/
	private final String COMFIRM_DEELETE_CHAT_INFO = "确定要清空本地聊天记录么？";	
	/** 删除对话列表提示 **/
	private final String COMFIRM_DEELETE_CHATNEW_INFO = "确定要清空对话列表么？";	
    /**
     * One builder reused for every result dialog; each show() creates a new dialog from the
     * builder's current settings.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * This always holds the most recently shown dialog. The delayed hide message captures it when
     * scheduled and dismisses that dialog.
     */
    private Dialog alertDialog;
    
    /**
     * Negative button for both clear confirmations; it only closes the dialog and leaves all data
     * in place.
     */
    class CancelTipOnClickListener implements DialogInterface.OnClickListener{
    	
		@Override
		public void onClick(DialogInterface dialog, int which) {

			dialog.cancel();
		}
	    	
    }	

    
  //点击确定进行的操作
	class ConfirmChatOnClickListener implements DialogInterface.OnClickListener{
		/**
		 * Deletes every stored message and the conversation list, then empties chatMain.chatNewMap
		 * and refreshes so the screen matches the emptied database. The first step that throws
		 * skips the rest and shows the failure text instead of the success text.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			
			try{
				messageDB.deleteAllMsg();
				messageDB.deleteAllChatNew();
				chatMain.chatNewMap.clear();
				chatMain.refreshDateList();
				alertDialog = dialogBuilder.setCancelable(true)
				.setTitle("提示")
				.setMessage(DEELETE_CHAT_INFO_SUCCESS)
				.show();
				autoHideDialog();
			}catch(Exception e){
				alertDialog = dialogBuilder.setCancelable(true)
				.setTitle("警告")
				.setMessage(DEELETE_CHAT_INFO_FAIL)
				.show();
				autoHideDialog();
			}
		}
	}	
	
  //点击确定进行的操作
	class ComfirmChatNewOnClickListener implements DialogInterface.OnClickListener{
		/**
		 * Clears only the conversation list. Stored messages stay in MessageDB, while the
		 * in-memory map is emptied and the list refreshed.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try{
				messageDB.deleteAllChatNew();
				chatMain.chatNewMap.clear();
				chatMain.refreshDateList();
				alertDialog = dialogBuilder.setCancelable(true)
				.setTitle("提示")
				.setMessage(DEELETE_CHATNEW_INFO_SUCCESS)
				.show();
				autoHideDialog();
			}catch(Exception e){
				alertDialog = dialogBuilder.setCancelable(true)
				.setTitle("警告")
				.setMessage(DEELETE_CHATNEW_INFO_FAIL)
				.show();
				autoHideDialog();
			}
		}
	}		
	
	
	
	
	

	/**
	 * 设置父窗口提示框自动隐藏
	 */
	private void autoHideDialog() {
		// After 2000 ms this dismisses the dialog alertDialog refers to when this is called.
		Message msg = new Message();
		// what 1 is the only code HideAlertDialog acts on.
		msg.what = 1;
		msg.obj = alertDialog;
		hideAlertDialog.sendMessageDelayed(msg,
				2000L);
	}

	/**
	 * 消息隐藏handler
	 */
	private class HideAlertDialog extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what are ignored. For what 1, obj must hold a Dialog, as
			// autoHideDialog sets it.
			switch (msg.what) {
			case 1:
				// 隐藏dialog
				((Dialog) msg.obj).dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created with the adapter, so delayed hides run on the constructing thread's Looper, the same
	 * thread that showed the dialog.
	 */
	private HideAlertDialog hideAlertDialog = new HideAlertDialog();	
	
	
}
