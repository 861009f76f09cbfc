/*
 * Draws the letters A to Z stacked in equal slots and maps a touch's y to one of them. While the
 * finger is down, it shows the letter in the attached TextView and, if the list's adapter is a
 * SectionIndexer, moves the list to the position that adapter gives for the letter. Lifting or
 * cancelling hides the TextView again. Slot height is shared by drawing and touch handling, so a
 * letter is hit where it is drawn.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 列表右侧的A-Z索引条：按住字母时在浮动文字中显示该字母，并把列表跳到该字母的第一项
 */
public class SideBar extends View {

    /**
     * Twenty-six letters, so each slot is one twenty-sixth of the bar's height.
     */
    private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private ListView mListView;
    private TextView mDialogText;
    /** 索引条的总高度，0时用控件自身高度 */
    private int mItemHeight;
    /**
     * No cap until setScale is called.
     */
    private float mMaxTextSize = Float.MAX_VALUE;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setTextView(TextView dialogText) {
        mDialogText = dialogText;
    }

    /** 屏幕高度：字母的字号不超过它的五十分之一 */
    public void setScale(int screenHeight) {
        mMaxTextSize = screenHeight / 50f;
    }

    public void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
    }

    private float letterHeight() {
        // A set item height is capped at the view's own height, so the letters never spill past
        // it.
        int height = mItemHeight > 0 ? Math.min(mItemHeight, getHeight()) : getHeight();
        // Math.max keeps the divisor above zero before layout; e.g. a height of 520 gives slots of
        // 20 px.
        return Math.max(height, 1) / (float) LETTERS.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With 20 px slots, y = 45 gives index 2, the letter C; a touch above or below the bar is
        // clamped to A or Z.
        int index = (int) (event.getY() / letterHeight());
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        char letter = LETTERS[index];
        // Up and cancel only hide the letter and still consume the event, so the list does not
        // jump on release.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mDialogText != null) {
                mDialogText.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        if (mDialogText != null) {
            mDialogText.setVisibility(View.VISIBLE);
            mDialogText.setText(String.valueOf(letter));
        }
        ListAdapter adapter = mListView == null ? null : mListView.getAdapter();
        if (adapter instanceof SectionIndexer) {
            // The section passed is the letter's char code, e.g. 67 for C, so the adapter must
            // read sections that way; -1 means no row for the letter, and the list stays put.
            int position = ((SectionIndexer) adapter).getPositionForSection(letter);
            if (position != -1) {
                mListView.setSelection(position);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = letterHeight();
        mPaint.setColor(Color.DKGRAY);
        // Text is 80% of the slot, capped at a fiftieth of the screen height; a 20 px slot gives
        // size 16 unless the cap is lower.
        mPaint.setTextSize(Math.min(h * 0.8f, mMaxTextSize));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            // Each baseline sits 20% of a slot above that slot's bottom edge, so with 20 px slots
            // A is drawn at 16, B at 36, and so on.
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, h * (i + 1) - h * 0.2f, mPaint);
        }
    }
}
