package com.oa8000.android.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 消息模式框
 * 
 */
public class CommToast {
    /**
      * 显示信息 黑色透明背景 自动消失
      * @param context 页面 
      * @param content 信息内容
      */  
	public static void show(Context context, String content) {
		// The default duration of 2000 is below 4000, so it is shown as LENGTH_SHORT rather than as
		// LENGTH_LONG.
		show(context, content, 2000);
	}

    public static void show(Context context, int content) {
        show(context, content, 2000);
    }

	/**
	 * 显示信息 黑色透明背景 自动消失
     * @param context 页面
     * @param content 信息内容 来自string资源 int值
     * @param howlong 显示时长，不小于4000时按Toast.LENGTH_LONG显示
	 */
	public static void show(Context context, int content, int howlong) {
		// content is a string resource id, resolved here to text.
		show(context, context.getString(content), howlong);
	}

    public static void show(Context context, String content, int howLong) {
        Toast toast;
        // Durations of 4000 or more become LENGTH_LONG. Smaller values become LENGTH_SHORT.
        if(howLong >= 4000) {
            toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
        }else {
            toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
}
