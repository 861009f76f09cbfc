/*
 * Binds a list of CategoryItem title and count pairs into rows inflated from doc_list_item,
 * reusing each row through a holder kept in the row's tag. A single adapter-wide flag, changeable
 * with setAddFlag, shows or hides every row's add control. That control carries its row position
 * as a tag and forwards clicks to the DocCenter given at construction. getItem and getItemId both
 * return the position rather than the item.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.ui.doc.DocCenter;

import java.util.List;

/**
 *文档适配器
 *
 */
public class DocCenterCategoryItemAdapter extends BaseAdapter {
	public static class CategoryItem {
		public String mTitle;
		public String mCount;

		/**
		 * Resolves the title from a string resource id at construction, so later locale changes do
		 * not update it.
		 */
		public CategoryItem(Context context, int titleId, String count) {
			mTitle = context.getString(titleId);
			mCount = count;
		}

		/**
		 * The context is not used here; the title is taken as given.
		 */
		public CategoryItem(Context context, String title, String count) {
			mTitle = title;
			mCount = count;
		}
	}

	private class CategoryItemHolder {
		public TextView countNum;
		public TextView mTitle;
		public TextView listAdd;
	}

	private List<CategoryItem> mCategoryItems = null;
	private Context mContext;
	private boolean add = false;// 是否显示添加图标
	private DocCenter docCenter;

	public DocCenterCategoryItemAdapter(Context context,
			List<CategoryItem> categoryItems) {
		this.mCategoryItems = categoryItems;
		this.mContext = context;
	}

	/**
	 * The two-argument constructor leaves docCenter null, so rows built through it pass a null
	 * listener to the add control.
	 */
	public DocCenterCategoryItemAdapter(Context context,
			List<CategoryItem> categoryItems, boolean add, DocCenter docCenter) {
		this.mCategoryItems = categoryItems;
		this.mContext = context;
		this.add = add;
		this.docCenter = docCenter;
	}

	/**
	 * Only updates the flag; rows already on screen keep their old visibility until getView runs
	 * for them again.
	 */
	public void setAddFlag(boolean add) {
		this.add = add;
	}

	@Override
	public int getCount() {
		return mCategoryItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the CategoryItem, so callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryItemHolder holder = null;
		if (convertView == null) {
			holder = new CategoryItemHolder();
			convertView = View.inflate(mContext, R.layout.doc_list_item, null);
			holder.mTitle = (TextView) convertView.findViewById(R.id.doc_title);
			holder.countNum = (TextView) convertView
					.findViewById(R.id.doc_count_num);
			holder.listAdd = (TextView) convertView
					.findViewById(R.id.doc_list_add);
			convertView.setTag(holder);
		} else {
			holder = (CategoryItemHolder) convertView.getTag();
		}
		CategoryItem categoryItem = mCategoryItems.get(position);
		// A null mCount throws here. A blank or whitespace-only count clears the count
		// text.
		if (categoryItem.mCount.trim().length() != 0) {
			holder.countNum.setText(categoryItem.mCount);
		} else {
			holder.countNum.setText("");
		}
		holder.mTitle.setText(categoryItem.mTitle);
		if (add == true) {
			holder.listAdd.setVisibility(View.VISIBLE);
		} else {
			holder.listAdd.setVisibility(View.GONE);
		}
		// Storing the position lets the shared listener tell which row's add control was pressed
		// from the clicked view alone.
		holder.listAdd.setTag(position);
		holder.listAdd.setOnClickListener(docCenter);
		return convertView;
	}

}
