/*
 * Shows rows under a loading header that stays hidden until the user drags down from the top and
 * lets go. onInterceptTouchEvent arms a pull by saving the finger's starting y, but only while the
 * header row is the first visible item. onTouchEvent compares the release point with that start,
 * shows the header and calls the listener. The caller then hides the header again through
 * onRefreshComplete.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;

/**
 * 下拉刷新列表：位置0是刷新提示的表头；在列表顶部向下拉过一段距离松手时调用OnRefreshListener，
 * 调用方加载完后以onRefreshComplete结束刷新（传入的页码或位置不移动列表，列表停在原处）
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Row 0 of the list, so every adapter row sits one list position further down; it is added as
     * not selectable, so tapping it does nothing.
     */
    private final TextView header;
    private OnRefreshListener onRefreshListener;
    /**
     * The finger's starting y while a pull is possible, or -1 when it is not; it is set on every
     * down and cleared once a refresh fires.
     */
    private float downY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 16, 0, 16);
        header.setText(R.string.loading);
        header.setVisibility(View.GONE);
        // The header goes in before any adapter is set, so it is always row 0.
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete(int position) {
        header.setVisibility(View.GONE);
    }

    /** A row may take the finger's first touch; the pull starts here all the same. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** The finger's first touch always passes onInterceptTouchEvent, which records where it began. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A refresh fires only when the finger rises more than 60 dp below where it started, e.g.
        // 120 px at density 2; with no listener set, nothing happens.
        if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0 && onRefreshListener != null
                && ev.getY() - downY > getResources().getDisplayMetrics().density * 60) {
            downY = -1;
            header.setVisibility(View.VISIBLE);
            onRefreshListener.onRefresh();
        }
        return super.onTouchEvent(ev);
    }
}
