/*
 * Stand-in for the app's modified PhotoView (served by no registry): an ImageView that shows the
 * whole picture scaled by getScale(); a tap shows or hides ChatImageView's navigation bar (through
 * its handler: 0 show, 1 hide), a double tap zooms to 2 and back. Only the members the app calls.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oa8000.android.ui.chat.ChatImageView;

public class PhotoView extends ImageView {
    private ChatImageView mActivity;
    private RelativeLayout relativeLayout;
    private float scale = 1;
    private final GestureDetector gestures;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(scale == 1 ? 2 : 1, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setmActivity(ChatImageView activity) {
        mActivity = activity;
    }

    public void setRelativeLayout(RelativeLayout relativeLayout) {
        this.relativeLayout = relativeLayout;
    }

    public float getScale() {
        return scale;
    }

    /** Scales the fitted picture by scale around (focalX, focalY). */
    public void zoomTo(float scale, float focalX, float focalY) {
        this.scale = scale;
        Matrix matrix = new Matrix();
        if (getDrawable() != null && getWidth() > 0 && getDrawable().getIntrinsicWidth() > 0) {
            float fit = Math.min(getWidth() / (float) getDrawable().getIntrinsicWidth(),
                    getHeight() / (float) getDrawable().getIntrinsicHeight());
            matrix.setScale(fit, fit);
        }
        matrix.postScale(scale, scale, focalX, focalY);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        zoomTo(scale, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (mActivity != null && relativeLayout != null) {
            mActivity.handler.sendEmptyMessage(relativeLayout.getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return true;
    }
}
