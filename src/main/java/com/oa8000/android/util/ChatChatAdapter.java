package com.oa8000.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiContactManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.ChatNewItemVO;
import com.oa8000.android.ui.chat.ChatMain;
import com.oa8000.android.ui.chat.ChatTalkActivity;
import com.oa8000.android.ui.chat.MessageDB;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *
 * 聊天会话list adapter
 *
 */
public class ChatChatAdapter extends BaseAdapter{

	private final String dateTimeFormat = "yy-MM-dd HH:mm:ss";
	private final String dateForm = "yy-MM-dd";
	private final String timeForm = "HH:mm";
	private int Notification_ID_BASE = 110;
	private OaPubDateManager dateManager = new OaPubDateManager();
	
	private List<ChatNewItemVO> list;
	private ChatMain chatMain;
	private Context mContext;
	private String imagePath = Environment.getExternalStorageDirectory() + "/" + App.APP_DIR_NAME + "/" + App.BASE_KEY + "/headImage";

	
	public ChatChatAdapter(Context context,ChatMain chatMain,List<ChatNewItemVO> list) {
		this.mContext = context;
		this.chatMain = chatMain;
		this.list = list;
	
	}
	
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_chat_list_item, null);
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.chat_item_image);
			viewHolder.name = (TextView)convertView.findViewById(R.id.chat_item_name);
			viewHolder.content = (TextView)convertView.findViewById(R.id.chat_item_content);
			viewHolder.time = (TextView)convertView.findViewById(R.id.chat_item_time);
			viewHolder.num = (TextView)convertView.findViewById(R.id.chat_item_msg);
			
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		final ChatNewItemVO chatNewItem = list.get(position);
		// Reset to the default first because rows are recycled; a download started for an earlier
		// item may still set a bitmap later.
		viewHolder.imageView.setImageResource(R.drawable.default_user_image);	
		// A non-empty group id marks a group session, which uses the fixed group icon and the
		// group name; otherwise the sender's cached avatar is used.
		if(chatNewItem.getGroupId() != null && !"".equals(chatNewItem.getGroupId())){
			viewHolder.imageView.setImageResource(R.drawable.chat_group_headimg);
			viewHolder.name.setText(chatNewItem.getGroupName());
		}else{
			setImage(viewHolder,chatNewItem.getSenderId());
			viewHolder.name.setText(chatNewItem.getSenderName());
		}
		
		//是否显示未读消息数字
		viewHolder.num.setVisibility(View.GONE);
		Integer uncheckNum = 0;
		try {
			
			uncheckNum = Integer.parseInt(chatNewItem.getUncheckNum());
			if(uncheckNum > 0)
				viewHolder.num.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		viewHolder.content.setText(chatNewItem.getContent());
		viewHolder.content.setVisibility(View.VISIBLE);
		
		Calendar cal = Calendar.getInstance();
		try {
			// Send times are parsed as full four-digit-year timestamps; a message from today shows
			// only HH:mm, older ones show yy-MM-dd, and an unparsable value is shown as is.
			Date date = Util.convertStrToDate(chatNewItem.getSendTime(), "yyyy-MM-dd HH:mm:ss");
			if(Util.checkSameDayTime(date, cal.getTime())){
				viewHolder.time.setText(Util.convertDateToStr(date, timeForm));
			}else{
				viewHolder.time.setText(Util.convertDateToStr(date, dateForm));
			}
			
		} catch (ParseException e) {
			viewHolder.time.setText(chatNewItem.getSendTime());
			e.printStackTrace();
		}
		
		// Counts up to 9 show the raw stored string; anything larger, e.g. 12, shows "9+".
		if(uncheckNum <= 9)
			viewHolder.num.setText(""+chatNewItem.getUncheckNum());
		else
			viewHolder.num.setText("9+");
		
		//用户点击事件
		convertView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(chatMain,ChatTalkActivity.class);
				//传入会话
				intent.putExtra("chatNewItem", chatNewItem);
				//传入数据看更新还是插入
				intent.putExtra("type", "update");
				chatMain.startActivity(intent);
				// The list screen is closed once the conversation opens; the unread count is
				// cleared in the database afterwards, not on the item in memory.
				chatMain.finish();
				
				//更新未读消息为0
				chatMain.mDB.updateChatNew(" uncheck_num ='0'", chatNewItem.getId());
			}
		});
		
		//用户长时间点击事件
		convertView.setOnLongClickListener(new View.OnLongClickListener() {						
			@Override
			public boolean onLongClick(View v) {
				chatMain.deleteSessionDialog.setTitle("提示").setItems(new String[] {"删除"}, new DialogInterface.OnClickListener() {
                       
                       @Override
                       public void onClick(DialogInterface dialog, int which) {

                               AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                               builder.setTitle("提示")
                               .setMessage("您确定要删除此会话吗？")
                               .setPositiveButton("确定",
                                               new DialogInterface.OnClickListener() {
                                                       
                                                       @Override
                                                       public void onClick( DialogInterface dialog, int which) {
                                                        try {
                                                            deleteSession(chatNewItem);
                                                            dialog.dismiss();
                                                            

                                                    } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                    }
                                                }
                                        }).setNegativeButton("取消",
                                                        new DialogInterface.OnClickListener() {
                                                                
                                                                @Override
                                                                public void onClick( DialogInterface dialog, int which) {
                                                
                                                                        dialog.dismiss();
                                                                }
                                                        }).show();
                                        // Closes the one-item menu as soon as the confirmation
                                        // dialog is shown, so only the confirmation stays on
                                        // screen.
                                        dialog.dismiss();
                       }
				}).show();
				return true;
			}
		});
		
		return convertView;
	}
	
	/**
	 * 设置单挑聊天 消息 小头像			
	 * @param viewHolder
	 * @param id
	 */
	private void setImage(ViewHolder viewHolder,String id) {
		// Avatars are cached as <id>.jpg under imagePath; a missing file starts a download that
		// fills the holder when done.
		File file =new File(imagePath+"/"+id+".jpg");
		if (!file.exists()){
			DownLoadImgeTask downLoadImage =	new DownLoadImgeTask();
			downLoadImage.viewHolder = viewHolder;
			downLoadImage.execute(id);
			
		}else{
			Bitmap bitmap= BitmapFactory.decodeFile(imagePath+"/"+id+".jpg");
			viewHolder.imageView.setImageBitmap(bitmap);
		}
		
	}	
	
	/*
	*单挑聊天，群聊刪除方法
	*/
	private synchronized boolean deleteSession(ChatNewItemVO chatNew) throws InterruptedException{
			MessageDB mDB = MessageDB.getMessageDB(mContext);
			mDB.deleteChatNew(chatNew.getId());
			
			if(chatNew.getGroupId() != null && !"".equals(chatNew.getGroupId())){
				// Removal only works if this key equals the one the entry was stored under; group
				// keys carry the group name as a fourth part, single-chat keys use the sender id.
				chatMain.chatNewMap.remove(chatNew.getUserId()+":"+chatNew.getGroupId()+":"+ chatNew.getTypeFlg()+":"+ chatNew.getGroupName());
			}else{
				chatMain.chatNewMap.remove(chatNew.getUserId()+":"+chatNew.getSenderId()+":"+ chatNew.getTypeFlg());
			}
			
			// Refresh after both stores are updated so the deleted row does not reappear.
			chatMain.resetListView();
		
	return false;
	}

	
	
	class ViewHolder{
		ImageView imageView;
		TextView name;
		TextView content;
		TextView time;
		TextView num;
	}
	
	/**
	 * 下载单挑聊天 消息 小头像		
	 *
	 */
	public class DownLoadImgeTask extends AsyncTask<String, String, String>{
		String id;
		ViewHolder viewHolder;
		@Override
		protected String doInBackground(String... params) {
			id = params[0];		
			String imgStream = null;
			try {
				// A non-null result is taken to mean the avatar now exists as <id>.jpg in
				// imagePath.
				imgStream = HiContactManagerWs.getImgStream(id, imagePath+"/");
			} catch (OaSocketTimeoutException e) {
				// On timeout the result stays null, so onPostExecute leaves the default image.
				chatMain.alertTimeout(e);
			}		
			return imgStream;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				Bitmap bitmap= BitmapFactory.decodeFile(imagePath+"/"+id+".jpg");
				viewHolder.imageView.setImageBitmap(bitmap);
			}
				
		}
		
	}

}
