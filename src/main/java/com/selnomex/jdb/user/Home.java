/*
 * Binds the home layout's views to typed fields. bind checks the root view's tag, then the
 * constructor has mapBindings collect nine views into an array and casts each slot into a field. A
 * dirty-flag word, guarded by the instance lock, tracks whether bindings are pending. No variables
 * or observable fields are bound, so executeBindings only clears the flags.
 */
package com.selnomex.jdb.user;

import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnomex.jdb.user.widget.TransitView;

public class Home extends ViewDataBinding {
    private static final IncludedLayoutIndex[][] sIncludes = null;
    /**
     * Maps view ids to the array slots 1–8 that the constructor reads, and slot 0 holds the root
     * LinearLayout. Changing a slot here requires changing the matching cast below.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at -1, with all bits set, until the constructor's invalidateAll overwrites it. Any
     * nonzero value means bindings are pending.
     */
    private long mDirtyFlags = -1;

    public final RecyclerView list;
    private final LinearLayout mboundView0;
    public final SwipeRefreshLayout refresh;
    public final TextView titleCenterTv;
    public final RelativeLayout titleContent;
    public final View titleFiller;
    public final TextView titleLeftBtn;
    public final TextView titleRightBtn;
    public final TransitView transit;

    static {
        sViewsWithIds.put(R.id.title_filler, 1);
        sViewsWithIds.put(R.id.title_content, 2);
        sViewsWithIds.put(R.id.title_left_btn, 3);
        sViewsWithIds.put(R.id.title_center_tv, 4);
        sViewsWithIds.put(R.id.title_right_btn, 5);
        sViewsWithIds.put(R.id.refresh, 6);
        sViewsWithIds.put(R.id.list, 7);
        sViewsWithIds.put(R.id.transit, 8);
    }

    public Home(View root) {
        super(root, 0);
        // The 9 is the slot count: slot 0 plus the highest assigned slot, 8. It must grow if a
        // higher slot is added.
        final Object[] bindings = mapBindings(root, 9, sIncludes, sViewsWithIds);
        setRootTag(root);
        this.list = ((RecyclerView) bindings[7]);
        this.mboundView0 = ((LinearLayout) bindings[0]);
        // Drops the plain tag on the slot-0 view, which bind required to be "layout/home_0".
        this.mboundView0.setTag(null);
        this.refresh = ((SwipeRefreshLayout) bindings[6]);
        this.titleCenterTv = ((TextView) bindings[4]);
        this.titleContent = ((RelativeLayout) bindings[2]);
        this.titleFiller = ((View) bindings[1]);
        this.titleLeftBtn = ((TextView) bindings[3]);
        this.titleRightBtn = ((TextView) bindings[5]);
        this.transit = ((TransitView) bindings[8]);
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        // The lock keeps a write from another thread from being lost against executeBindings'
        // read-and-clear.
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags !=  0;
        }
    }

    private void log(String strLog, long flag) {
        Log.d("BINDER", strLog + ":" + Long.toHexString(flag));
    }
    
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
        }
        return false;
    }
    public void setScaleWidth(Float ScaleWidth) {
    }
    public Float getScaleWidth() {
         return null;
    }
    public void setScaleHeight(Float ScaleHeight) {
    }
    public Float getScaleHeight() {
         return null;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes and resets the flags under the lock. After this, hasPendingBindings stays false
        // until invalidateAll runs again.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static Home inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.home, root, attachToRoot));
    }
    public static Home inflate(LayoutInflater inflater) {
        // Because the parent is null and attachToRoot is false, the inflated root is returned
        // unattached and then bound.
        return bind(inflater.inflate(R.layout.home, null, false));
    }
    public static Home bind(View view) {
        // For example, a view inflated from home_ad carries "layout/home_ad_0" and fails here with
        // a RuntimeException that names that tag.
        if (!"layout/home_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new Home(view);
    }
}
