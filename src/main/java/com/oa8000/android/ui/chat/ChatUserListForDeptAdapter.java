/*
 * Renders the department-view chat list, turning each UserSelectItem into a row with a catalog
 * header, an avatar and a name. Rows with the ids "group_chat" and "discuss_group_chat" are fixed
 * entries with built-in icons, and a tap on them opens ChatGroupActivity. Any other row opens
 * ChatTalkActivity, and both paths then finish ChatMain. Avatars are read as "<id>.jpg" from a
 * headImage folder on external storage. When the file is missing, a DownLoadImgeTask fetches it
 * and sets the image only if the row still shows that user. The list is held by reference and
 * replaced by setDataList, so callers must follow any change with notifyDataSetChanged.
 */
package com.oa8000.android.ui.chat;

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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiContactManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.ChatNewItemVO;
import com.oa8000.android.model.UserSelectItem;

import java.io.File;
import java.util.List;

public class ChatUserListForDeptAdapter extends BaseAdapter implements SectionIndexer{

	/**
	 * Held by reference: ChatUserListViewForDept passes its own list, so users it appends later
	 * appear here once notifyDataSetChanged runs.
	 */
	private List<UserSelectItem> contactlist;
	private ChatMain chatMain;
	/**
	 * setImage and DownLoadImgeTask both build "<folder>/<user id>.jpg" from this path, so the two
	 * must agree on the file name.
	 */
	private String imagePath = Environment.getExternalStorageDirectory()+"/"+ App.APP_DIR_NAME+"/"+App.BASE_KEY+"/headImage";
	
	private Context mContext;
	/**
	 * When false, every ordinary row hides its catalog header; the department search sets it false
	 * while a filter is applied.
	 */
	private boolean isShowFlg = true;


	public ChatUserListForDeptAdapter(Context mContext,List<UserSelectItem> contactlist, ChatMain chatMain){
		this.mContext = mContext;
		this.contactlist = contactlist;
		
		this.chatMain = chatMain;
		
		// The folder is created here so downloaded avatars have somewhere to land; the mkdirs
		// result is not checked.
		File file = new File(imagePath);
		if (!file.exists()) {
			
			file.mkdirs();
		}
	}

	@Override
	public int getCount() {
		return contactlist.size();
	}

	@Override
	// 这个方法获得数据源与position对应的值
	public Object getItem(int position) {
		
		return contactlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever setDataList or sorting reorders
		// the rows.
		return position;
	}
	
