/*
 * Shows user rows with a checkbox and two names, and records selections in the caller's
 * insertion-ordered map as Contact objects keyed by item id. Selecting an item drops any ";;"
 * entry, so the map keeps the order in which items were chosen. With removeFlag set, unchecking an
 * item also removes it from the list and refreshes the adapter. The checkbox is hidden for the
 * same special ids as in UserSelectFromPersonAdapter.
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

public class UserSelectItemAdapter extends BaseAdapter{
	
	private List<UserSelectItem> mCategoryItems = null;
	/**
	 * No shown code sets this to false, so remove always calls notifyDataSetChanged.
	 */
	private boolean mNotifyOnChange = true;
	/**
	 * The lock guards only the list removal in remove; getView and the listeners read the list
	 * without it.
	 */
	private final Object mLock = new Object();
	private Context mContext;
	private LinkedHashMap<String, Contact> mCheckedList;
	
	/**
	 * Defaults to false, so unchecking keeps the item in the list until setRemoveFlag(true) is
	 * called.
	 */
	private boolean removeFlag;
	
	

	public UserSelectItemAdapter(Context context, List<UserSelectItem> items,
			LinkedHashMap<String, Contact> checkedList) {
		super();
		mCategoryItems = items;
		mContext = context;
		mCheckedList = checkedList;
	}
	
	public void setRemoveFlag(boolean removeFlag){
		this.removeFlag = removeFlag;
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

		final UserSelectItem item = mCategoryItems.get(position);
		holder.mLeftname.setText(item.mLeftname);

		holder.mCheckBox.setTag(item.mId);
		
		//选中状态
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
		
		holder.mCheckBox.setClickable(item.mSelectable);
		
		//如果该项可选，并且点击上
		if(item.mSelectable){
			holder.mCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserSelectItem item = mCategoryItems.get(position);
					// A new Contact is built on every tap. On select it replaces any earlier map
					// entry for the same id; on deselect it is discarded.
					Contact contact = new Contact();
					String id = item.mId;
					contact.setId(id);
					contact.setName(item.mLeftname);

					//如果该项没被选中，则加到list中
					if (!item.mSelect) {

						contact.setIsSelected(1);
						item.mSelect = true;
						mCheckedList.put(id, contact);
						removeAllUser(id);
					} else {
						item.mSelect = false;
						mCheckedList.remove(id);
						
						//按标志从列表中移除该项
						if(removeFlag){
							// The item leaves both the map and the list; notifyDataSetChanged in
							// remove then rebinds rows, so each listener captures its shifted
							// position again.
							remove(item);
						}
					}
				}
			});
		}else{
			holder.mCheckBox.setClickable(false);
		}
		
		return convertView;
	}

	public void remove(UserSelectItem object) {
        synchronized (mLock) {
            // If the list is null nothing is removed, but the adapter is still notified.
            if (mCategoryItems != null) {
            	mCategoryItems.remove(object);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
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
