/*
 * A plain TextView subclass with the usual code and XML-inflation constructors and no behavior of
 * its own.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 标题栏中的一个标题
 */
public class SelectTitleTextView extends TextView {
    public SelectTitleTextView(Context context) {
        super(context);
    }

    public SelectTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
