/*
 * Binds the organization_type layout to an OrganizationTypeEntity. The constructor collects the
 * views, setData stores the entity and marks it changed, and executeBindings later copies the
 * entity's three formatted Spanned values into three unnamed TextViews. A long bitmask, guarded by
 * the object's lock and shared by every method, records what changed: bit 1 for new data and bit 2
 * for a full invalidation. The static inflate and bind methods are the entry points, and bind
 * rejects any view whose tag does not name this layout.
 */
package com.selnomex.jdb.user.databinding;

import android.databinding.ViewDataBinding;
import android.text.Spanned;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnomex.jdb.user.BR;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.bean.OrganizationTypeEntity;
import com.selnomex.jdb.user.widget.AutoSizeGridView;
import com.selnomex.jdb.user.widget.TransitView;

public class OrganizationTypeBinding extends ViewDataBinding {
    private static final IncludedLayoutIndex[][] sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array for views without a binding tag; slots 4 to 7
     * are found this way, while slots 0 to 3 come from tags in the layout.
     */
    private static final SparseIntArray sViewsWithIds;
    public final AutoSizeGridView grid;
    private OrganizationTypeEntity mData;
    private long mDirtyFlags;
    private final RelativeLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;
    private final TextView mboundView3;
    public final TransitView transit;
    public final View videoLine;
    public final TextView videoTitle;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.video_line, 4);
        sViewsWithIds.put(R.id.video_title, 5);
        sViewsWithIds.put(R.id.grid, 6);
        sViewsWithIds.put(R.id.transit, 7);
    }

    public OrganizationTypeBinding(View root) {
        super(root, 0);
        // Starts with every bit set so hasPendingBindings reports true while views are still being
        // mapped; invalidateAll at the end narrows the value to the full-rebind bit.
        this.mDirtyFlags = -1;
        // Fills an array of 8 views: indices 0 to 3 through the binding tags on the views, and 4
        // to 7 through the id table above.
        Object[] bindings = mapBindings(root, 8, sIncludes, sViewsWithIds);
        setRootTag(root);
        this.grid = (AutoSizeGridView) bindings[6];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.transit = (TransitView) bindings[7];
        this.videoLine = (View) bindings[4];
        this.videoTitle = (TextView) bindings[5];
        // Schedules the first pass, which fills the texts from any entity set before it runs and
        // empties them if none was set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so a pending data bit is dropped, but bit 2 alone still
            // passes the mask of 3 in executeBindings, so all three texts are rewritten anyway.
            this.mDirtyFlags = 2;
        }
        super.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    private void log(String s, long l) {
        // Prints the flags in hex; for example, 3 prints as "3" and -1 as "ffffffffffffffff".
        Log.d("BINDER", s + ":" + Long.toHexString(l));
    }

    /**
     * Only the data variable is handled; any other id returns false. A value that is not an
     * OrganizationTypeEntity throws ClassCastException.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BR.data:
                setData((OrganizationTypeEntity) variable);
                return true;
            default:
                return false;
        }
    }

    public void setData(OrganizationTypeEntity Data) {
        // Only the flag update is synchronized, not this write. A null entity is accepted and
        // later blanks all three texts.
        this.mData = Data;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        super.requestRebind();
    }

    public OrganizationTypeEntity getData() {
        return this.mData;
    }

    /**
     * Nothing is observed, because super was given 0 tracked fields, so no field change can ever
     * ask for a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reads and clears the flags under the lock, so a setData that arrives while this
            // method runs sets bit 1 again and causes another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Spanned formatToUseData = null;
        Spanned formatSamplesData = null;
        OrganizationTypeEntity data = this.mData;
        Spanned formatReceivesData = null;
        // Mask 3 matches new data (1) or full invalidation (2). For example, flags of 2 right
        // after construction with no entity leave all three values null.
        if ((dirtyFlags & 3) != 0) {
            if (data != null) {
                formatToUseData = data.getFormatToUse();
            }
            if (data != null) {
                formatSamplesData = data.getFormatSamples();
            }
            if (data != null) {
                formatReceivesData = data.getFormatReceives();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            // A null Spanned shows as empty text, so a missing entity clears old content instead
            // of keeping it.
            this.mboundView1.setText(formatToUseData);
        }
        if ((dirtyFlags & 3) != 0) {
            this.mboundView2.setText(formatSamplesData);
        }
        if ((dirtyFlags & 3) != 0) {
            this.mboundView3.setText(formatReceivesData);
        }
    }

    public static OrganizationTypeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.organization_type, root, attachToRoot));
    }

    public static OrganizationTypeBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root gets no layout parameters until a
        // caller adds it to a container.
        return bind(inflater.inflate(R.layout.organization_type, null, false));
    }

    public static OrganizationTypeBinding bind(View view) {
        // The tag check confirms that the view came from organization_type; any other or missing
        // tag throws, and the message includes the tag it found.
        if ("layout/organization_type_0".equals(view.getTag())) {
            return new OrganizationTypeBinding(view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
