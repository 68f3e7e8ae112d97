/*
 * Holds the views of the home_ad_old layout: an ad pager with its circle indicator inside a frame,
 * plus eight DrawableCenterTextView entries. No variable is bound, so the class only looks the
 * views up once in the constructor and exposes them as public fields. Any text, adapters or
 * listeners come from code that uses those fields. The dirty-flag methods still follow the
 * base-class protocol: invalidateAll sets a flag, hasPendingBindings reports it, and
 * executeBindings clears it without touching any view.
 */
package com.selnomex.jdb.user.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.widget.AutoPlayViewPager;
import com.selnomex.jdb.user.widget.DrawableCenterTextView;

import me.relex.circleindicator.CircleIndicator;

public class HomeAdOldBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayoutIndex[][] sIncludes = null;
    /**
     * Gives each view id a fixed slot from 1 to 11 in the 12-entry bindings array. Slot 0 is the
     * root LinearLayout, which mapBindings reaches through its tag.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.ad_content, 1);
        sViewsWithIds.put(R.id.ad_pager, 2);
        sViewsWithIds.put(R.id.ad_mark_content, 3);
        sViewsWithIds.put(R.id.jd_type_shk, 4);
        sViewsWithIds.put(R.id.jd_type_gr, 5);
        sViewsWithIds.put(R.id.jd_type_sf, 6);
        sViewsWithIds.put(R.id.jd_type_ym, 7);
        sViewsWithIds.put(R.id.jd_type_te, 8);
        sViewsWithIds.put(R.id.jd_type_dna, 9);
        sViewsWithIds.put(R.id.jd_type_gt, 10);
        sViewsWithIds.put(R.id.jd_type_jy, 11);
    }

    public final FrameLayout adContent;

    public final CircleIndicator adMarkContent;

    public final AutoPlayViewPager adPager;

    public final DrawableCenterTextView jdTypeDna;

    public final DrawableCenterTextView jdTypeGr;

    public final DrawableCenterTextView jdTypeGt;

    public final DrawableCenterTextView jdTypeJy;

    public final DrawableCenterTextView jdTypeSf;

    public final DrawableCenterTextView jdTypeShk;

    public final DrawableCenterTextView jdTypeTe;

    public final DrawableCenterTextView jdTypeYm;

    /**
     * Starts at -1, with every bit set, and is reset to 0x1 by invalidateAll in the constructor.
     * Only zero versus non-zero matters, to hasPendingBindings.
     */
    private long mDirtyFlags = -1;

    private final LinearLayout mboundView0;

    public HomeAdOldBinding(View root) {
        // 0 observed fields, consistent with onFieldChange returning false.
        super(root, 0);
        final Object[] bindings = mapBindings(root, 12, sIncludes, sViewsWithIds);
        this.setRootTag(root);
        this.adContent = (FrameLayout) bindings[1];
        this.adMarkContent = (CircleIndicator) bindings[3];
        this.adPager = (AutoPlayViewPager) bindings[2];
        this.jdTypeDna = (DrawableCenterTextView) bindings[9];
        this.jdTypeGr = (DrawableCenterTextView) bindings[5];
        this.jdTypeGt = (DrawableCenterTextView) bindings[10];
        this.jdTypeJy = (DrawableCenterTextView) bindings[11];
        this.jdTypeSf = (DrawableCenterTextView) bindings[6];
        this.jdTypeShk = (DrawableCenterTextView) bindings[4];
        this.jdTypeTe = (DrawableCenterTextView) bindings[8];
        this.jdTypeYm = (DrawableCenterTextView) bindings[7];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root is the only view whose tag is cleared, because no other view here takes bound
        // values.
        this.mboundView0.setTag(null);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // From here hasPendingBindings returns true until executeBindings clears the flag.
            mDirtyFlags = 0x1;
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
        // The switch has no cases, so every variable id is refused with false.
        switch(variableId) {
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    protected void executeBindings() {
        // Nothing depends on data here, so the whole pass is to clear the flags under the lock,
        // after which hasPendingBindings returns false.
        synchronized(this) {
            final long __dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static HomeAdOldBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.home_ad_old, root, attachToRoot));
    }
    public static HomeAdOldBinding inflate(LayoutInflater inflater) {
        // Without a parent, the layout params of the layout's root element are not applied until
        // the caller adds the view to a container.
        return bind(inflater.inflate(R.layout.home_ad_old, null, false));
    }
    public static HomeAdOldBinding bind(View view) {
        // The tag check keeps a view from another layout out of the constructor, where the casts
        // to FrameLayout, CircleIndicator and the rest would otherwise fail.
        if (!"layout/home_ad_old_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new HomeAdOldBinding(view);
    }
}
