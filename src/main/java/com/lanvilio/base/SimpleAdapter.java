/*
 * Rows are built through a ViewHolder kept in each row's tag: a new row is inflated once and
 * tagged, and a recycled row reuses its holder, so convert does the per-item work.
 */
package com.lanvilio.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilio.base.view.ViewHolder;

import java.util.List;

/**
 * A list adapter whose rows all come from one layout; convert fills a row from its item.
 */
public abstract class SimpleAdapter<T> extends CommonAdapter<T> {
    private int mLayoutRes;

    public SimpleAdapter(Context context, int layoutRes) {
        super(context);
        mLayoutRes = layoutRes;
    }

    public SimpleAdapter(Context context, int layoutRes, List<T> data) {
        this(context, layoutRes);
        setData(data);
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the list adds the row itself; passing parent still
            // lets the layout's own layout params apply.
            convertView = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row must be one this method inflated, or its tag is not a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        // convert runs for every row shown, recycled ones too, so it must reset each view it
        // changes.
        convert(holder, getItem(position));
        return convertView;
    }
}
