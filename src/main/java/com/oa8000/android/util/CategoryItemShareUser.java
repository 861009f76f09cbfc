/*
 * Adapts a list of contacts to doc_list_item rows, each showing the contact's name.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.Contact;

import java.util.List;

/**
 * 共享文件夹给我的人员，每行显示姓名
 */
public class CategoryItemShareUser extends ArrayAdapter<Contact> {

    public CategoryItemShareUser(Context context, List<Contact> data) {
        super(context, R.layout.doc_list_item, R.id.doc_title, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base ArrayAdapter handles row reuse and first fills doc_title with the item's
        // toString; the name then replaces that text.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.doc_title)).setText(getItem(position).getName());
        return row;
    }
}
