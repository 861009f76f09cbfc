/*
 * Immutable triple of position, title and optional TextView. The two-argument constructor passes
 * null for the view, so getTextView can return null and callers must check before using it.
 */
package com.oa8000.android.model;

import android.widget.TextView;

/**
 * 标题栏的一项：位置、标题和（布局中已有时）显示它的TextView
 */
public class SelectTitleModuleVO {
    private final int position;
    private final String title;
    private final TextView textView;

    public SelectTitleModuleVO(int position, String title, TextView textView) {
        this.position = position;
        this.title = title;
        this.textView = textView;
    }

    /**
     * Used when no view exists yet; getTextView will then return null.
     */
    public SelectTitleModuleVO(int position, String title) {
        this(position, title, null);
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public TextView getTextView() {
        return textView;
    }
}
