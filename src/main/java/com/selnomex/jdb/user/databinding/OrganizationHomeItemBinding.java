/*
 * Binds an organization row to one OrganizationItemEntity, writing its name and numText into two
 * private text views. The labels widget is found by id and exposed, but this binding never writes
 * to it. setData sets bit 1 and invalidateAll sets bit 2. executeBindings clears both bits and
 * rewrites both texts whenever either bit was set. Changes inside the entity are not tracked, so
 * new values appear only after another setData.
 */
package com.selnomex.jdb.user.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnomex.jdb.user.BR;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.bean.OrganizationItemEntity;
import com.selnomex.jdb.user.widget.OrganizationLabels;

public class OrganizationHomeItemBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayoutIndex[][] includes = null;

    @Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        // The only id-mapped view, at slot 3. Slots 0 to 2 (root, name, number) are found by
        // binding tags.
        viewsWithIds.put(R.id.labels, 3);
    }

    public final OrganizationLabels labels;
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Private with no getter, so their text is reached only through setData and executeBindings.
     */
    private final TextView nameView;
    private final TextView numTextView;

    @Nullable
    private OrganizationItemEntity mData;

    private long dirtyFlags = -1;

    public OrganizationHomeItemBinding(@NonNull View root) {
        super(root, 0);

        // Four slots: 0 root, 1 name text, 2 number text, 3 labels.
        final Object[] bindings = ViewDataBinding.mapBindings(root, 4, includes, viewsWithIds);
        this.setRootTag(root);

        //noinspection ConstantConditions
        this.labels = (OrganizationLabels) bindings[3];

        //noinspection ConstantConditions
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);

        //noinspection ConstantConditions
        this.nameView =  (TextView) bindings[1];
        this.nameView.setTag(null);

        //noinspection ConstantConditions
        this.numTextView =  (TextView) bindings[2];
        this.numTextView.setTag(null);

        // Sets bit 2, so the first pass writes both texts even before any setData.
        this.invalidateAll();

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    private void log(@NonNull String message, long val) {
        Log.d("BINDER", message + ":" + Long.toHexString(val));
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;

        switch (variableId) {
            // A value that is not an OrganizationItemEntity throws ClassCastException; null passes
            // and empties both texts on the next pass.
            case BR.data:
            {
                this.setData((OrganizationItemEntity) variable);

                break;
            }
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Sets bit 1; executeBindings handles it the same as a full refresh, because both bits fall
     * under mask 3.
     */
    public void setData(@Nullable OrganizationItemEntity data) {
        this.mData = data;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        this.requestRebind();
    }

    @Nullable
    public OrganizationItemEntity getData() {
        return this.mData;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Read and clear under one lock, so a setData during the pass leaves a new bit and another
        // rebind request.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final OrganizationItemEntity data = this.mData;
        String dataName = null;
        String dataNumText = null;

        if ((dirtyFlags & 3) != 0) {


            // Null data leaves both locals null, so both views end up empty.
            if (data != null) {
                // read data.name
                dataName = data.getName();
                // read data.numText
                dataNumText = data.getNumText();
            }
        }

        // Flags 1 (setData) or 2 (invalidateAll) give a nonzero result with 3, so both views are
        // rewritten; flags 0 skip them.
        if ((dirtyFlags & 3) != 0) {
            this.nameView.setText(dataName);
        }
        if ((dirtyFlags & 3) != 0) {
            this.numTextView.setText(dataNumText);
        }
    }

    public static OrganizationHomeItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.organization_home_item, root, attachToRoot));
    }
    public static OrganizationHomeItemBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.organization_home_item, null, false));
    }
    public static OrganizationHomeItemBinding bind(@NonNull View view) {
        // A view with any other tag, or one whose marker the constructor already cleared, throws
        // here.
        if (!"layout/organization_home_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OrganizationHomeItemBinding(view);
    }
}
