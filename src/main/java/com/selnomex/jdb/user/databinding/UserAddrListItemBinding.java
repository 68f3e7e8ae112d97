/*
 * Binds one user_addr_list_item row to an AddrEntity. The row's name, tel and addr TextViews show
 * the entity's formatted nickname, phone and address, while arrow and defaultAddr are only located
 * and exposed to the caller. setData and invalidateAll set bits in a shared dirty mask under the
 * object's lock, and executeBindings clears the mask and writes the texts when bit 1 or 2 is
 * present. inflate and bind create instances after checking the root's layout tag.
 */
package com.selnomex.jdb.user.databinding;

import android.databinding.ViewDataBinding;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnomex.jdb.user.BR;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.bean.AddrEntity;

public class UserAddrListItemBinding extends ViewDataBinding {
    private static final IncludedLayoutIndex[][] sIncludes = null;
    /**
     * Arrow and defaultAddr are found by id into slots 4 and 5; the other four views are located
     * through binding tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final RelativeLayout addShow;
    public final TextView addr;
    public final ImageView arrow;
    public final TextView defaultAddr;
    private AddrEntity mData;
    private long mDirtyFlags;
    public final TextView name;
    public final TextView tel;

    static {
        sViewsWithIds.put(R.id.arrow, 4);
        sViewsWithIds.put(R.id.default_addr, 5);
    }

    public UserAddrListItemBinding(View root) {
        super(root, 0);
        // Every bit is set during view mapping so the binding counts as pending, and then
        // invalidateAll narrows the value to 2.
        this.mDirtyFlags = -1;
        // Fills 6 slots: the addShow root in 0, name in 1, tel in 2, addr in 3, arrow in 4, and
        // defaultAddr in 5.
        Object[] bindings = mapBindings(root, 6, sIncludes, sViewsWithIds);
        setRootTag(root);
        // The row's root is itself a public field, so callers can attach click handling to the
        // whole item.
        this.addShow = (RelativeLayout) bindings[0];
        this.addShow.setTag(null);
        this.addr = (TextView) bindings[3];
        this.addr.setTag(null);
        this.arrow = (ImageView) bindings[4];
        this.defaultAddr = (TextView) bindings[5];
        this.name = (TextView) bindings[1];
        this.name.setTag(null);
        this.tel = (TextView) bindings[2];
        this.tel.setTag(null);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the mask with the full-rebind bit; any earlier data bit is not needed
            // because bit 2 alone passes the mask of 3.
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
        // Formats the mask in hex, for example 2 as "2" and -1 as sixteen f's.
        Log.d("BINDER", s + ":" + Long.toHexString(l));
    }

    /**
     * Only the data variable is handled; other ids return false. A value that is not an AddrEntity
     * throws ClassCastException.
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
        // Only the flag change is locked. When a recycled row is given null, all three texts are
        // cleared on the next pass.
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
        // With 0 tracked fields passed to super, changes inside the entity are not watched; a
        // caller must call setData again to refresh the row.
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Clearing inside the lock ensures that a setData arriving mid-pass leaves bit 1 set
            // for the following pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String phoneData = null;
        String addressData = null;
        AddrEntity data = this.mData;
        String formatNicknameData = null;
        // Bit 1 (new entity) or bit 2 (full invalidation) runs the getters; for example, a mask of
        // 3 after construction plus setData still reads each value once.
        if ((dirtyFlags & 3) != 0) {
            if (data != null) {
                phoneData = data.getPhone();
            }
            if (data != null) {
                addressData = data.getAddress();
            }
            if (data != null) {
                formatNicknameData = data.getFormatNickname();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            this.addr.setText(addressData);
        }
        if ((dirtyFlags & 3) != 0) {
            // Name shows the formatted nickname, not the raw one; a null value gives empty text.
            this.name.setText(formatNicknameData);
        }
        if ((dirtyFlags & 3) != 0) {
            this.tel.setText(phoneData);
        }
    }

    public static UserAddrListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.user_addr_list_item, root, attachToRoot));
    }

    public static UserAddrListItemBinding inflate(LayoutInflater inflater) {
        // Without a parent the root gets no layout parameters; list adapters usually call the
        // three-argument form instead.
        return bind(inflater.inflate(R.layout.user_addr_list_item, null, false));
    }

    public static UserAddrListItemBinding bind(View view) {
        // Only views tagged for this layout are accepted; anything else throws a RuntimeException
        // that reports the tag it found.
        if ("layout/user_addr_list_item_0".equals(view.getTag())) {
            return new UserAddrListItemBinding(view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
