/*
 * Binds the user_addr_detail form to an AddrEntity. Its three EditTexts are prefilled with the
 * entity's nickname, phone and address, and the submit view is only exposed for the caller to wire
 * up. setData records the entity and sets bit 1 of a shared dirty mask, invalidateAll sets bit 2,
 * and executeBindings consumes the mask under the object's lock. Instances come from inflate or
 * bind, which check the root view's layout tag first.
 */
package com.selnomex.jdb.user.databinding;

import android.databinding.ViewDataBinding;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnomex.jdb.user.BR;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.bean.AddrEntity;

public class UserAddrDetailBinding extends ViewDataBinding {
    private static final IncludedLayoutIndex[][] sIncludes = null;
    /**
     * Only submit is located by id, in slot 4. The three fields and the root come from binding
     * tags in slots 0 to 3.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final EditText address;
    private AddrEntity mData;
    private long mDirtyFlags;
    private final LinearLayout mboundView0;
    public final EditText nickname;
    public final EditText phone;
    public final TextView submit;

    static {
        sViewsWithIds.put(R.id.submit, 4);
    }

    public UserAddrDetailBinding(View root) {
        super(root, 0);
        // All bits set until invalidateAll replaces them with 2, so a pending binding is reported
        // throughout construction.
        this.mDirtyFlags = -1;
        // Builds a 5-slot array: root in 0, nickname in 1, phone in 2, address in 3, and submit in
        // 4.
        Object[] bindings = mapBindings(root, 5, sIncludes, sViewsWithIds);
        setRootTag(root);
        this.address = (EditText) bindings[3];
        this.address.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nickname = (EditText) bindings[1];
        this.nickname.setTag(null);
        this.phone = (EditText) bindings[2];
        this.phone.setTag(null);
        this.submit = (TextView) bindings[4];
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Sets the full-rebind bit and discards any pending data bit. Both of those satisfy
            // the mask of 3, so the next executeBindings rewrites every field.
            this.mDirtyFlags = 2;
        }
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
        Log.d("BINDER", s + ":" + Long.toHexString(l));
    }

    /**
     * The data variable is the only one handled. A wrong type for it throws ClassCastException.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BR.data:
                setData((AddrEntity) variable);
                return true;
            default:
                return false;
        }
    }

    public void setData(AddrEntity Data) {
        // The field is set outside the lock. Passing null is allowed and empties the three inputs
        // on the next pass.
        this.mData = Data;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        super.requestRebind();
    }

    public AddrEntity getData() {
        return this.mData;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base class was given 0 tracked fields, so no entity field is observed and this never
        // triggers a rebind.
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and zeroing the mask in one locked step means a change made during binding
            // leaves a fresh bit for a later pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String phoneData = null;
        String addressData = null;
        String nickNameData = null;
        AddrEntity data = this.mData;
        // Either bit 1 or bit 2 makes all three getters run; with a null entity they are skipped
        // and the values stay null.
        if ((dirtyFlags & 3) != 0) {
            if (data != null) {
                phoneData = data.getPhone();
            }
            if (data != null) {
                addressData = data.getAddress();
            }
            if (data != null) {
                nickNameData = data.getNickName();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            // setText on an EditText replaces whatever the user has typed, so rebinding after
            // edits discards unsaved input; null gives an empty field.
            this.address.setText(addressData);
        }
        if ((dirtyFlags & 3) != 0) {
            this.nickname.setText(nickNameData);
        }
        if ((dirtyFlags & 3) != 0) {
            this.phone.setText(phoneData);
        }
    }

    public static UserAddrDetailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The inflated root must carry the layout tag expected by bind, or the call throws.
        return bind(inflater.inflate(R.layout.user_addr_detail, root, attachToRoot));
    }

    public static UserAddrDetailBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.user_addr_detail, null, false));
    }

    public static UserAddrDetailBinding bind(View view) {
        // Rejects views from any other layout; the exception message includes the tag that was
        // found.
        if ("layout/user_addr_detail_0".equals(view.getTag())) {
            return new UserAddrDetailBinding(view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
