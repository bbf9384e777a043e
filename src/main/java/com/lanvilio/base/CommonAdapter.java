package com.lanvilio.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items. Subclasses build the rows in getView.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    private List<T> mDataList = new ArrayList<T>();

    public CommonAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is kept by reference, not copied, and the rows are redrawn.
     */
    public void setData(List<T> data) {
        mDataList = data;
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
