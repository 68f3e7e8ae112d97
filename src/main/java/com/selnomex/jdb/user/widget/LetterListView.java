/*
 * Vertical index strip of 28 equal slots. onDraw centres each label in its slot and colours the
 * pressed one blue. onTouchEvent maps the finger's height to a slot and tells the listener each
 * time the slot changes. mChoose holds the pressed slot between these two methods, and up or
 * cancel clears it.
 */
package com.selnomex.jdb.user.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.selnomex.jdb.user.R;

/**
 * 城市列表右侧的字母索引条：定位、热门、A-Z
 */
public class LetterListView extends View {

    private static final String[] LETTERS = {"定位", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 当前按住的条目，-1 表示没有 */
    private int mChoose = -1;

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Slot height is the view height over 28; a 560 px strip gives 20 px per slot.
        float slot = getHeight() / (float) LETTERS.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(getResources().getColor(i == mChoose ? R.color.font_blue : R.color.font_gray));
            float x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2;
            // Ascent is negative, so subtracting the mean of ascent and descent moves the baseline
            // until the glyphs sit centred on the slot's middle line.
            float y = slot * i + slot / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the choice lets the next press on the same letter be reported again.
                mChoose = -1;
                invalidate();
                break;
            default:
                // Example: y = 410 in a 560 px strip gives 410 / 560 * 28 = 20.5, slot 20, "S";
                // floor makes a touch above the strip -1 rather than 0.
                int idx = (int) Math.floor(event.getY() / getHeight() * LETTERS.length);
                // Only a change of entry is reported; a finger outside the strip reports nothing.
                if (idx != mChoose && idx >= 0 && idx < LETTERS.length) {
                    mChoose = idx;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[idx]);
                    }
                    invalidate();
                }
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
