/*
 * RelativeLayout that draws a light gray line, one dip thick and converted to pixels by
 * Util.dip2px, along its bottom edge after its normal drawing.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyRelativeLayoutBoidLine extends RelativeLayout {

	private Context context;

	public MyRelativeLayoutBoidLine(Context context) {
		super(context);
		this.context = context;
	}

	public MyRelativeLayoutBoidLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The parent draws first, so the line ends up on top of whatever the layout itself paints.
		super.onDraw(canvas);

		Paint paint = new Paint();
		int strokeWidth = Util.dip2px(context, 1);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.rgb(220, 220, 220));
		// y is getHeight() - 1, the last pixel row, and the stroke is centered on it, so any width
		// beyond one pixel falls partly outside the bottom edge.
		canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1,
				paint);
	}

}
