/*
 * Adapter that turns a list of HrWorkPerson records into location_history_item rows, one row per
 * list entry, showing time, person, operation and address. getView inflates a row only when no
 * recycled view is passed in, and caches the four TextViews in a holder kept as the view's tag, so
 * later binds skip the findViewById lookups.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.HrWorkPerson;

import java.util.List;

public class LocationHistoryAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<HrWorkPerson> list = null;
	
	
	public LocationHistoryAdapter(Context context, List<HrWorkPerson> lpvo) {
		list = lpvo;
		mContext = context;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads records straight from the list instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LocationItemHolder itemHolder = null;
		// A null convertView means a fresh row; otherwise the recycled row already carries its
		// holder in the tag.
		if (convertView == null) {
			itemHolder = new LocationItemHolder();
			
			convertView = View.inflate(mContext, R.layout.location_history_item, null);
			itemHolder.locationTime = (TextView) convertView.findViewById(R.id.location_time);	
			itemHolder.userName = (TextView) convertView.findViewById(R.id.location_person);
			itemHolder.locationOperation = (TextView) convertView.findViewById(R.id.location_way);
			itemHolder.locationAddress = (TextView) convertView.findViewById(R.id.location_address);
			convertView.setTag(itemHolder);
		}else {
			itemHolder = (LocationItemHolder) convertView.getTag();
		}
		
		// Position is bounded by getCount, which is the list size, so the lookup stays in range.
		HrWorkPerson vo = list.get(position);
		
		itemHolder.locationTime.setText(vo.getLocationTime());
		itemHolder.userName.setText(vo.getUserName());
		itemHolder.locationOperation.setText(vo.getLocationOperation());
		itemHolder.locationAddress.setText(vo.getLocationAddress());
		
		return convertView;
	}

	/**
	 * Holds the row's TextViews so a recycled row can be rebound without searching its view tree
	 * again.
	 */
	private class LocationItemHolder {
		private TextView userName;
		private TextView locationOperation;
		private TextView locationTime;
		private TextView locationAddress;
	
	}
	
	
	
}
