/*
 * Shows step entries as single-text rows; each entry is an id and title pair held in the nested
 * TraceStepCategoryItem. Only the title is displayed; the id stays on the item, which callers
 * holding the same list can look up by position.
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
 * @Description 步骤适配器
 */
public class TraceStepItemAdapter extends BaseAdapter  {

    private Context mContext;
    // Data
    private List<TraceStepCategoryItem>mCategoryItems = null;

    public TraceStepItemAdapter(Context act, List<TraceStepCategoryItem>items) {
        super();
        mCategoryItems = items;
        mContext = act;
    }

    /**
     * The popup flag and DocCenter are accepted but not stored, so this constructor behaves the
     * same as the two-argument one.
     */
    public TraceStepItemAdapter(Context act, List<TraceStepCategoryItem>items,boolean needPopup,DocCenter parent){
        super();
        mCategoryItems = items;
        mContext = act;
    }

    public int getCount() {
        return mCategoryItems.size();
    }

    /**
     * getItem returns the position rather than the step, so callers fetch the
     * TraceStepCategoryItem from their own list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TraceStepCategoryItemHolder holder;
        if (convertView == null) {
            holder = new TraceStepCategoryItemHolder();
            convertView = View.inflate(mContext, R.layout.trace_step_list_item, null);
            holder.mTitle = (TextView) convertView.findViewById(R.id.doc_title);
            convertView.setTag(holder);
        } else {
            holder = (TraceStepCategoryItemHolder) convertView.getTag();
        }
        // The item is read on every bind, so a recycled row shows the title for its current
        // position.
        TraceStepCategoryItem item = mCategoryItems.get(position);
        holder.mTitle.setText(item.mTitle);
        return convertView;
    }

    private class TraceStepCategoryItemHolder {
        public TextView mTitle;
    }

    /*步骤列表项数据*/
    public static class TraceStepCategoryItem {
        public String mId;
        public String mTitle;

        /**
         * The title comes first and the id second, which is the reverse of the field order;
         * swapping the arguments would show ids as titles.
         */
        public TraceStepCategoryItem(String title, String id) {
            mTitle = title;
            mId = id;
        }

    }

}
