/*
 * Adds a stop flag to the pull-to-refresh list. The listener the caller registers is wrapped, and
 * while setStopPull(true) holds, a pull only hides the header again instead of loading.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉加载更早的聊天记录：同PullToRefreshListView；setStopPull(true)后（已到最早一页）下拉不再加载
 */
public class PullToRefreshListViewForChat extends PullToRefreshListView {
    /**
     * Starts false, so pulls load until the caller says the earliest page is reached.
     */
    private boolean stopPull;

    public PullToRefreshListViewForChat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStopPull(boolean stopPull) {
        this.stopPull = stopPull;
    }

    @Override
    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is read at pull time, so changing it later takes effect without
                // registering the listener again.
                if (stopPull) {
                    onRefreshComplete(0);
                } else {
                    listener.onRefresh();
                }
            }
        });
    }
}
