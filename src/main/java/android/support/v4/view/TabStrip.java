package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of tabs over a ViewPager: the adapter gives each tab's view, the selected one from
 * getSelectedView; tapping a tab turns the pager to its page, and turning the pager moves the
 * selection.
 */
public class TabStrip extends LinearLayout {
    private TabAdapter mAdapter;
    private ViewPager mViewPager;
    private boolean mSmoothScroll;

    public TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(TabAdapter adapter, ViewPager viewPager, boolean smoothScroll) {
        mAdapter = adapter;
        mViewPager = viewPager;
        mSmoothScroll = smoothScroll;
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        updateTabs();
    }

    private void updateTabs() {
        removeAllViews();
        int current = mViewPager.getCurrentItem();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View tab = i == current ? mAdapter.getSelectedView(i, null, this) : mAdapter.getNormalView(i, null, this);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position, mSmoothScroll);
                }
            });
            // The tabs share the strip's width evenly.
            LayoutParams lp = tab.getLayoutParams() instanceof LayoutParams
                    ? (LayoutParams) tab.getLayoutParams() : generateDefaultLayoutParams();
            lp.width = 0;
            lp.weight = 1;
            addView(tab, lp);
        }
    }

    public interface TabAdapter {
        View getNormalView(int position, View convertView, ViewGroup parent);

        View getSelectedView(int position, View convertView, ViewGroup parent);

        int getCount();
    }
}
