/*
 * Binds an organization list row to one OrganizationItemEntity. Its name, formatPermit, jdNum and
 * viewNum go into four private text views. Ten further views, such as body, picture, labels,
 * buttons and chat, are found by id and exposed as fields that this binding never writes. setData
 * sets bit 1 and invalidateAll sets bit 2. executeBindings takes and clears the bits and, if
 * either was set, reads the four getters once and writes all four texts. Values changed inside the
 * entity show only after setData is called again, since onFieldChange ignores every notice.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnomex.jdb.user.BR;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.bean.OrganizationItemEntity;
import com.selnomex.jdb.user.widget.OrganizationLabels;

public class OrganizationListItemBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayoutIndex[][] includes = null;

    @Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        // Slots 5 to 14 are found through this id map. Slot 0 is the root and slots 1 to 4 are the
        // four bound text views, found by binding tags.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.body, 5);
        viewsWithIds.put(R.id.pic, 6);
        viewsWithIds.put(R.id.text_body, 7);
        viewsWithIds.put(R.id.labels, 8);
        viewsWithIds.put(R.id.tj_icon, 9);
        viewsWithIds.put(R.id.h_line, 10);
        viewsWithIds.put(R.id.btn_content, 11);
        viewsWithIds.put(R.id.dummy1, 12);
        viewsWithIds.put(R.id.dummy2, 13);
        viewsWithIds.put(R.id.chat, 14);
    }

    public final RelativeLayout body;
    public final LinearLayout btnContent;
    public final LinearLayout chat;
    public final LinearLayout dummy1;
    public final LinearLayout dummy2;
    public final View hLine;
    public final OrganizationLabels labels;
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Private with no getters: executeBindings owns their text and rewrites it on every pass that
     * has a flag set.
     */
    private final TextView nameView;
    private final TextView formatPermitView;
    private final TextView jdNumView;
    private final TextView viewNumView;
    public final ImageView pic;
    public final LinearLayout textBody;
    public final ImageView tjIcon;

    @Nullable
    private OrganizationItemEntity mData;

    private long dirtyFlags = -1;

    public OrganizationListItemBinding(@NonNull View root) {
        super(root, 0);

        // 15 slots: the root, four tagged text views and ten id-mapped views.
        final Object[] bindings = ViewDataBinding.mapBindings(root, 15, includes, viewsWithIds);
        this.setRootTag(root);

        //noinspection ConstantConditions
        this.body = (RelativeLayout) bindings[5];

        //noinspection ConstantConditions
        this.btnContent = (LinearLayout) bindings[11];

        //noinspection ConstantConditions
        this.chat = (LinearLayout) bindings[14];

        //noinspection ConstantConditions
        this.dummy1 = (LinearLayout) bindings[12];

        //noinspection ConstantConditions
        this.dummy2 = (LinearLayout) bindings[13];

        //noinspection ConstantConditions
        this.hLine =  (View) bindings[10];

        //noinspection ConstantConditions
        this.labels = (OrganizationLabels) bindings[8];

        //noinspection ConstantConditions
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clearing the root's marker means this view can't be passed to bind a second time.
        this.rootLayout.setTag(null);

        //noinspection ConstantConditions
        this.nameView =  (TextView) bindings[1];
        this.nameView.setTag(null);

        //noinspection ConstantConditions
        this.formatPermitView =  (TextView) bindings[2];
        this.formatPermitView.setTag(null);

        //noinspection ConstantConditions
        this.jdNumView =  (TextView) bindings[3];
        this.jdNumView.setTag(null);

        //noinspection ConstantConditions
        this.viewNumView =  (TextView) bindings[4];
        this.viewNumView.setTag(null);

        //noinspection ConstantConditions
        this.pic = (ImageView) bindings[6];

        //noinspection ConstantConditions
        this.textBody = (LinearLayout) bindings[7];

        //noinspection ConstantConditions
        this.tjIcon = (ImageView) bindings[9];

        // The first pass therefore writes all four texts, empty if setData was never called.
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
            // A data value of another type throws ClassCastException.
            case BR.data:
            {
                // Null is stored as is and empties the four texts on the next pass.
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
     * mData is written outside the lock and only the flag is guarded; executeBindings reads the
     * reference that is current when it runs.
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
        // Taking and zeroing the flags together lets a setData during this pass set a fresh bit
        // and schedule another pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final OrganizationItemEntity data = this.mData;
        String dataJdNum = null;
        String dataFormatPermit = null;
        String dataName = null;
        String dataViewNum = null;

        // Mask 3 covers bit 1 (setData) and bit 2 (full refresh); any other bit pattern writes
        // nothing.
        if ((dirtyFlags & 3) != 0) {


            // Each getter is called once per pass. With null data all four locals stay null and
            // the views show empty text.
            if (data != null) {
                // read data.jdNum
                dataJdNum = data.getJdNum();
                // read data.formatPermit
                dataFormatPermit = data.getFormatPermit();
                // read data.name
                dataName = data.getName();
                // read data.viewNum
                dataViewNum = data.getViewNum();
            }
        }

        // The same mask guards each view, so either all four texts are rewritten or none are;
        // flags 1 give 1 & 3 = 1 and all four are rewritten.
        if ((dirtyFlags & 3) != 0) {
            this.nameView.setText(dataName);
        }
        if ((dirtyFlags & 3) != 0) {
            this.formatPermitView.setText(dataFormatPermit);
        }
        if ((dirtyFlags & 3) != 0) {
            this.jdNumView.setText(dataJdNum);
        }
        if ((dirtyFlags & 3) != 0) {
            this.viewNumView.setText(dataViewNum);
        }
    }

    public static OrganizationListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.organization_list_item, root, attachToRoot));
    }
    public static OrganizationListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.organization_list_item, null, false));
    }
    public static OrganizationListItemBinding bind(@NonNull View view) {
        // Any other or missing tag throws, so a view from another layout can't be bound here.
        if (!"layout/organization_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OrganizationListItemBinding(view);
    }
}
