/*
 * Binds one city row. It holds the views of the city_select_item layout and copies a CityEntity's
 * name and pinyin title into two text views. setData stores the entity and invalidateAll marks
 * everything dirty, and both then ask the base class for a rebind. executeBindings later reads and
 * clears the dirty bits and pushes the two values to the views. mDirtyFlags is the state all of
 * these share, guarded by synchronizing on this.
 */
package com.selnomex.jdb.user.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnomex.jdb.user.BR;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.bean.CityEntity;

public class CitySelectItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayoutIndex[][] sIncludes = null;
    /**
     * Maps the two line views' ids to slots 3 and 4 of the bindings array. Slots 0 to 2 hold the
     * root and the two text views, which mapBindings finds through their tags instead.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.item_line_all, 3);
        sViewsWithIds.put(R.id.item_line_search, 4);
    }

    public final View itemLineAll;
    public final View itemLineSearch;

    public final TextView itemName;

    public final TextView itemTitle;

    /**
     * Bit 0x1 means the data was replaced and bit 0x2 means a full refresh. The value -1 sets
     * every bit until the constructor's invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1;

    private final LinearLayout mboundView0;
    private CityEntity mData;

    public CitySelectItemBinding(View root) {
        // The 0 means no observed fields are tracked, which matches onFieldChange returning false.
        super(root, 0);
        final Object[] bindings = mapBindings(root, 5, sIncludes, sViewsWithIds);
        this.setRootTag(root);
        this.itemLineAll = (View) bindings[3];
        this.itemLineSearch = (View) bindings[4];
        this.itemName = (TextView) bindings[2];
        this.itemName.setTag(null);
        this.itemTitle = (TextView) bindings[1];
        this.itemTitle.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so only bit 0x2 is left set, and that is enough for
            // executeBindings, with mask 0x3, to refresh both text views.
            mDirtyFlags = 0x2;
        }
        super.requestRebind();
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
        switch(variableId) {
            // Only the data variable is handled. Any other id returns false so the caller knows
            // it was not handled.
            case BR.data :
                // A value of any other type throws ClassCastException at this cast.
                setData((CityEntity) variable);
                return true;
        }
        return false;
    }

    public void setData(CityEntity Data) {
        this.mData = Data;
        synchronized(this) {
            // OR keeps a pending 0x2, so one pass serves both a full refresh and a data change.
            mDirtyFlags |= 0x1;
        }
        super.requestRebind();
    }
    public CityEntity getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so edits made inside the CityEntity after setData reach the
        // views only when setData or invalidateAll is called again.
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed together, so a setData that arrives during the pass sets
        // a fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataPinyinTitle = null;
        java.lang.String dataName = null;
        com.selnomex.jdb.user.bean.CityEntity Data = mData;

        // Both bits lead to the same work. Example: right after construction the flags are 0x2,
        // and 0x2 & 0x3 = 2 is non-zero, so the values are read.
        if ((dirtyFlags & 0x3L) != 0) {



                // With no entity set, both strings stay null and both text views are given null
                // text, which leaves them empty.
                if (Data != null) {
                    // read data.pinyinTitle
                    dataPinyinTitle = Data.getPinyinTitle();
                    // read data.name
                    dataName = Data.getName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.itemName.setText(dataName);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.itemTitle.setText(dataPinyinTitle);
        }
    }
    public static CitySelectItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.city_select_item, root, attachToRoot));
    }
    public static CitySelectItemBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.city_select_item, null, false));
    }
    public static CitySelectItemBinding bind(View view) {
        // A view inflated from another layout lacks this root tag and throws here, before the
        // constructor casts any bindings.
        if (!"layout/city_select_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CitySelectItemBinding(view);
    }
}
