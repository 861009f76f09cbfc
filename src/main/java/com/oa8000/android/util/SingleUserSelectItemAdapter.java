/*
 * Shows one row per UserSelectItem from user_select_item: the left name as the user name, the
 * right name as the department, and a checkbox mirroring the item's selected flag. Rows are reused
 * through the ItemHolder tag. setHideCheckBox lets a caller remove the checkbox from the rows it
 * binds.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.Contact;
import com.oa8000.android.model.UserSelectItem;

import java.util.LinkedHashMap;
import java.util.List;

public class SingleUserSelectItemAdapter extends BaseAdapter
{

	private List<UserSelectItem> mCategoryItems = null;

	private LinkedHashMap<String, Contact> mCheckedList;

	private Context mContext;

	private boolean hideCheckBox;

	public void setHideCheckBox(boolean hideCheckBox) {
		this.hideCheckBox = hideCheckBox;
	}

	public SingleUserSelectItemAdapter(Context context, List<UserSelectItem> list,
			LinkedHashMap<String, Contact> map)
	{
		this.mCategoryItems = list;
		mContext = context;
		mCheckedList = map;
	}

	public int getCount()
	{
		return mCategoryItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position rather than the UserSelectItem, so callers look the item up in
		// their own list.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemHolder holder;

		if (convertView == null)
		{
			holder = new ItemHolder();
			convertView = View.inflate(mContext, R.layout.user_select_item, null);
			holder.mUserName = (TextView) convertView.findViewById(R.id.user_name);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.select_user);
			holder.mDeptname = (TextView) convertView.findViewById(R.id.dept_name);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ItemHolder) convertView.getTag();
		}

		UserSelectItem categoryItem = mCategoryItems.get(position);

		holder.mUserName.setText(categoryItem.mLeftname);
		if(hideCheckBox){
			holder.mCheckBox.setVisibility(View.GONE);
		}

		// The box carries the item's id as its tag and is made non-clickable, so it only displays
		// mSelect and does not toggle by itself. Its checked state follows whatever mSelect holds
		// each time the row is bound.
		holder.mCheckBox.setTag(categoryItem.mId);
		holder.mCheckBox.setChecked(categoryItem.mSelect);
		holder.mCheckBox.setClickable(false);

		holder.mDeptname.setText(categoryItem.mRightname);
		return convertView;
	}

	private class ItemHolder
	{
		public TextView mUserName;
		public CheckBox mCheckBox;
		public TextView mDeptname;
	}

}
