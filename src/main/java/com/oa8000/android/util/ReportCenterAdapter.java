/*
 * Binds a list of Doc entries to report_center_item rows, each with one icon and one title.
 * getView reuses recycled rows through the Holder tag. It picks a folder, shared-folder or report
 * icon from the entry's type and share flag, and paints selected entries yellow.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.ui.doc.Doc;

import java.util.List;

public class ReportCenterAdapter extends BaseAdapter {

	private List<Doc> mDocs;
	private Context mContext;

	public ReportCenterAdapter(Context context, List<Doc> docs)
	{
		this.mContext = context;
		this.mDocs = docs;
	}

	/**
	 * 目录和文件的数量方法
	 */
	public int getCount() {
		return mDocs.size();
	}

	@Override
	public Object getItem(int position) {
		return mDocs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null)
		{
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.report_center_item, null);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.img_dcca_icon);
			holder.mTitle = (TextView) convertView.findViewById(R.id.tv_dcca_title);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		Doc doc = mDocs.get(position);
		// There are three cases. A directory whose share flag is not the string "1" gets the plain
		// folder icon, and a directory whose flag is "1" gets the shared-folder icon. Every
		// non-directory gets the report icon, and a null flag counts as not shared.
		if(doc.getType()==Doc.FileType.TYPE_DIR&&!"1".equals(doc.getIsShareDir()))
		{
			holder.mIcon.setImageResource(R.drawable.folder_s);
			holder.mTitle.setText(doc.getName());
		}else if(doc.getType()==Doc.FileType.TYPE_DIR&&"1".equals(doc.getIsShareDir()))
		{
			holder.mIcon.setImageResource(R.drawable.attachment_share_folder_s);
			holder.mTitle.setText(doc.getName());
		}else
		{
			holder.mIcon.setImageResource(R.drawable.attachment_raq_s);
			holder.mTitle.setText(doc.getName());
		}
		// Both branches set the background, because a recycled row may still carry the yellow of
		// the entry it showed before.
		if(doc.isIsSelected()){
			convertView.setBackgroundColor(Color.YELLOW);
		}else{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	private class Holder {
		public ImageView mIcon;
		public TextView mTitle;

	}

}
