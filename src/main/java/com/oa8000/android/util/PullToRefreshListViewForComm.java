/*
 * Gives the pull-to-refresh list its own listener type, which extends the base one so it can be
 * passed to setOnRefreshListener, and a no-argument onRefreshComplete that hides the header.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新列表（任务各列表）：同PullToRefreshListView，刷新完成时不带位置
 */
public class PullToRefreshListViewForComm extends PullToRefreshListView {

    public interface OnRefreshListener extends PullToRefreshListView.OnRefreshListener {
    }

    public PullToRefreshListViewForComm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onRefreshComplete() {
        onRefreshComplete(0);
    }
}
