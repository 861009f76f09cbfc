/*
 * Shows Trace records as rows with a title and an application date. Each recycled row keeps its
 * text views in a holder stored in the row's tag.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.Trace;
import com.oa8000.android.ui.doc.DocCenter;

import java.util.List;

public class TraceMyApplyItemAdapter extends BaseAdapter  {

    private Context mContext = null;
    private List<Trace> mCategoryItems = null;

    public TraceMyApplyItemAdapter(Context act, List<Trace> items) {
        mCategoryItems = items;
        mContext = act;
    }
    /**
     * The popup flag and DocCenter are accepted but not stored, so this constructor behaves the
     * same as the two-argument one.
     */
    public TraceMyApplyItemAdapter(Context act, List<Trace> items, boolean needPopup, DocCenter parent) {
        mCategoryItems = items;
        mContext = act;
    }

    public int getCount() {
        return mCategoryItems.size();
    }

    /**
     * getItem and getItemId both return the position itself rather than the Trace, so callers look
     * the record up in their own list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryItemHolder holder;

        if (convertView == null) {
            holder = new CategoryItemHolder();
            convertView = View.inflate(mContext, R.layout.trace_my_apply_item, null);
            holder.mTitle = (TextView) convertView.findViewById(R.id.trace_my_apply_item_title);
            holder.mDate = (TextView) convertView.findViewById(R.id.trace_my_apply_item_date);

            convertView.setTag(holder);
        } else {
            holder = (CategoryItemHolder) convertView.getTag();
        }

        // The record is read on every bind, so a recycled row always shows the data for its
        // current position.
        Trace item = mCategoryItems.get(position);
        holder.mTitle.setText(item.getTitle());
        holder.mDate.setText(item.getAppDate());
        return convertView;
    }

    private class CategoryItemHolder {
        public TextView mTitle;
        public TextView mDate;
    }

}
