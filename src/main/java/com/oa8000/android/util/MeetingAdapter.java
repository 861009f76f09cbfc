/*
 * Adapter that renders a list of MeetingVO into meeting_main_list_item rows, showing topic,
 * compere, address and a start time rebuilt from localized year, month, day, hour and minute
 * strings. Rows are recycled through a holder stored in the view's tag.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.MeetingVO;

import java.util.List;

public class MeetingAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private List<MeetingVO> listM = null;
	
	
	
	public MeetingAdapter(Context context,List<MeetingVO> ml) {
		mContext = context;
		listM = ml;
	}
	@Override
	public int getCount() {
		return listM.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the MeetingVO at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CategoryItemHolder itemHolder = null;
		// A new row is inflated and its views cached only when there is no recycled view to reuse.
		if (convertView == null) {
			itemHolder = new CategoryItemHolder();
			convertView = View.inflate(mContext, R.layout.meeting_main_list_item, null);
			itemHolder.mTitle = (TextView) convertView.findViewById(R.id.meeting_title);
			itemHolder.createUser = (TextView) convertView.findViewById(R.id.meeting_create_person);
			itemHolder.place = (TextView) convertView.findViewById(R.id.meeting_room);
			itemHolder.time = (TextView) convertView.findViewById(R.id.waiting_meeting_time);
			convertView.setTag(itemHolder);
		}else {
			itemHolder = (CategoryItemHolder) convertView.getTag();
		}
		
		MeetingVO vo = listM.get(position);
		
		
		itemHolder.mTitle.setText(vo.getMeetingTopic());
		itemHolder.createUser.setText(vo.getCompere());
		itemHolder.place.setText(vo.getMeetingAddress());
		
		// Start time must look like "yyyy-MM-dd HH:mm..." with whitespace between date and time; a
		// value missing either part or a '-' or ':' piece makes the array indexing below throw
		// ArrayIndexOutOfBoundsException.
		String[] ds = vo.getStartTime().split("\\s+" );
		String[] da = ds[0].split("-" );
		// Each date piece is followed by its localized unit, in year, month, day order, so the
		// pieces are shown as they arrive, with no padding or reordering.
		String date = da[0] + mContext.getString(R.string.year) + da[1] + mContext.getString(R.string.month) + da[2] + mContext.getString(R.string.day);
		
		String[] ti = ds[1].split(":" );
		// Only hour and minute are used, so any seconds after a second ':' are dropped.
		String time = ti[0] + mContext.getString(R.string.hour) + ti[1] + mContext.getString(R.string.minute);
		
		itemHolder.time.setText(date+" "+time);
		
		
		return convertView;
	}

	
	
	private class CategoryItemHolder {
		public TextView mTitle;
		public TextView createUser;
		public TextView place;
		public TextView time;
		public TextView date;
	}
}
