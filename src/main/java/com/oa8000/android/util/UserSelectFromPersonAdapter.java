/*
 * Shows user rows with a checkbox, a left name and a right name, and keeps the caller's checked
 * map in step with checkbox taps. Selecting an item puts it under its id, and deselecting removes
 * it. Selecting any id other than ";;" also drops the ";;" entry. The checkbox is hidden for ";;",
 * for ids ending in "*", and for "select_by_dept" and "select_by_user".
 */
package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.UserSelectItem;

import java.util.HashMap;
import java.util.List;

public class UserSelectFromPersonAdapter extends BaseAdapter{

	private List<UserSelectItem> mCategoryItems = null;
	private Context mContext;
	/**
	 * This is the caller's own map object, so every put and remove here is visible to the caller.
	 */
	private HashMap<String,UserSelectItem> mCheckedList;

	public UserSelectFromPersonAdapter(Context context, List<UserSelectItem> items,
			HashMap<String,UserSelectItem> checkedList) {
		super();
		mCategoryItems = items;
		mContext = context;
		mCheckedList = checkedList;
	}

	public int getCount() {
		return mCategoryItems.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = View.inflate(mContext, R.layout.user_select_item, null);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.select_user);
			holder.mLeftname = (TextView) convertView.findViewById(R.id.user_name);
			holder.mRightname = (TextView) convertView.findViewById(R.id.dept_name);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		UserSelectItem item = mCategoryItems.get(position);
		holder.mLeftname.setText(item.mLeftname);
		System.out.println("mCheckedList.size()。。。" + mCheckedList.size());
		// The checkbox state is reset from item.mSelect on every bind, because a recycled checkbox
		// still shows the previous row's state.
		holder.mCheckBox.setChecked(item.mSelect);
		//显示右侧名称
		holder.mRightname.setText(item.mRightname);

		//特殊项不显示复选框
		if (";;".equals(item.mId) || item.mId.endsWith("*") || //“无”
		    "select_by_dept".equals(item.mId) || "select_by_user".equals(item.mId)) {

			holder.mCheckBox.setVisibility(View.GONE);
		} else {
			holder.mCheckBox.setVisibility(View.VISIBLE);
		}
		// Only items marked selectable accept taps; the listener below is attached only for them.
		holder.mCheckBox.setClickable(item.mSelectable);
		
		//如果该项可选，并且点击上
		if(item.mSelectable){
			holder.mCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The item is fetched again by position at tap time, and its mSelect field is
					// what the next bind reads.
					UserSelectItem item = mCategoryItems.get(position);
					String id = item.mId;
					//如果该项没被选中，则加到list中
					if (!item.mSelect) {
						// For example, for an unselected item "u1", a tap sets mSelect true, puts
						// "u1" in the map, then drops ";;" if present. A second tap sets mSelect
						// false and removes "u1".
						item.mSelect = true;
						mCheckedList.put(id, item);
						removeAllUser(id);
					} else {
						item.mSelect = false;
						mCheckedList.remove(id);
					}
				}
			});
		}else{
			holder.mCheckBox.setClickable(false);
		}

		return convertView;
	}

	//选中其他项时移除“无”选项
	private void removeAllUser(String id){
		// Selecting ";;" itself leaves the other entries in place; only selecting some other id
		// removes ";;".
		if(!";;".equals(id)){
			if(mCheckedList.containsKey(";;")){
				mCheckedList.remove(";;");
			}
		}
	}
	
	//	cache
	private class ItemHolder {
		public CheckBox mCheckBox;
		public TextView mLeftname;
		public TextView mRightname;
	}

}
