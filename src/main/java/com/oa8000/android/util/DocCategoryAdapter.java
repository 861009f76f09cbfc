/*
 * Lists Doc entries as rows with an icon and a title, reusing each row's holder. Ordinary folders,
 * shared folders (isShareDir equal to "1") and files get different icons, and a selected entry is
 * highlighted in yellow.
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

public class DocCategoryAdapter extends BaseAdapter {

	private List<Doc> mDocs;
	private Context mContext;

	public DocCategoryAdapter(Context context, List<Doc> docs) {
		mContext = context;
		mDocs = docs;
	}

	public int getCount() {
		return mDocs.size();
	}

	public Object getItem(int position) {
		return mDocs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.doc_category_view,
					null);
			holder.mIcon = (ImageView) convertView
					.findViewById(R.id.img_dcca_icon);
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.tv_dcca_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Doc doc = mDocs.get(position);
		// A folder that isn't shared shows only its name; "1".equals makes a null isShareDir count
		// as not shared.
		if (doc.getType() == Doc.FileType.TYPE_DIR
				&& !"1".equals(doc.getIsShareDir())) {
			holder.mIcon.setImageResource(R.drawable.folder_s);
			holder.mTitle.setText(doc.getName());
		} else if (doc.getType() == Doc.FileType.TYPE_DIR
				&& "1".equals(doc.getIsShareDir())) {
			holder.mIcon.setImageResource(R.drawable.attachment_share_folder_s);
			holder.mTitle.setText(doc.getName());
		} else {
			// Files take an icon chosen from the file name, and the size string is appended
			// straight to the name with no separator.
			holder.mIcon.setImageResource(Util.getSmallImageByFileName(doc
					.getName()));
			holder.mTitle.setText(doc.getName() + doc.getSize());
		}
		// The background is set in both cases because a recycled row may still carry the yellow
		// from an earlier selected entry.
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
