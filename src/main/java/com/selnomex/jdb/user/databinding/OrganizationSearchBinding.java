/*
 * Holds the views of an organization search screen: a title bar with an EditText and a right-hand
 * button, a RecyclerView list and a TransitView. All of them are found by id and exposed as
 * fields. No variables are bound: setVariable rejects every id, and executeBindings only takes and
 * clears dirtyFlags. The code holding this binding drives every view.
 */
package com.selnomex.jdb.user.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.widget.TransitView;

public class OrganizationSearchBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayoutIndex[][] includes = null;

    @Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        // Slots 1 to 6 come from this map and slot 0 is the root, which gives the count of 7
        // below.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.title_filler, 1);
        viewsWithIds.put(R.id.title_content, 2);
        viewsWithIds.put(R.id.title_right_btn, 3);
        viewsWithIds.put(R.id.title_center_tv, 4);
        viewsWithIds.put(R.id.list, 5);
        viewsWithIds.put(R.id.transit, 6);
    }

    public final RecyclerView list;
    @NonNull
    private final LinearLayout rootLayout;
    public final EditText titleCenterTv;
    public final RelativeLayout titleContent;
    public final View titleFiller;
    public final TextView titleRightBtn;
    public final TransitView transit;

    private long dirtyFlags = -1;

    public OrganizationSearchBinding(@NonNull View root) {
        super(root, 0);

        final Object[] bindings = ViewDataBinding.mapBindings(root, 7, includes, viewsWithIds);
        this.setRootTag(root);

        //noinspection ConstantConditions
        this.list =  (RecyclerView) bindings[5];

        //noinspection ConstantConditions
        this.rootLayout = (LinearLayout) bindings[0];
        // The root is the only view found by a binding tag, so it is the only one cleared.
        this.rootLayout.setTag(null);

        //noinspection ConstantConditions
        this.titleCenterTv =  (EditText) bindings[4];

        //noinspection ConstantConditions
        this.titleContent = (RelativeLayout) bindings[2];

        //noinspection ConstantConditions
        this.titleFiller =  (View) bindings[1];

        //noinspection ConstantConditions
        this.titleRightBtn =  (TextView) bindings[3];

        //noinspection ConstantConditions
        this.transit =  (TransitView) bindings[6];

        this.invalidateAll();

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets bit 1 without requesting a rebind, so hasPendingBindings reports true until
            // something runs executeBindings, which only clears the flag.
            dirtyFlags = 1;
        }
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
        // Always false, because this layout takes no variables; the caller gets no error, only
        // false.
        return false;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Zeroing the flags is the whole pass, since no view here is fed from a variable.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    public static OrganizationSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.organization_search, root, attachToRoot));
    }
    public static OrganizationSearchBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.organization_search, null, false));
    }
    public static OrganizationSearchBinding bind(@NonNull View view) {
        // Only a root that still carries this layout's marker tag passes; any other tag, including
        // null, throws.
        if (!"layout/organization_search_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OrganizationSearchBinding(view);
    }
}
