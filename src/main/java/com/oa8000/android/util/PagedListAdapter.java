/*
 * Holds rows for a paged list. load marks a request in flight and calls the subclass's fetch,
 * which must later call loaded with the rows or null. loaded replaces rows on page 1 and appends
 * otherwise, records the page and recomputes the page count. onScroll asks for the next page when
 * the end is visible and no request is pending, and the footer shows while more pages remain.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.oa8000.android.App;
import com.oa8000.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页加载的列表行：滚动到底部且还有下一页时加载下一页，还有页时显示底部加载提示；
 * 页数由列表接口写入的App.DATA_TOTAL_SIZE和App.DATA_PAGE_SIZE算出
 */
public abstract class PagedListAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {
    private final List<T> rows = new ArrayList<T>();
    private final Context context;
    private final int rowLayout;
    private final View footer;
    private int pageNum;
    private int pages;
    /**
     * True from load until loaded, which stops onScroll from requesting the same page twice.
     */
    private boolean loading;

    public PagedListAdapter(Context context, PullToRefreshListView list, int rowLayout) {
        this.context = context;
        this.rowLayout = rowLayout;
        footer = View.inflate(context, R.layout.list_footer_view, null);
        // The footer carries no data and cannot be selected, so getItemAtPosition gives null for
        // it.
        list.addFooterView(footer, null, false);
        list.setAdapter(this);
        list.setOnScrollListener(this);
    }

    /** 开始加载第page页（第1页替换已有的行） */
    public void load(int page) {
        loading = true;
        fetch(page);
    }

    /** 发起第page页的请求，结果交给loaded */
    protected abstract void fetch(int page);

    protected abstract void bind(View row, T item);

    /** 第page页的结果；null表示失败或已过时，不改变列表 */
    public void loaded(int page, List<T> result) {
        loading = false;
        // A null result only clears the loading flag; rows, page number and footer keep their
        // earlier state.
        if (result == null) {
            return;
        }
        if (page == 1) {
            rows.clear();
        }
        rows.addAll(result);
        pageNum = page;
        // Ceiling division, read from values the list service stores in App: 61 rows at 30 per
        // page gives (61 + 29) / 30 = 3 pages.
        pages = (App.DATA_TOTAL_SIZE + App.DATA_PAGE_SIZE - 1) / Math.max(1, App.DATA_PAGE_SIZE);
        footer.setVisibility(pageNum < pages ? View.VISIBLE : View.GONE);
        notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // Reaching the total means the end of the list is on screen; pageNum < pages stops
        // requests once the last page has arrived.
        if (first + visible >= total && !loading && pageNum < pages) {
            load(pageNum + 1);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public T getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, rowLayout, null);
        }
        bind(convertView, rows.get(position));
        return convertView;
    }
}
