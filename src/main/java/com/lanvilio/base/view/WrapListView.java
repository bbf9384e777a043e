package com.lanvilio.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The list of a drop down. It is as wide as set with setListWidth, or else as wide as its widest
 * row, and as high as its rows.
 */
public class WrapListView extends ListView {
    private int mListWidth;

    public WrapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListWidth(int width) {
        mListWidth = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mListWidth;
        if (width <= 0) {
            ListAdapter adapter = getAdapter();
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, this);
                row.measure(unspecified, unspecified);
                width = Math.max(width, row.getMeasuredWidth());
            }
            width += getPaddingLeft() + getPaddingRight();
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
