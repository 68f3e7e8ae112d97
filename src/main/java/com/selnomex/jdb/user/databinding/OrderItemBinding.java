/*
 * Binds one order row. It finds the views of the order_item layout and fills nine text views from
 * an OrderItemEntity, including the order number, date, status, company, phone, address, zip code
 * and amount. setData stores the entity, sets dirty bit 0x1 and asks for a rebind, and
 * invalidateAll sets bit 0x2 and does the same. executeBindings then takes and clears the bits
 * under the object's lock, reads each field from the entity once and writes it to its view. The
 * label views, the image, the button and the containers are only exposed as fields and are never
 * written here.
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

import com.selnomex.jdb.user.BR;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.bean.OrderItemEntity;

public class OrderItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayoutIndex[][] sIncludes = null;
    /**
     * These nine view ids go to slots 10 to 18. Slots 0 to 9 are the root and the nine text views
     * that receive data, which mapBindings finds by their tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.code_tag, 10);
        sViewsWithIds.put(R.id.line, 11);
        sViewsWithIds.put(R.id.content, 12);
        sViewsWithIds.put(R.id.left_content, 13);
        sViewsWithIds.put(R.id.pic, 14);
        sViewsWithIds.put(R.id.price_tag, 15);
        sViewsWithIds.put(R.id.btn, 16);
        sViewsWithIds.put(R.id.phone_tag, 17);
        sViewsWithIds.put(R.id.zip_tag, 18);
    }

    public final TextView addr;

    public final TextView btn;

    public final TextView code;

    public final TextView codeTag;

    public final TextView company;

    public final RelativeLayout content;

    public final TextView date;

    public final LinearLayout leftContent;

    public final View line;

    public final TextView name;

    public final TextView phone;

    public final TextView phoneTag;

    public final ImageView pic;

    public final TextView price;

    public final TextView priceTag;

    public final TextView status;

    public final TextView zip;

    public final TextView zipTag;

    /**
     * Bit 0x1 means the data was replaced and bit 0x2 means a full refresh. The initial -1 is
     * overwritten with 0x2 by invalidateAll at the end of the constructor.
     */
    private long mDirtyFlags = -1;

    private final RelativeLayout mboundView0;
    private OrderItemEntity mData;

    public OrderItemBinding(View root) {
        // 0 observed fields, consistent with onFieldChange returning false.
        super(root, 0);
        final Object[] bindings = mapBindings(root, 19, sIncludes, sViewsWithIds);
        this.setRootTag(root);
        this.addr = (TextView) bindings[9];
        // Tags are cleared only on the root and on the views that take bound data.
        this.addr.setTag(null);
        this.btn = (TextView) bindings[16];
        this.code = (TextView) bindings[1];
        this.code.setTag(null);
        this.codeTag = (TextView) bindings[10];
        this.company = (TextView) bindings[6];
        this.company.setTag(null);
        this.content = (RelativeLayout) bindings[12];
        this.date = (TextView) bindings[2];
        this.date.setTag(null);
        this.leftContent = (LinearLayout) bindings[13];
        this.line = (View) bindings[11];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.name = (TextView) bindings[4];
        this.name.setTag(null);
        this.phone = (TextView) bindings[7];
        this.phone.setTag(null);
        this.phoneTag = (TextView) bindings[17];
        this.pic = (ImageView) bindings[14];
        this.price = (TextView) bindings[5];
        this.price.setTag(null);
        this.priceTag = (TextView) bindings[15];
        this.status = (TextView) bindings[3];
        this.status.setTag(null);
        this.zip = (TextView) bindings[8];
        this.zip.setTag(null);
        this.zipTag = (TextView) bindings[18];
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting rather than ORing 0x2 drops any pending 0x1, which changes nothing, because
            // either bit triggers the same rewrite of all nine views.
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
    /**
     * Only the data variable is accepted. The cast throws ClassCastException if the value
     * is not an OrderItemEntity.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            case BR.data :
                setData((OrderItemEntity) variable);
                return true;
        }
        return false;
    }

    public void setData(OrderItemEntity Data) {
        // A null entity is accepted, and the next pass then blanks all nine text views.
        this.mData = Data;
        synchronized(this) {
            // OR keeps a pending 0x2, so one pass serves both kinds of change.
            mDirtyFlags |= 0x1;
        }
        super.requestRebind();
    }
    public OrderItemEntity getData() {
        return mData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The entity's fields are not observed, so editing an OrderItemEntity in place does not
        // update the row until setData or invalidateAll is called again.
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and zeroed together, so a setData that lands during the pass sets a
        // fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataPayMoney = null;
        java.lang.String dataAppraisalType = null;
        java.lang.String dataCompanyPhone = null;
        java.lang.String dataAddress = null;
        java.lang.String dataCreateDate = null;
        java.lang.String dataZipCode = null;
        java.lang.String dataOrderNo = null;
        com.selnomex.jdb.user.bean.OrderItemEntity Data = mData;
        java.lang.String dataFormatOrderType = null;
        java.lang.String dataCompanyName = null;

        // Example: a fresh binding with setData called once has 0x2 | 0x1 = 0x3, and 0x3 & 0x3 is
        // non-zero, so all nine getters run once here.
        if ((dirtyFlags & 0x3L) != 0) {



                // If no entity is set, every local stays null and each text view below is given
                // null text.
                if (Data != null) {
                    // read data.payMoney
                    dataPayMoney = Data.getPayMoney();
                    // read data.appraisalType
                    dataAppraisalType = Data.getAppraisalType();
                    // read data.companyPhone
                    dataCompanyPhone = Data.getCompanyPhone();
                    // read data.address
                    dataAddress = Data.getAddress();
                    // read data.createDate
                    dataCreateDate = Data.getCreateDate();
                    // read data.zipCode
                    dataZipCode = Data.getZipCode();
                    // read data.orderNo
                    dataOrderNo = Data.getOrderNo();
                    // read data.formatOrderType
                    dataFormatOrderType = Data.getFormatOrderType();
                    // read data.companyName
                    dataCompanyName = Data.getCompanyName();
                }
        }
        // Every setter is guarded by the same mask, so with either bit set all nine views are
        // written, and with neither set none are.
        if ((dirtyFlags & 0x3L) != 0) {

            this.addr.setText(dataAddress);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.code.setText(dataOrderNo);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.company.setText(dataCompanyName);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.date.setText(dataCreateDate);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // This view, named name, shows the appraisal type.
            this.name.setText(dataAppraisalType);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.phone.setText(dataCompanyPhone);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.price.setText(dataPayMoney);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The status view shows the formatted order type.
            this.status.setText(dataFormatOrderType);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.zip.setText(dataZipCode);
        }
    }
    public static OrderItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.order_item, root, attachToRoot));
    }
    public static OrderItemBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.order_item, null, false));
    }
    public static OrderItemBinding bind(View view) {
        // The root tag identifies the order_item layout, so any other view throws here, before the
        // constructor casts the bindings.
        if (!"layout/order_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OrderItemBinding(view);
    }
}
