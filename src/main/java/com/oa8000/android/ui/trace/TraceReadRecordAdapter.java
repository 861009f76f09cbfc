/*
 * Feeds a list view with read records taken from a TraceReadRecordModel, one row per
 * TraceRecordListModel showing its read time, content and reader name. getView reuses row views
 * through a ViewHolder stored as the view's tag. Every bind resets the title to a single collapsed
 * line. A click on the title runs showOrHideContent, which flips the holder's isShowAllContent
 * flag and switches the title between one line and fully wrapped text.
 */
package com.oa8000.android.ui.trace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.TraceReadRecordModel;
import com.oa8000.android.model.TraceRecordListModel;

import java.util.List;

/**
 * 阅读情况
 */
public class TraceReadRecordAdapter extends BaseAdapter {

    /**
     * Backing list read directly by getCount, getItem and getView; setDatas replaces the
     * reference, and nothing in this class calls notifyDataSetChanged.
     */
    private List<TraceRecordListModel> mDatas;

    private Context context;

    public TraceReadRecordAdapter(Context context, TraceReadRecordModel data) {
    	mDatas = data.getRecordList();
    	this.context = context;
    }

    public void setDatas(List<TraceRecordListModel> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	ViewHolder vh = null;
    	if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.trace_show_underinfo_item, null);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.trace_category_item_title);
			vh.tvUserName = (TextView) convertView.findViewById(R.id.trace_category_item_app_user_name);
			vh.tvDate = (TextView) convertView.findViewById(R.id.trace_category_item_date);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
    	
    	// A recycled holder may still carry the expanded state of another row, so the flag and
    	// single-line mode are reset below and each newly bound row starts collapsed.
    	TraceRecordListModel trace = mDatas.get(position);
    	vh.tvDate.setText(trace.getReadTime());
    	vh.tvTitle.setText(trace.getOriginalContent());
    	vh.tvUserName.setText(trace.getReadName());
    	vh.isShowAllContent = false;
    	vh.tvTitle.setSingleLine(true);
    	// A new listener tied to this view's holder is attached on every bind, so a click always
    	// toggles the holder currently shown in this row.
    	vh.tvTitle.setOnClickListener(new titleClick(vh));

        return convertView;
    }
	
	private class ViewHolder {
		public TextView tvTitle;
		public TextView tvUserName;
		public TextView tvDate;
		public ImageView imgAttach;
		public boolean isShowAllContent;
	}

	class titleClick implements View.OnClickListener {
		private ViewHolder vhObj;
		public titleClick(ViewHolder vhObj) {
			this.vhObj = vhObj;
		}
		@Override
        public void onClick(View v) {
			showOrHideContent((TextView)v, vhObj);
        }
	}
	
	/**
	 * Both branches set the same FILL_PARENT width and WRAP_CONTENT height; only setSingleLine and
	 * the flag differ, e.g. a first click on a collapsed title expands it and a second click
	 * collapses it again.
	 */
	private void showOrHideContent(TextView v, ViewHolder vhObj) {
		if (!vhObj.isShowAllContent) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			v.setLayoutParams(layoutParams);
			v.setSingleLine(false);
			vhObj.isShowAllContent = true;
		} else {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			v.setLayoutParams(layoutParams);
			v.setSingleLine(true);
			vhObj.isShowAllContent = false;
		}
	}

}
