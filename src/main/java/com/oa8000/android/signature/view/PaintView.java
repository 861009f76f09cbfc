/*
 * Draws signature strokes in two layers: an off-screen bitmap holds finished strokes, and a Path
 * holds the stroke still being drawn. A touch down starts the path, moves extend it, and lifting
 * the finger draws the path onto the bitmap through cacheCanvas and then resets it. onDraw paints
 * the bitmap first and the live path on top. The view measures itself to the bitmap size, and
 * getCachebBitmap returns that same bitmap, which holds only completed strokes.
 */
package com.oa8000.android.signature.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名画板：笔迹画在一张width×height的白底位图上
 */
public class PaintView extends View {
    private final Paint paint = new Paint();
    private final Path path = new Path();
    private final Bitmap cacheBitmap;
    private final Canvas cacheCanvas;

    public PaintView(Context context, int width, int height) {
        super(context);
        cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        // Filling with white makes the exported bitmap opaque white instead of transparent.
        cacheCanvas.drawColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        setFocusable(true);
    }

    public Bitmap getCachebBitmap() {
        return cacheBitmap;
    }

    public void clear() {
        path.reset();
        // Painting white over the bitmap erases committed strokes; resetting the path drops any
        // stroke in progress.
        cacheCanvas.drawColor(Color.WHITE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is always exactly the bitmap's width and
        // height.
        setMeasuredDimension(cacheBitmap.getWidth(), cacheBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(cacheBitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction keeps pointer-index bits, so secondary-finger down and up events do not match
        // these cases and fall through to default. Coordinates always come from the first pointer.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                // The path must be drawn into the bitmap before it is reset, or the stroke is
                // lost.
                cacheCanvas.drawPath(path, paint);
                path.reset();
                break;
            default:
                // Other actions, such as cancel, are declined without a redraw, and any partial
                // path is kept.
                return false;
        }
        invalidate();
        return true;
    }
}
