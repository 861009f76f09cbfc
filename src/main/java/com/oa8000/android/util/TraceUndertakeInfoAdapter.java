/*
 * Shows the read records of a trace as rows with content, reader name and read time; tapping the
 * content toggles it between one line and full text. Expansion is tracked in two places. The
 * holder's isShowAllContent flag says what the recycled view currently shows, and expandedRecords
 * holds the records the user expanded. getView toggles the view whenever the flag and the set
 * disagree. showOrHideContent updates both together so they stay in step.
 */
package com.oa8000.android.util;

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

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TraceUndertakeInfoAdapter extends BaseAdapter {
    private List<TraceRecordListModel> mDatas;

    /**
     * A record counts as expanded while it is in this set; setDatas does not clear it.
     */
    private Set<TraceRecordListModel> expandedRecords = new HashSet<TraceRecordListModel>();

    private Context context;


    public TraceUndertakeInfoAdapter(Context context, TraceReadRecordModel data){
        // Only the record list is kept from the model; the model object itself is not stored.
        this.mDatas = data.getRecordList();

        this.context = context;
    }

    /**
     * The list is replaced without notifying, so rows change only after the caller calls
     * notifyDataSetChanged.
     */
    public void setDatas(List<TraceRecordListModel> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the other adapters here, getItem returns the record itself, while getItemId still
        // returns the position.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if(convertView == null){
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.trace_show_underinfo_item, null);
            vh.tvTitle = (TextView) convertView.findViewById(R.id.trace_category_item_title);
            vh.tvUserName = (TextView) convertView.findViewById(R.id.trace_category_item_app_user_name);
            vh.tvDate = (TextView) convertView.findViewById(R.id.trace_category_item_date);

            convertView.setTag(vh);
        } else{
            vh = (ViewHolder) convertView.getTag();
        }

        TraceRecordListModel trace = mDatas.get(position);
        vh.tvDate.setText(trace.getReadTime());
        vh.tvTitle.setText(trace.getOriginalContent());
        vh.tvUserName.setText(trace.getReadName());
        // A new listener bound to this holder is set on every bind. The expanded state is kept per
        // record and reapplied to the recycled view here.
        vh.record = trace;
        // For example, a row that last showed an expanded record (flag true) is now bound to a
        // record not in the set. The values differ, so the row collapses and the flag becomes
        // false.
        if (vh.isShowAllContent != expandedRecords.contains(trace)) {
            showOrHideContent(vh.tvTitle, vh);
        }
        vh.tvTitle.setOnClickListener(new titleClick(vh));
        return convertView;
    }


    private class ViewHolder {
        public TextView tvTitle;
        public boolean isShowAllContent;
        public TextView tvUserName;
        public TextView tvDate;
        public ImageView imgAttach;
        public TraceRecordListModel record;
    }

    // 折叠事件监听器
    class titleClick implements View.OnClickListener {
        /**
         * The listener keeps the holder, not the record. Because holder.record is updated on every
         * bind, a tap always acts on the record currently shown.
         */
        private ViewHolder vhObj;

        public titleClick(ViewHolder vhObj) {
            this.vhObj = vhObj;
        }

        @Override
        public void onClick(View v) {
            // The toggle direction comes from the holder flag, not from the set.
            showOrHideContent((TextView) v, vhObj);
        }
    }

    private void showOrHideContent(TextView v, ViewHolder vhObj) {
        // Both branches apply the same MATCH_PARENT width and WRAP_CONTENT height; only
        // single-line mode, the flag and set membership differ.
        if (!vhObj.isShowAllContent) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(layoutParams);
            v.setSingleLine(false);
            vhObj.isShowAllContent = true;
            expandedRecords.add(vhObj.record);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(layoutParams);
            v.setSingleLine(true);
            vhObj.isShowAllContent = false;
            expandedRecords.remove(vhObj.record);
        }
    }
}
