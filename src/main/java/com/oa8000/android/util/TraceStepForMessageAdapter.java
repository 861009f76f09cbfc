/*
 * Adapts a list of TraceStep objects to rows inflated from trace_path_item, with each row's title
 * view set to the step's path title.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.TraceStep;

import java.util.List;

/**
 * 发送短信邮件时可选的审批流程，每行显示流程名称
 */
public class TraceStepForMessageAdapter extends ArrayAdapter<TraceStep> {

    public TraceStepForMessageAdapter(Context context, List<TraceStep> data) {
        // Passing the layout and the text view id lets ArrayAdapter inflate the row or reuse a
        // recycled one.
        super(context, R.layout.trace_path_item, R.id.tv_trace_path_title, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter fills the TextView with the item's toString(); the next step overwrites
        // that with getPathTitle().
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.tv_trace_path_title)).setText(getItem(position).getPathTitle());
        return row;
    }
}
