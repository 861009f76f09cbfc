/*
 * Shows a list of DailyItem records and opens a report when its row is tapped. Each row is
 * inflated from one layout holding two alternative sub-layouts, and the public isOthers flag picks
 * one for every row: true shows date and content in the default layout, false shows creator, date
 * and content in the other. A tap starts DailyWatchActivity with the item's date and list content
 * plus both public flags, then finishes the hosting activity.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.ui.daily.DailyListActivity;
import com.oa8000.android.ui.daily.DailyWatchActivity;

import java.util.List;

/**
 * 构建每个日报显示项的ListView 用于显示日报列表
 */
public class DailyListAdapter extends BaseAdapter {

    private List<DailyItem> dataList;

    private Context mContext;
    
    /**
     * Read when each row is bound and when it is tapped; rows already on screen keep their layout
     * until they are bound again.
     */
    public boolean isOthers;
    
    /**
     * Only passed on to DailyWatchActivity as the checkOtherDiaryFlg extra.
     */
    public boolean checkOtherDiaryFlg;

    /**
     * Holder of the row being bound; it is kept in a field but reassigned at the start of each
     * getView call.
     */
    private DailyListAdapter.AdapterItem holder = null;

    public DailyListAdapter(Context context) {
        this.mContext = context;
    }

    public void setDataList(List<DailyItem> dataList) {
        this.dataList = dataList;
    }

    /**
     * Null-safe, so before setDataList the list counts as empty and getView is not asked for a
     * row.
     */
    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final DailyItem dataObj = dataList.get(position);
        //判断是否传入view
        //传入即不创建view 使用传入的view 在view中获取新内容并且显示
        if (convertView != null && convertView.getTag() != null) {
            // A recycled view without a holder tag is treated like a missing one and inflated
            // anew.
            holder = (DailyListAdapter.AdapterItem) convertView.getTag();
            //未传入view 对view进行定义并且为其设定内容等参数
        } else {
            holder = new DailyListAdapter.AdapterItem();
            convertView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.daily_content_item, null);
            holder.memo = (TextView) convertView.findViewById(R.id.daily_content);
            holder.createDate = (TextView) convertView.findViewById(R.id.daily_createDate);
            holder.createUser = (TextView) convertView.findViewById(R.id.daily_creater_other);
            holder.otherDate = (TextView) convertView.findViewById(R.id.daily_createDate_other);
            holder.otherMemo = (TextView) convertView.findViewById(R.id.daily_content_other);
            holder.linkImg = (ImageView) convertView.findViewById(R.id.link_img);
            holder.defaultLayout = (LinearLayout) convertView.findViewById(R.id.default_daily_layout);
            holder.otherLayout = (LinearLayout) convertView.findViewById(R.id.other_daily_layout);
            convertView.setTag(holder);

        }

        // Both branches set both visibilities and the text color and size, so a recycled row
        // displays correctly whichever mode it was last bound in.
        if (isOthers) {
            holder.defaultLayout.setVisibility(View.VISIBLE);
            holder.otherLayout.setVisibility(View.GONE);
            
            holder.createDate.setText(dataObj.getDailyDate());
            holder.memo.setText(dataObj.getDailyContentForList());
            holder.memo.setTextColor(Color.BLACK);
            holder.memo.setTextSize(18);
        } else {
            holder.defaultLayout.setVisibility(View.GONE);
            holder.otherLayout.setVisibility(View.VISIBLE);

            holder.createUser.setText(dataObj.getDailyCreater());
            holder.otherDate.setText(dataObj.getDailyDate());
            holder.otherMemo.setText(dataObj.getDailyContentForList());
            holder.otherMemo.setTextColor(Color.BLACK);
            holder.otherMemo.setTextSize(18);

        }

        //为view添加监听器 实现点击事件，用于跳转
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //页面跳转，点击日报时，进入日报浏览界面
                Intent intent = new Intent(mContext, DailyWatchActivity.class);
                // The extra carries the list content, not the full dailyContent.
                intent.putExtra("createDate", dataObj.getDailyDate());                
                intent.putExtra("content", dataObj.getDailyContentForList());
                intent.putExtra("isOthers", isOthers);
                intent.putExtra("checkOtherDiaryFlg", checkOtherDiaryFlg);
                // After the viewer starts, the context is cast to DailyListActivity and finished,
                // so the adapter must be built with that activity or the cast throws.
                mContext.startActivity(intent);

                ((DailyListActivity) mContext).finish();

            }
        });


        return convertView;
    }

    /**
     * ViewHolder类封装了显示项的内容
     * 该类中存储了文本显示内容 日期 创建人等
     */
    class AdapterItem {

        public TextView createDate;

        public TextView memo;

        public TextView createUser;

        public TextView otherDate;

        public TextView otherMemo;

        public ImageView linkImg;

        public LinearLayout defaultLayout;

        public LinearLayout otherLayout;

    }
}
