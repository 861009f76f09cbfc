package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.TraceStep;

import java.util.List;

/**
 * 发送短信邮件时可选的审批流程，每行显示流程名称
 */
public class TraceStepForMessageAdapter extends BaseAdapter {
    private List<TraceStep> mData;
    private Context mContext;

    public TraceStepForMessageAdapter(Context context, List<TraceStep> data) {
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.trace_path_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_trace_path_title)).setText(mData.get(position).getPathTitle());
        return convertView;
    }
}
