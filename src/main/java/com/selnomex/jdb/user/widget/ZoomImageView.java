/*
 * Shows one image through its matrix. resetMatrix fits the drawable into the centre and records
 * that scale as mBaseScale, the smallest zoom. The scale detector zooms about the pinch focus
 * within bounds, and onTouchEvent pans by the centre of all fingers while zoomed. After each
 * change checkBounds corrects the position and applies the matrix to the view. Touch handling also
 * tells the parent whether it may take the drag, which lets a surrounding pager swipe only when
 * the image cannot move.
 */
package com.selnomex.jdb.user.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.selnomex.jdb.user.util.ImageLoader;

/**
 * 可双指缩放、拖动的图片，用于看大图
 * The image starts fitted in the centre; it zooms between that size and MAX_SCALE times it and
 * is kept from leaving the view. While it can still move, the parent pager may not take the drag.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch buffer for reading matrix values; its null test in setImageDrawable also shows
     * whether fields are initialised yet.
     */
    private final float[] mValues = new float[9];
    /** 适应 view 大小时的缩放比例 */
    private float mBaseScale = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private float mLastX, mLastY;
    /**
     * Finger count of the last event; 0 means no gesture is under way.
     */
    private int mLastPointerCount;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getDrawable() == null) {
                    return true;
                }
                float scale = getScale();
                // The factor is clamped so scale stays between mBaseScale and 4x it: with base 0.5
                // and scale 1.8, a factor of 1.3 is cut to 2.0 / 1.8 = 1.11.
                float factor = Math.max(mBaseScale / scale, Math.min(detector.getScaleFactor(), mBaseScale * MAX_SCALE / scale));
                // Scaling about the focus keeps the image point between the fingers under them.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkBounds();
                return true;
            }
        });
    }

    /**
     * 异步加载图片（服务器相对路径也可以）
     */
    public void setImageUrl(String url) {
        // Glide sets the placeholder and then the loaded image through setImageDrawable, and each
        // one is fitted anew.
        ImageLoader.display(this, url);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's own constructor gets here before the fields are set.
        if (mValues != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size refits the image and discards the current zoom.
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees the event first, so a pinch is applied before this event's pan.
        mScaleDetector.onTouchEvent(event);
        // The pan follows the centre of all fingers; a change in finger count restarts it there.
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        // Touch events carry at least one pointer, so the division is safe.
        x /= count;
        y /= count;
        // Restarting from the new centre stops a jump when a finger lands or lifts mid-drag.
        if (count != mLastPointerCount) {
            mLastPointerCount = count;
            mLastX = x;
            mLastY = y;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // One finger on an unzoomed image leaves the drag to the parent, so a pager can
                // turn the page.
                getParent().requestDisallowInterceptTouchEvent(count > 1 || getScale() > mBaseScale);
                break;
            case MotionEvent.ACTION_MOVE:
                // At base scale the image already fits, so there is nothing to pan.
                if (getDrawable() != null && getScale() > mBaseScale) {
                    float dx = x - mLastX;
                    // The rectangle is taken before the move, so the edge test judges the position
                    // the drag started from.
                    RectF rect = getRect();
                    mMatrix.postTranslate(dx, y - mLastY);
                    checkBounds();
                    // At the edge the image cannot follow a one-finger drag, so the pager may take it.
                    boolean atEdge = (dx > 0 && rect.left >= 0) || (dx < 0 && rect.right <= getWidth());
                    getParent().requestDisallowInterceptTouchEvent(count > 1 || !atEdge);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zero makes the next touch-down start the pan from its own position.
                mLastPointerCount = 0;
                break;
        }
        return true;
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // Only uniform scales and translations are applied, so MSCALE_X is the whole scale.
        return mValues[Matrix.MSCALE_X];
    }

    private RectF getRect() {
        Drawable d = getDrawable();
        // The drawable's own size mapped through the matrix gives its on-screen rectangle.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    /**
     * 图片比 view 小的方向居中，比 view 大的方向不留空边
     */
    private void checkBounds() {
        RectF r = getRect();
        int w = getWidth(), h = getHeight();
        // Example with a 1080 px view: an 800 px image at left 100 gets dx 40 and is centred; a
        // 2000 px image at left 50 gets dx -50 to close the gap.
        float dx = r.width() <= w ? (w - r.width()) / 2 - r.left : r.left > 0 ? -r.left : r.right < w ? w - r.right : 0;
        float dy = r.height() <= h ? (h - r.height()) / 2 - r.top : r.top > 0 ? -r.top : r.bottom < h ? h - r.bottom : 0;
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    /**
     * 图片按比例缩放到 view 中间
     */
    private void resetMatrix() {
        Drawable d = getDrawable();
        // Skips work before layout and for drawables without an intrinsic size, leaving the matrix
        // as it was.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // The fitted scale becomes the zoom floor used by the pinch clamp and the pan check.
        mBaseScale = getScale();
        setImageMatrix(mMatrix);
    }
}
