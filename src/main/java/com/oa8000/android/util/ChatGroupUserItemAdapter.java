/*
 * Feeds a grid of group members from a JSONArray, each cell showing the member's name and avatar.
 * Avatars are read from a per-user jpg cache on external storage, or fetched in the background by
 * an AsyncTask when that file is absent. The ImageView tag holds the user id a cell currently
 * shows, so a download that finishes after the cell is recycled is ignored.
 */
package com.oa8000.android.util;

import android.content.Context;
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

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *
 * 群成员gridView item
 *
 */
public class ChatGroupUserItemAdapter extends BaseAdapter{
	private JSONArray userArrays;
	private Context mContext;
	/**
	 * Cache directory shared by setImage and the download task; each avatar lives here as
	 * userId.jpg.
	 */
	private String imagePath = Environment.getExternalStorageDirectory() + "/" + App.APP_DIR_NAME + "/" + App.BASE_KEY + "/headImage";
	public ChatGroupUserItemAdapter(Context context){
		mContext = context;
	}
	
	public void setDataList(JSONArray userArrays){
		this.userArrays = userArrays;
	}

	@Override
	public int getCount() {
		// A null list yields zero cells, so the adapter can be attached before setDataList is
		// called.
		return userArrays!=null ? userArrays.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		if(userArrays!=null){
			try {
				// An out-of-range position throws JSONException, which is caught so that null is
				// returned.
				return userArrays.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if(convertView==null){
			convertView= LayoutInflater.from(mContext).inflate(R.layout.chat_group_user_item, null);
			mHolder =new ViewHolder();
			mHolder.userImage =(ImageView) convertView.findViewById(R.id.chat_item_image);
			mHolder.userName =(TextView) convertView.findViewById(R.id.chat_item_name);
			convertView.setTag(mHolder);
		}else{
			mHolder =(ViewHolder) convertView.getTag();
		}
		// Reset to the default picture first so a recycled cell does not show the previous
		// member's avatar while a download runs.
		mHolder.userImage.setImageResource(R.drawable.default_user_image);
		try {
			
			JSONObject groupUserItem = userArrays.getJSONObject(position);
			mHolder.userName.setText(groupUserItem.getString("userName"));
			setImage(mHolder,groupUserItem.getString("userId"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	public class ViewHolder{

		public ImageView userImage;
		public TextView userName;
	}
	
	private void setImage(ViewHolder viewHolder,String id) {
		// Records which user this cell now shows; onPostExecute compares against it.
		viewHolder.userImage.setTag(id);
		File file =new File(imagePath+"/"+id+".jpg");
		if (!file.exists()){
			
			DownLoadImgeTask downLoadImage =	new DownLoadImgeTask();
			downLoadImage.viewHolder = viewHolder;
			downLoadImage.execute(id);
			
		}else{
			
			Bitmap bitmap= BitmapFactory.decodeFile(imagePath+"/"+id+".jpg");
			viewHolder.userImage.setImageBitmap(bitmap);
		}
		
	}
	public class DownLoadImgeTask extends AsyncTask<String, String, String>{
		String id;
		ViewHolder viewHolder;
		@Override
		protected String doInBackground(String... params) {
			
			// Kept in a field so onPostExecute knows which cached file to decode.
			id = params[0];
			
			String imgStream = null;
			try {
				// On a socket timeout the result stays null, which onPostExecute treats as no
				// image.
				imgStream = HiContactManagerWs.getImgStream(id, imagePath+"/");
			} catch (OaSocketTimeoutException e) {
				e.printStackTrace();
			}
			return imgStream;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// If the cell was rebound to another user meanwhile, its tag differs and this stale
			// image is dropped.
			if(result != null && id.equals(viewHolder.userImage.getTag())){
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath+"/"+id+".jpg");
				viewHolder.userImage.setImageBitmap(bitmap);
			}
				
		}
		
	}
}
