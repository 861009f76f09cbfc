/*
 * A RelativeLayout with only the two-argument constructor needed to inflate it from XML.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 任务表单中可点击的一行
 */
public class CustomRelativeLayout extends RelativeLayout {
    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
