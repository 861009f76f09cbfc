/*
 * Binds calendar entries to list rows, each showing a bracketed time label, an optional owner name
 * and the entry memo. Rows are inflated once and their three text views are cached in a holder
 * stored as the view tag, so recycled rows skip the lookups. When checkOther is set, the owner
 * name is found by matching the entry's user id against the semicolon-separated id list and taking
 * the name at the same index.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.CalendarVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of calendar entries.
 * 
 */
public class CalendarListAdapter extends BaseAdapter {
	
	private List<CalendarVO> mData = new ArrayList<CalendarVO>();
	
	private Context mContext;
	
	private String[] userList;
	
	private boolean checkOther = false;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	
	public CalendarListAdapter(Context mContext, List<CalendarVO> mData,String[] userList,boolean checkOther){
		// A null list is replaced by the empty list from the field initializer, so getCount
		// returns 0 instead of failing.
		if (mData != null) {
			this.mData = mData;
		}
		this.mContext = mContext;
		this.userList = userList;
		this.checkOther = checkOther;
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterItemHolder holder;
		if (convertView == null) {
			holder = new AdapterItemHolder();
			convertView = View.inflate(mContext, R.layout.calendar_list_item, null);
			holder.mType = (TextView) convertView
					.findViewById(R.id.calendar_list_type);
			holder.mOther = (TextView) convertView
					.findViewById(R.id.calendar_list_other);
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.calendar_list_title);
			convertView.setTag(holder);
		} else {
			holder = (AdapterItemHolder) convertView.getTag();
		}
		CalendarVO item = mData.get(position);
		int type = item.getCalendarCircleType();
		// Only one-off entries (type 0) get a time label, either the full-day text or the start
		// and end times formatted as HH:mm, e.g. 09:00 to 10:30; every other type shows the
		// by-week text.
		if(type == 0){
			if(item.getIsFullDayCalendar()==1){
				holder.mType.setText("\u3010"+mContext.getString(R.string.full_day)+"\u3011");
			}else{
				holder.mType.setText("\u3010"+sdf.format(item.getStartTime())+mContext.getString(R.string.to)+sdf.format(item.getOverTime())+"\u3011");
			}
			
		}else{
			holder.mType.setText("\u3010"+mContext.getString(R.string.by_week)+"\u3011");
		}
		if(checkOther){
			holder.mOther.setVisibility(View.VISIBLE);
			// userList[0] holds the user ids, userList[1] the matching names
			int p = 0;
			String[] ids = userList[0].split(";");
			for (int i = 0; i < ids.length; i++) {
				// If the id is not found, p stays 0 and the first name is shown; with duplicate
				// ids the last match wins.
				if(ids[i].equals(item.getUserId())){
					p = i;
				}
			}
			String[] names = userList[1].split(";");
			holder.mOther.setText("["+names[p]+"]");
		}else{
			holder.mOther.setVisibility(View.GONE);
		}
		holder.mTitle.setText(item.getMemo());
		return convertView;
	}
	
	/**
	 * 
	 * Item Holder
	 */
	private class AdapterItemHolder {
		public TextView mOther; 
		public TextView mType; 
		public TextView mTitle; 
	}

}
