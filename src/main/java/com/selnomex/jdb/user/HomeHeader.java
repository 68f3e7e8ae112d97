/*
 * Binds the home_ad layout's views to typed fields. bind accepts only a view tagged
 * "layout/home_ad_0", and the constructor has mapBindings fill twelve slots, with the root in slot
 * 0. It then casts each slot into a field: the ad frame, the pager, the circle indicator and eight
 * LinearLayouts. A dirty-flag word under the instance lock records pending bindings. No variables
 * or observables exist, so executeBindings only clears that word.
 */
package com.selnomex.jdb.user;

import android.databinding.ViewDataBinding;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selnomex.jdb.user.widget.AutoPlayViewPager;

import me.relex.circleindicator.CircleIndicator;

public class HomeHeader extends ViewDataBinding {
    private static final IncludedLayoutIndex[][] sIncludes = null;
    /**
     * Slots 1–3 hold the ad views and slots 4–11 the jd_type views. The slot numbers here, not the
     * field order, decide which array index each constructor cast reads.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Holds -1 until the constructor's invalidateAll sets it to 0x1. Any nonzero value means
     * bindings are pending.
     */
    private long mDirtyFlags = -1;

    public final FrameLayout adContent;
    public final CircleIndicator adMarkContent;
    public final AutoPlayViewPager adPager;
    public final LinearLayout jdTypeDna;
    public final LinearLayout jdTypeGr;
    public final LinearLayout jdTypeGt;
    public final LinearLayout jdTypeJy;
    public final LinearLayout jdTypeSf;
    public final LinearLayout jdTypeShk;
    public final LinearLayout jdTypeTe;
    public final LinearLayout jdTypeYm;
    private final LinearLayout mboundView0;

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

    public HomeHeader(View root) {
        super(root, 0);
        // 12 covers slot 0 plus the highest assigned slot, 11.
        final Object[] bindings = mapBindings(root, 12, sIncludes, sViewsWithIds);
        setRootTag(root);
        this.adContent = ((FrameLayout) bindings[1]);
        this.adMarkContent = ((CircleIndicator) bindings[3]);
        this.adPager = ((AutoPlayViewPager) bindings[2]);
        this.jdTypeDna = ((LinearLayout) bindings[9]);
        this.jdTypeGr = ((LinearLayout) bindings[5]);
        this.jdTypeGt = ((LinearLayout) bindings[10]);
        this.jdTypeJy = ((LinearLayout) bindings[11]);
        this.jdTypeSf = ((LinearLayout) bindings[6]);
        this.jdTypeShk = ((LinearLayout) bindings[4]);
        this.jdTypeTe = ((LinearLayout) bindings[8]);
        this.jdTypeYm = ((LinearLayout) bindings[7]);
        this.mboundView0 = ((LinearLayout) bindings[0]);
        // Clears the plain tag that bind checked on the slot-0 view.
        this.mboundView0.setTag(null);
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Home uses 0x4 here, while this class uses 0x1. hasPendingBindings only needs the
                // value to be nonzero.
                mDirtyFlags = 0x1L;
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
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reads and zeroes the flags in one locked step, so an invalidateAll from another thread
        // lands either before or after it, never halfway through.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static HomeHeader inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.home_ad, root, attachToRoot));
    }
    public static HomeHeader inflate(LayoutInflater inflater) {
        // Inflates with no parent, so the returned root is unattached.
        return bind(inflater.inflate(R.layout.home_ad, null, false));
    }
    public static HomeHeader bind(View view) {
        // A null tag or one from another layout, such as "layout/home_0", throws here before
        // construction, so no partly mapped binding is ever built.
        if (!"layout/home_ad_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new HomeHeader(view);
    }
}