	/**
	 * 设置 是否显示字母
	 * */
	public void setShowClass(boolean isShowFlg)
	{
		this.isShowFlg = isShowFlg;
	}
	/**
	 * 设置List数据集
	 * */
	public void setDataList(List<UserSelectItem> contact)
	{
		// Only the reference is swapped; rows are not redrawn until the caller invokes
		// notifyDataSetChanged.
		contactlist = contact;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final UserSelectItem contac = contactlist.get(position);
		ViewHolder viewHolder = null;
		
		// 如果convertView 没有缓存
		if (convertView == null) {
			// The holder caches the three child views in the row's tag, so a recycled row skips
			// findViewById.
			viewHolder = new ViewHolder();
			// 创建实例 resource
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chat_user_list_item, null);
			viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_category);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
			viewHolder.name = (TextView) convertView.findViewById(R.id.contactitem_nick);
			convertView.setTag(viewHolder);
	
		} else {
			// 如果缓存池有对应的缓存，则直接通过TAG找到这个view
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The right name serves as the catalog letter shown in the header above the row.
		String catalog = contac.getmRightname();	
		// Tagging the ImageView with the user id lets a late download see whether this recycled
		// row now belongs to someone else.
		viewHolder.imageView.setTag(contac.getmId());
		
		if (contac.getmId().equals("group_chat")) {
			viewHolder.tvCatalog.setVisibility(View.GONE);
			viewHolder.imageView.setImageResource(R.drawable.group_chat);
			viewHolder.name.setText(contac.getmLeftname());
			// The click listener is reset on every bind, so a recycled row never keeps the
			// previous item's target.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(chatMain, ChatGroupActivity.class);
					intent.putExtra("type", "group");
					intent.putExtra("isArrayFlag", chatMain.isArrayFlag);
					chatMain.startActivity(intent);
					
					chatMain.finish();
				}
			});
			
			
		}else if(contac.getmId().equals("discuss_group_chat")){
			
			viewHolder.tvCatalog.setVisibility(View.GONE);
			viewHolder.imageView.setImageResource(R.drawable.discuss_group_chat);
			viewHolder.name.setText(contac.getmLeftname());
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(chatMain, ChatGroupActivity.class);
					intent.putExtra("type", "team");
					intent.putExtra("isArrayFlag", chatMain.isArrayFlag);
					chatMain.startActivity(intent);
					
					chatMain.finish();
				}
			});
		} else {
			// 判断是否显示 类别
			if (isShowFlg) {
				// Position 0 compares against null and therefore always shows its header; for
				// catalogs A, A, B only positions 0 and 2 show one.
				String lastCatalog = null;
				if (position > 0) {
					lastCatalog = contactlist.get(position - 1)
							.getmRightname();
				}
				// 如果 前一个 Catalog 相同则 隐藏，不同则 显示
				if (catalog.equals(lastCatalog)) {
					viewHolder.tvCatalog.setVisibility(View.GONE);
				} else {
					viewHolder.tvCatalog.setVisibility(View.VISIBLE);
					viewHolder.tvCatalog.setText(catalog);
				}
			}else{
				viewHolder.tvCatalog.setVisibility(View.GONE);
			}
			
			// The default image is set first so a recycled row does not show the previous user's
			// avatar while a download runs.
			viewHolder.imageView.setImageResource(R.drawable.default_user_image);
			setImage(viewHolder, contac.getmId());
			viewHolder.name.setText(contac.getmLeftname());
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Picking the logged-in user shows a dialog instead of opening a chat with
					// themselves.
					if (!contac.getmId().equals(App.USER_ID)) {
						Intent intent = new Intent(chatMain, ChatTalkActivity.class);
						ChatNewItemVO chatNewItem = new ChatNewItemVO();
						chatNewItem.setSenderId(contac.getmId());
						chatNewItem.setSenderName(contac.getmLeftname());
						intent.putExtra("chatNewItem", chatNewItem);
						intent.putExtra("showLayoutIndex", 1);
						intent.putExtra("isArrayFlag", chatMain.isArrayFlag);
						chatMain.startActivity(intent);

						chatMain.finish();
					} else {
						new AlertDialog.Builder(mContext).setMessage("不能选择自己作为聊天对象").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
				}
			});
			
			
		}
		return convertView;
	}

	private void setImage(ViewHolder viewHolder,String senderId){
		File f_Path = new File(imagePath + "/" + senderId
				+ ".jpg");
		//如果没有这个文件，开启线程去服务器端下载
		if(!f_Path.exists()){
			// A new task starts on each bind while the file is absent; the holder is passed so the
			// result can reach the row.
			DownLoadImgeTask downLoadImage = new DownLoadImgeTask();
			downLoadImage.viewHolder = viewHolder;
			downLoadImage.execute(new String[]{senderId});
		}else {
			// decodeFile returns null for an unreadable file, and setting a null bitmap clears the
			// default image.
			Bitmap bitmap1 = BitmapFactory.decodeFile(imagePath + "/" + senderId
					+ ".jpg");
			viewHolder.imageView.setImageBitmap(bitmap1);
		}
	}
	
	
	/**
	 * Section lookups carry no data: every section maps to position 0 and every position to
	 * section 0.
	 */
	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	
	// 列表项中的各个部件
	class ViewHolder {
		// 分类的种类 A B C D E ....
		TextView tvCatalog; 
		
		//imageView headImage
		ImageView imageView;
		
		TextView name;
		

	}
	
	@Override
	public Object[] getSections() {
		// Returning null gives the list no section labels to show.
		return null;
	}
	
	
	public class DownLoadImgeTask extends
	AsyncTask<String, String, String> {
		/**
		 * Set by setImage before execute; id is filled in doInBackground and read back in
		 * onPostExecute.
		 */
		ViewHolder viewHolder;
		String id;

		@Override
		protected String doInBackground(String... params) {
			id = params[0];
			String result = null;
			
			try {
				// Only whether the result is null matters: a non-null value tells onPostExecute
				// the file can be decoded from the folder.
				result = HiContactManagerWs.getImgStream(id, imagePath + "/");
			} catch (OaSocketTimeoutException e) {
				// On timeout ChatMain is told, and the null result leaves the default avatar in
				// place.
				chatMain.alertTimeout(e);
				result = null;
				return result;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// The tag check drops the result when the row was rebound to another user during the
			// download, so it never gets the wrong face.
			if (result != null && id.equals(viewHolder.imageView.getTag())) {
				Bitmap bitmap1 = BitmapFactory.decodeFile(imagePath + "/" + id
						+ ".jpg");
				viewHolder.imageView.setImageBitmap(bitmap1);
			}
		}
	}	
}
