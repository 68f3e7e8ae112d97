/*
 * Binds an organization detail page to one OrganizationDetailEntity, but fills only three text
 * views from it: name, jdNum and viewNum. The other 18 views are found by id and exposed as fields
 * for other code to drive; this binding never writes to them. setData stores the entity, sets bit
 * 1 and requests a rebind, and invalidateAll sets bit 2. executeBindings takes and clears the
 * flags and, if either bit is set, reads the three getters once and writes them out. Changes made
 * inside the entity after setData are not seen, because onFieldChange ignores every notice; call
 * setData again to refresh.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnomex.jdb.user.BR;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.bean.OrganizationDetailEntity;
import com.selnomex.jdb.user.widget.OrganizationLabels;
import com.selnomex.jdb.user.widget.TransitView;

public class OrganizationDetailBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayoutIndex[][] includes = null;

    /**
     * Maps layout ids to slots in the bindings array. Slots 4 to 21 are filled by id; slots 0 to
     * 3, the root and the three bound text views, are found by binding tags.
     */
    @Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.detail_title_content, 4);
        viewsWithIds.put(R.id.back, 5);
        viewsWithIds.put(R.id.introduce, 6);
        viewsWithIds.put(R.id.header_content, 7);
        viewsWithIds.put(R.id.header, 8);
        viewsWithIds.put(R.id.nums, 9);
        viewsWithIds.put(R.id.module_info_content, 10);
        viewsWithIds.put(R.id.module1_more, 11);
        viewsWithIds.put(R.id.module1_content, 12);
        viewsWithIds.put(R.id.module_info_line, 13);
        viewsWithIds.put(R.id.module_honor_content, 14);
        viewsWithIds.put(R.id.module2_more, 15);
        viewsWithIds.put(R.id.module2_content, 16);
        viewsWithIds.put(R.id.module_honor_line, 17);
        viewsWithIds.put(R.id.module_loc_content, 18);
        viewsWithIds.put(R.id.module3_title, 19);
        viewsWithIds.put(R.id.module3_content, 20);
        viewsWithIds.put(R.id.transit, 21);
    }

    public final TextView back;
    public final RelativeLayout detailTitleContent;
    public final ImageView header;
    public final FrameLayout headerContent;
    public final TextView introduce;
    @NonNull
    private final RelativeLayout rootLayout;
    public final LinearLayout module1Content;
    public final TextView module1More;
    public final LinearLayout module2Content;
    public final TextView module2More;
    public final OrganizationLabels module3Content;
    public final TextView module3Title;
    public final RelativeLayout moduleHonorContent;
    public final View moduleHonorLine;
    public final RelativeLayout moduleInfoContent;
    public final View moduleInfoLine;
    public final RelativeLayout moduleLocContent;
    public final TextView name;
    public final TextView numJd;
    public final TextView numView;
    public final LinearLayout nums;
    public final TransitView transit;

    @Nullable
    private OrganizationDetailEntity mData;

    private long dirtyFlags = -1;

    public OrganizationDetailBinding(@NonNull View root) {
        super(root, 0);

        // 22 slots, one per view held here; a slot added to viewsWithIds beyond 21 also needs this
        // count raised.
        final Object[] bindings = ViewDataBinding.mapBindings(root, 22, includes, viewsWithIds);
        this.setRootTag(root);

        //noinspection ConstantConditions
        this.back =  (TextView) bindings[5];

        //noinspection ConstantConditions
        this.detailTitleContent = (RelativeLayout) bindings[4];

        //noinspection ConstantConditions
        this.header =  (ImageView) bindings[8];

        //noinspection ConstantConditions
        this.headerContent = (FrameLayout) bindings[7];

        //noinspection ConstantConditions
        this.introduce =  (TextView) bindings[6];

        //noinspection ConstantConditions
        this.rootLayout = (RelativeLayout) bindings[0];
        // Only slots found by binding tags are cleared: the root here and the three text views
        // below.
        this.rootLayout.setTag(null);

        //noinspection ConstantConditions
        this.module1Content = (LinearLayout) bindings[12];

        //noinspection ConstantConditions
        this.module1More =  (TextView) bindings[11];

        //noinspection ConstantConditions
        this.module2Content = (LinearLayout) bindings[16];

        //noinspection ConstantConditions
        this.module2More =  (TextView) bindings[15];

        //noinspection ConstantConditions
        this.module3Content = (OrganizationLabels) bindings[20];

        //noinspection ConstantConditions
        this.module3Title =  (TextView) bindings[19];

        //noinspection ConstantConditions
        this.moduleHonorContent = (RelativeLayout) bindings[14];

        //noinspection ConstantConditions
        this.moduleHonorLine =  (View) bindings[17];

        //noinspection ConstantConditions
        this.moduleInfoContent = (RelativeLayout) bindings[10];

        //noinspection ConstantConditions
        this.moduleInfoLine =  (View) bindings[13];

        //noinspection ConstantConditions
        this.moduleLocContent = (RelativeLayout) bindings[18];

        //noinspection ConstantConditions
        this.name =  (TextView) bindings[1];
        this.name.setTag(null);

        //noinspection ConstantConditions
        this.numJd =  (TextView) bindings[2];
        this.numJd.setTag(null);

        //noinspection ConstantConditions
        this.numView =  (TextView) bindings[3];
        this.numView.setTag(null);

        //noinspection ConstantConditions
        this.nums = (LinearLayout) bindings[9];

        //noinspection ConstantConditions
        this.transit =  (TransitView) bindings[21];

        // Makes the first executeBindings write all three texts even if setData is never called;
        // with mData still null they end up empty.
        this.invalidateAll();

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 means full refresh and replaces any pending bit 1, which loses nothing because
            // executeBindings treats both bits the same through mask 3.
            dirtyFlags = 2;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, and again after each
            // setData.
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
                this.setData((OrganizationDetailEntity) variable);

                break;
            }
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Null is accepted and empties the three texts on the next pass. mData is written outside the
     * lock, so executeBindings uses whatever reference is current when it runs.
     */
    public void setData(@Nullable OrganizationDetailEntity data) {
        this.mData = data;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        this.requestRebind();
    }

    @Nullable
    public OrganizationDetailEntity getData() {
        return this.mData;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Flags are read and zeroed in one locked step, so a setData landing during the pass sets
        // a fresh bit and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final OrganizationDetailEntity data = this.mData;
        String dataJdNum = null;
        String dataName = null;
        String dataViewNum = null;

        if ((dirtyFlags & 3) != 0) {


            // With null data the three locals stay null, and TextView shows null text as empty.
            if (data != null) {
                // read data.jdNum
                dataJdNum = data.getJdNum();
                // read data.name
                dataName = data.getName();
                // read data.viewNum
                dataViewNum = data.getViewNum();
            }
        }

        // Each view test repeats mask 3, set by bit 1 from setData or bit 2 from invalidateAll.
        // Flags 1 give 1 & 3 = 1 and all three texts are rewritten; flags 0 write nothing.
        if ((dirtyFlags & 3) != 0) {
            this.name.setText(dataName);
        }
        if ((dirtyFlags & 3) != 0) {
            this.numJd.setText(dataJdNum);
        }
        if ((dirtyFlags & 3) != 0) {
            this.numView.setText(dataViewNum);
        }
    }

    public static OrganizationDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.organization_detail, root, attachToRoot));
    }
    public static OrganizationDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.organization_detail, null, false));
    }
    public static OrganizationDetailBinding bind(@NonNull View view) {
        // Any other or missing tag throws, so no binding is built for a view of another layout.
        if (!"layout/organization_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OrganizationDetailBinding(view);
    }
}
