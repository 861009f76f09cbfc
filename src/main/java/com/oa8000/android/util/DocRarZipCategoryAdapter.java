/*
 * Shows one row per Doc with an icon and a label, reusing inflated doc_rar_zip_category_view rows
 * through a holder in the view tag. Directories whose share flag is not "1" get the folder icon
 * and just the name. Every other entry, including a directory flagged "1", gets an icon chosen
 * from its file name and the name followed by its size. Selected entries are painted yellow.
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

public class DocRarZipCategoryAdapter extends BaseAdapter {
	private List<Doc> mDocs;
	private Context mContext;

	public DocRarZipCategoryAdapter(Context context, List<Doc> docs) {
		mContext = context;
		mDocs = docs;
	}

	@Override
	public int getCount() {
		return mDocs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Doc; callers index mDocs themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext,
					R.layout.doc_rar_zip_category_view, null);
			holder.mIcon = (ImageView) convertView
					.findViewById(R.id.img_dcca_icon);
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.tv_dcca_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Doc doc = mDocs.get(position);
		// Both conditions must hold for the folder look; a directory with isShareDir "1" falls to
		// the file branch and shows a size.
		if (doc.getType() == Doc.FileType.TYPE_DIR&&!"1".equals(doc.getIsShareDir())) {
			holder.mIcon.setImageResource(R.drawable.folder_s);
			holder.mTitle.setText(doc.getName());
		} else {
			holder.mIcon.setImageResource(Util.getSmallImageByFileName(doc
					.getName()));
			holder.mTitle.setText(doc.getName() + doc.getSize());
		}
		// The background is set in both branches because a recycled row would otherwise keep the
		// yellow of the entry it showed before.
		if (doc.isIsSelected()) {
			convertView.setBackgroundColor(Color.YELLOW);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	private class Holder {
		public ImageView mIcon;
		public TextView mTitle;
	}

}
