/*
 * Binds one row that pairs a radio button with a text label to two string variables, name and tag.
 * Each setter stores its value, sets a bit in dirtyFlags under the object lock and asks for a
 * rebind. executeBindings later takes and clears those bits and copies only the affected strings
 * into the views. Bit 1 marks tag, bit 2 marks name and bit 4 marks a full refresh, so the
 * constructor's invalidateAll makes the first pass write both views.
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnomex.jdb.user.BR;
import com.selnomex.jdb.user.R;

public class OrderSubmitCheckerItemBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayoutIndex[][] includes = null;

    @Nullable
    private static final SparseIntArray viewsWithIds = null;

    public final RadioButton checker;
    @NonNull
    private final RelativeLayout rootLayout;
    @Nullable
    private String mTag;

    @Nullable
    private String mName;

    public final TextView tag;

    /**
     * Replaced by 4 in the constructor's invalidateAll; zero means both views already show mName
     * and mTag.
     */
    private long dirtyFlags = -1;

    public OrderSubmitCheckerItemBinding(@NonNull View root) {
        super(root, 0);

        // Three slots, all found by binding tags since no id map is given: 0 is the root, 1 the
        // radio button, 2 the label.
        final Object[] bindings = ViewDataBinding.mapBindings(root, 3, includes, viewsWithIds);
        this.setRootTag(root);

        //noinspection ConstantConditions
        this.checker =  (RadioButton) bindings[1];
        this.checker.setTag(null);

        //noinspection ConstantConditions
        this.rootLayout = (RelativeLayout) bindings[0];
        // With the root's marker tag cleared, this same view no longer passes the check in bind.
        this.rootLayout.setTag(null);

        //noinspection ConstantConditions
        this.tag =  (TextView) bindings[2];
        this.tag.setTag(null);

        this.invalidateAll();

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 4;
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

        // An unknown id returns false, so the caller can tell that this layout took no variable.
        switch (variableId) {
            // A non-String value throws
            // ClassCastException. A null value is stored as is.
            case BR.name:
            {
                this.setName((String) variable);

                break;
            }
            case BR.tag:
            {
                this.setTag((String) variable);

                break;
            }
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Not View.setTag: it only stores the text for the tag TextView, which getTag reads back.
     */
    public void setTag(@Nullable String tag) {
        this.mTag = tag;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        this.requestRebind();
    }

    @Nullable
    public String getTag() {
        return this.mTag;
    }


    public void setName(@Nullable String name) {
        this.mName = name;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        this.requestRebind();
    }

    @Nullable
    public String getName() {
        return this.mName;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final String tag = this.mTag;
        final String name = this.mName;

        // Mask 6 is name (2) or full refresh (4). After only setTag the flags are 1: 1 & 6 is 0,
        // so the radio button keeps its text, while 1 & 5 is 1 and the label is rewritten.
        if ((dirtyFlags & 6) != 0) {
            this.checker.setText(name);
        }

        if ((dirtyFlags & 5) != 0) {
            this.tag.setText(tag);
        }

    }

    public static OrderSubmitCheckerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.order_submit_checker_item, root, attachToRoot));
    }
    public static OrderSubmitCheckerItemBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.order_submit_checker_item, null, false));
    }
    public static OrderSubmitCheckerItemBinding bind(@NonNull View view) {
        // The literal's equals is called, so a null tag also fails here and throws this exception
        // rather than a NullPointerException.
        if (!"layout/order_submit_checker_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OrderSubmitCheckerItemBinding(view);
    }
}
