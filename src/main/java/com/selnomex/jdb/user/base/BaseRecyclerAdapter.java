/*
 * Generic RecyclerView adapter that inflates every data row from one layout through data binding,
 * sets the row object as the layout variable data, then hands the binding to the subclass. An
 * optional header and footer are wrapped in plain frames and counted around the data, so adapter
 * positions are shifted by one while a header is set. The header and footer setters refresh the
 * whole list, while setData leaves the refresh to the caller.
 */
package com.selnomex.jdb.user.base;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnomex.jdb.user.BR;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.util.DimenUtil;

import java.util.List;

/**
 * RecyclerView 通用适配器：数据绑定的条目 + 可选的一个头部、一个尾部
 * The list is kept by reference (null means no rows); callers change it and notify themselves.
 * Data row i sits at adapter row i + 1 when a header is set; the footer is the last row.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.Holder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    private List<T> mList;
    private final int mLayoutId;
    private View mHeaderView;
    private View mFooterView;

    public BaseRecyclerAdapter(List<T> list, int itemLayoutId) {
        mList = list;
        mLayoutId = itemLayoutId;
    }

    /**
     * 条目绑定后调用，position 是数据在列表中的下标
     */
    protected abstract void onEventBind(ViewDataBinding binder, int position, T data);

    public void setData(List<T> list) {
        mList = list;
    }

    public void setHeaderView(View header) {
        mHeaderView = header;
        notifyDataSetChanged();
    }

    public void removeHeaderView() {
        // Refreshes only when a header was actually present.
        if (mHeaderView != null) {
            mHeaderView = null;
            notifyDataSetChanged();
        }
    }

    public void setFooterView(View footer) {
        mFooterView = footer;
        notifyDataSetChanged();
    }

    /**
     * 默认的加载更多尾部
     */
    public void setDefaultFooter(Context context) {
        TextView footer = new TextView(context);
        // 12 dp is converted to pixels for the screen density so the padding looks the same on
        // every screen.
        int padding = DimenUtil.dip2Px(context, 12);
        footer.setPadding(0, padding, 0, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(context.getResources().getColor(R.color.font_gray));
        footer.setText("正在加载...");
        setFooterView(footer);
    }

    @Override
    public int getItemCount() {
        // Example: a header, three items and a footer give 5 rows, with the items at rows 1 to 3.
        return (mHeaderView == null ? 0 : 1) + (mList == null ? 0 : mList.size()) + (mFooterView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The header is tested first, so with a header and a footer but no data, row 0 is the
        // header and row 1 is the footer.
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        if (mFooterView != null && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), mLayoutId, parent, false);
            return new Holder(binding.getRoot(), binding);
        }
        // Header and footer rows get a plain frame that receives the current view on bind, so a
        // replaced header never comes back through a recycled holder.
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(frame, null);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Only header and footer holders are created without a binding, so a null binding
        // identifies them. The view type then tells which of the two views belongs in the frame.
        if (holder.binding == null) {
            View view = holder.getItemViewType() == TYPE_HEADER ? mHeaderView : mFooterView;
            FrameLayout frame = (FrameLayout) holder.itemView;
            // A view can have only one parent, so it is first detached from any earlier frame.
            // removeAllViews drops a replaced header or footer still held by this frame.
            if (view.getParent() != frame) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                frame.removeAllViews();
                frame.addView(view);
            }
            return;
        }
        // Example: with a header set, adapter row 3 is list index 2. onEventBind receives this
        // list index, not the adapter position.
        int index = position - (mHeaderView == null ? 0 : 1);
        T item = mList.get(index);
        holder.binding.setVariable(BR.data, item);
        // Applies the variable immediately, so the row shows this item before the subclass works
        // on the binding.
        holder.binding.executePendingBindings();
        onEventBind(holder.binding, index, item);
    }

    protected static class Holder extends RecyclerView.ViewHolder {
        final ViewDataBinding binding;

        Holder(View itemView, ViewDataBinding binding) {
            super(itemView);
            this.binding = binding;
        }
    }
}
