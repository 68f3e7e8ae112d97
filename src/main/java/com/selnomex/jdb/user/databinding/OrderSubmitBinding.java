/*
 * Holds the views of the order_submit layout: an address area with choose and show states, four
 * AutoSizeGridView grids each with a title, a count row with add and subtract buttons, cost texts,
 * a submit button and a TransitView. No data is bound. The constructor finds the 35 named views
 * and the root once and exposes them as public fields, so any text, grid contents or listeners
 * come from code that uses those fields. The dirty-flag methods keep the base-class protocol, but
 * executeBindings only clears the flag.
 */
package com.selnomex.jdb.user.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.widget.AutoSizeGridView;
import com.selnomex.jdb.user.widget.TransitView;

public class OrderSubmitBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayoutIndex[][] sIncludes = null;
    /**
     * Each named view has a fixed slot from 1 to 35 in the bindings array. Slot 0 is the root
     * RelativeLayout, reached through its tag, which is why mapBindings is given a size of 36.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.add_content, 1);
        sViewsWithIds.put(R.id.add_choose, 2);
        sViewsWithIds.put(R.id.add_show, 3);
        sViewsWithIds.put(R.id.arrow, 4);
        sViewsWithIds.put(R.id.name, 5);
        sViewsWithIds.put(R.id.tel, 6);
        sViewsWithIds.put(R.id.addr, 7);
        sViewsWithIds.put(R.id.filler_line1, 8);
        sViewsWithIds.put(R.id.filler_bg1, 9);
        sViewsWithIds.put(R.id.type_title, 10);
        sViewsWithIds.put(R.id.type_grid, 11);
        sViewsWithIds.put(R.id.filler_line2, 12);
        sViewsWithIds.put(R.id.filler_bg2, 13);
        sViewsWithIds.put(R.id.recv_title, 14);
        sViewsWithIds.put(R.id.recv_grid, 15);
        sViewsWithIds.put(R.id.filler_line3, 16);
        sViewsWithIds.put(R.id.filler_bg3, 17);
        sViewsWithIds.put(R.id.yb_content, 18);
        sViewsWithIds.put(R.id.yb_title, 19);
        sViewsWithIds.put(R.id.yb_cost, 20);
        sViewsWithIds.put(R.id.yb_unit, 21);
        sViewsWithIds.put(R.id.btn_add, 22);
        sViewsWithIds.put(R.id.num, 23);
        sViewsWithIds.put(R.id.btn_sub, 24);
        sViewsWithIds.put(R.id.filler_line4, 25);
        sViewsWithIds.put(R.id.time_title, 26);
        sViewsWithIds.put(R.id.time_grid, 27);
        sViewsWithIds.put(R.id.filler_line5, 28);
        sViewsWithIds.put(R.id.jd_title, 29);
        sViewsWithIds.put(R.id.jd_cost, 30);
        sViewsWithIds.put(R.id.filler_line6, 31);
        sViewsWithIds.put(R.id.pay_title, 32);
        sViewsWithIds.put(R.id.pay_grid, 33);
        sViewsWithIds.put(R.id.btn_submit, 34);
        sViewsWithIds.put(R.id.transit, 35);
    }

    public final TextView addChoose;

    public final LinearLayout addContent;

    public final RelativeLayout addShow;

    public final TextView addr;

    public final ImageView arrow;

    public final TextView btnAdd;

    public final TextView btnSub;

    public final TextView btnSubmit;

    public final View fillerBg1;

    public final View fillerBg2;

    public final View fillerBg3;

    public final View fillerLine1;

    public final View fillerLine2;

    public final View fillerLine3;

    public final View fillerLine4;

    public final View fillerLine5;

    public final View fillerLine6;

    public final TextView jdCost;

    public final TextView jdTitle;

    /**
     * Holds -1, with all bits set, until the constructor's invalidateAll sets 0x2. Only zero
     * versus non-zero matters, to hasPendingBindings.
     */
    private long mDirtyFlags = -1;

    private final RelativeLayout mboundView0;

    public final TextView name;

    public final TextView num;

    public final AutoSizeGridView payGrid;

    public final TextView payTitle;

    public final AutoSizeGridView recvGrid;

    public final TextView recvTitle;

    public final TextView tel;

    public final AutoSizeGridView timeGrid;

    public final TextView timeTitle;

    public final TransitView transit;

    public final AutoSizeGridView typeGrid;

    public final TextView typeTitle;

    public final RelativeLayout ybContent;

    public final TextView ybCost;

    public final TextView ybTitle;

    public final TextView ybUnit;

    public OrderSubmitBinding(View root) {
        // 0 observed fields, and onFieldChange returns false to match.
        super(root, 0);
        final Object[] bindings = mapBindings(root, 36, sIncludes, sViewsWithIds);
        this.setRootTag(root);
        this.addChoose = (TextView) bindings[2];
        this.addContent = (LinearLayout) bindings[1];
        this.addShow = (RelativeLayout) bindings[3];
        this.addr = (TextView) bindings[7];
        this.arrow = (ImageView) bindings[4];
        this.btnAdd = (TextView) bindings[22];
        this.btnSub = (TextView) bindings[24];
        this.btnSubmit = (TextView) bindings[34];
        this.fillerBg1 = (View) bindings[9];
        this.fillerBg2 = (View) bindings[13];
        this.fillerBg3 = (View) bindings[17];
        this.fillerLine1 = (View) bindings[8];
        this.fillerLine2 = (View) bindings[12];
        this.fillerLine3 = (View) bindings[16];
        this.fillerLine4 = (View) bindings[25];
        this.fillerLine5 = (View) bindings[28];
        this.fillerLine6 = (View) bindings[31];
        this.jdCost = (TextView) bindings[30];
        this.jdTitle = (TextView) bindings[29];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Only the root's tag is cleared, because no other view here takes bound values.
        this.mboundView0.setTag(null);
        this.name = (TextView) bindings[5];
        this.num = (TextView) bindings[23];
        this.payGrid = (AutoSizeGridView) bindings[33];
        this.payTitle = (TextView) bindings[32];
        this.recvGrid = (AutoSizeGridView) bindings[15];
        this.recvTitle = (TextView) bindings[14];
        this.tel = (TextView) bindings[6];
        this.timeGrid = (AutoSizeGridView) bindings[27];
        this.timeTitle = (TextView) bindings[26];
        this.transit = (TransitView) bindings[35];
        this.typeGrid = (AutoSizeGridView) bindings[11];
        this.typeTitle = (TextView) bindings[10];
        this.ybContent = (RelativeLayout) bindings[18];
        this.ybCost = (TextView) bindings[20];
        this.ybTitle = (TextView) bindings[19];
        this.ybUnit = (TextView) bindings[21];
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // No rebind is requested here, so the flag stays set and hasPendingBindings reports
            // true until executeBindings runs.
            mDirtyFlags = 0x2;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    private void log(java.lang.String s, long value) {
        android.util.Log.d("BINDER", s + ":" + java.lang.Long.toHexString(value));
    }
    public boolean setVariable(int variableId, Object variable) {
        // With no cases, every variable id is refused with false.
        switch(variableId) {
        }
        return false;
    }

    public void setData(java.lang.String Data) {
    }
    public java.lang.String getData() {
        return null;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    protected void executeBindings() {
        // No view depends on data here, so clearing the flag under the lock is the whole pass.
        synchronized(this) {
            final long __dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static OrderSubmitBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.order_submit, root, attachToRoot));
    }
    public static OrderSubmitBinding inflate(LayoutInflater inflater) {
        // Without a parent, the layout params of the layout's root element are not applied until
        // the view is added to a container.
        return bind(inflater.inflate(R.layout.order_submit, null, false));
    }
    public static OrderSubmitBinding bind(View view) {
        // The check protects the constructor's casts: a view from another layout lacks this root
        // tag and throws here, with its actual tag in the message.
        if (!"layout/order_submit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OrderSubmitBinding(view);
    }
}
