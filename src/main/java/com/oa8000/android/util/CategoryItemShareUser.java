package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.Contact;

import java.util.List;

/**
 * 共享文件夹给我的人员，每行显示姓名
 */
public class CategoryItemShareUser extends BaseAdapter {
    private List<Contact> mData;
    private Context mContext;

    public CategoryItemShareUser(Context context, List<Contact> data) {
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
            convertView = View.inflate(mContext, R.layout.doc_list_item, null);
        }
        ((TextView) convertView.findViewById(R.id.doc_title)).setText(mData.get(position).getName());
        return convertView;
    }
}
