package com.selnomex.jdb.user.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView / GridView 通用适配器，子类只需实现 ourView
 * The list is kept by reference and may be null (no rows); subclasses may swap mList.
 */
public abstract class BaseNormalAdapter<T> extends BaseAdapter {

    protected List<T> mList;

    public BaseNormalAdapter(Context context, List<T> list) {
        mList = list;
    }

    protected abstract View ourView(int position, T data, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ourView(position, mList.get(position), convertView, parent);
    }
}
