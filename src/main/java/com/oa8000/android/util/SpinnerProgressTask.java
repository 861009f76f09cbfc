/*
 * Runs a ProgressTask whose dialog shows only a spinner and a message. After the inherited
 * pre-execute step, it turns the dialog's message text white by looking up the platform's internal
 * message view id through reflection.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * 只有一个旋转的圈，没有进度百分比的进度对话框任务
 * <p>
 * SpinnerProgressTask
 * </p>
 */
public abstract class SpinnerProgressTask<Params, Result> extends ProgressTask<Params, Integer, Result> {
	/**
	 * Debug log。
	 */
	private static final String LOG_TAG = "SpinnerProgressTask";
	public SpinnerProgressTask(Context context, String message, int backgroundResId) {
		super(context, 0, message, backgroundResId);
	}

	public SpinnerProgressTask(Context context, String message) {
		this(context, message, 0);
	}

	public SpinnerProgressTask(Context context, int messageResId, int backgroundResId) {
		super(context, 0, context.getString(messageResId), backgroundResId);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		setProgressStyel();
	}

	/**
	 * 通过反射获取进度对话框的消息文本，并将其颜色设为白色。
	 */
	private void setProgressStyel() {
		// Any failure here is caught and logged, and the dialog keeps its default text colour.
		// Examples are the internal R class or its message field not being found, or the view
		// lookup returning null.
		try {
			Class<?> androidInternalRIdClass =
					ReflectUtil.getInnerClass(Class.forName("com.android.internal.R"), "id");
			if (androidInternalRIdClass != null) {
				View view = progressDialog.getWindow().getDecorView();
				Integer messageId = (Integer) ReflectUtil.getFieldValue(androidInternalRIdClass, "message");
				TextView textView = (TextView) view.findViewById(messageId);
				textView.setTextColor(Color.WHITE);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Reflect progress number format resource failed", e);
		}
	}
}
