/*
 * Flow layout: children are placed left to right and wrap to a new row when the next one would
 * pass the available width. setChild rebuilds the children from a list of strings. onMeasure
 * measures every child, then runs flow without placing anything to learn the content size.
 * onLayout runs flow again over the real width and places the children. Both passes rely on that
 * one routine, so rows measured are the rows laid out.
 */
package com.selnomex.jdb.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.selnomex.jdb.user.util.DimenUtil;

import java.util.List;

/**
 * 自动换行的标签容器，子控件之间横竖各留 10dp
 */
public class OrganizationLabels extends ViewGroup {

    /**
     * Gap in pixels both between items on a row and between rows.
     */
    private final int mSpace;

    public OrganizationLabels(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpace = DimenUtil.dip2Px(context, 10);
    }

    /**
     * 用新的标签替换原有子控件，null 表示没有标签
     */
    public void setChild(List<String> labels) {
        // Old labels go even when the new list is null, so null leaves the container empty.
        removeAllViews();
        if (labels == null) {
            return;
        }
        int padH = DimenUtil.dip2Px(getContext(), 5);
        int padV = DimenUtil.dip2Px(getContext(), 1);
        for (int i = 0; i < labels.size(); i++) {
            OrganizationLabelText label = new OrganizationLabelText(getContext());
            label.setBody(i, labels.get(i));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            label.setPadding(padH, padV, padH, padV);
            addView(label);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width nothing ever wraps, so all labels stay on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Children must be measured first, because flow reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int[] size = flow(maxWidth, false);
        // resolveSize fits the wanted size into the parent's spec, for example capping it under
        // AT_MOST.
        setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually given, which may differ from the one seen while measuring.
        flow(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * 逐行排列子控件，放不下时换行；返回内容的宽和高（不含 padding）
     */
    private int[] flow(int maxWidth, boolean layout) {
        int x = 0, y = 0, lineHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take neither space nor a gap.
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The gap goes only before an item that is not first on its row.
            int left = x > 0 ? x + mSpace : 0;
            // Example with maxWidth 300 and a 10 px gap: widths 120 and 120 fill a row to 250; an
            // 80 starting at 260 would reach 340, so it wraps to left 0. The left > 0 test keeps
            // an item wider than the row on its own row instead of wrapping endlessly.
            if (left > 0 && left + w > maxWidth) {
                left = 0;
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(getPaddingLeft() + left, getPaddingTop() + y, getPaddingLeft() + left + w, getPaddingTop() + y + h);
            }
            x = left + w;
            lineHeight = Math.max(lineHeight, h);
            width = Math.max(width, x);
        }
        // Height is the top of the last row plus that row's height; with no visible children this
        // is {0, 0}.
        return new int[]{width, y + lineHeight};
    }
}
