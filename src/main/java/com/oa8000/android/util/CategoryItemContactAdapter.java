/*
 * Lists contact categories by title, one row per CategoryItemAddress, reusing recycled rows when
 * the list offers them.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oa8000.android.R;

import java.util.List;

/**
 * 通讯录分类列表适配器
 */
public class CategoryItemContactAdapter extends BaseAdapter {

    /**
     * 一个分类：显示的名称
     */
    public static class CategoryItemAddress {
        public String mTitle;

        public CategoryItemAddress(Context context, int titleId) {
            // The title string is looked up once, when the item is built, not each time a row is
            // drawn.
            mTitle = context.getString(titleId);
        }
    }

    private final Context mContext;
    private final List<CategoryItemAddress> mItems;

    public CategoryItemContactAdapter(Context context, List<CategoryItemAddress> items) {
        mContext = context;
        // The caller's list is kept as is, so changes to it show after notifyDataSetChanged.
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled; the title is set every time because a
        // recycled row still shows an earlier item.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.contact_category_item, null);
        }
        ((TextView) convertView.findViewById(R.id.contact_category_title)).setText(mItems.get(position).mTitle);
        return convertView;
    }
}
