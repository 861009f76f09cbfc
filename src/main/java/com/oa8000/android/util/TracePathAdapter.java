/*
 * Lists the path names of one Trace, one text row per entry. The row count comes from the id array
 * and each row's text from the name array at the same index. The name array therefore needs at
 * least as many entries as the id array, or getView throws ArrayIndexOutOfBoundsException.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.Trace;

public class TracePathAdapter extends BaseAdapter {
    /**
     * This default Trace is replaced by the constructor argument, so the adapter shows the
     * caller's object.
     */
    private Trace mData = new Trace();
    private Context mContext;

    public TracePathAdapter(Context context,Trace data){
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mData.getTracePathId().length;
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
        ItemHolder holder;
        if (convertView == null){
            holder = new ItemHolder();
            convertView = View.inflate(mContext, R.layout.trace_path_item, null);
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_trace_path_title);
            convertView.setTag(holder);
        } else{
            holder = (ItemHolder) convertView.getTag();
        }

        // The name array is read again on every bind, so changes to that array show after the list
        // redraws.
        String mTitle = mData.getTracePathName()[position];
        holder.mTitle.setText(mTitle);
        return convertView;
    }

    // View cache
    private class ItemHolder {
        public TextView mTitle;
    }
}
