/*
 * Shows call statistics on a portrait phone as two pages, send and receive, each holding a
 * TalkingStatisticsListView inside a ViewPager with a TabStrip header. onViewCreated finds the
 * pager and tab strip in the stored root view, resets the page views, binds both adapters, and
 * passes the cached statistic to onCallStatisticUpdated. Page views are created lazily by the
 * pager adapter and kept in fields, and updateData forwards each list to whichever of them exist.
 * The tab adapter builds centred text tabs that differ only in colour between the normal and
 * selected states.
 */
package com.lanvilio.callscreen.statistic;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.TabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilio.callscreen.R;
import com.lanvilio.callscreen.TalkManager;
import com.lanvilio.callscreen.view.TalkingStatisticsListView;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.DebugLog;

import java.util.List;

public class TalkingStatisticsPortFragment extends BaseTalkingStatisticsFragment {
    public static final String TAG = "TalkingStatisticsPortFragment";

    /**
     * Page and tab positions: 0 is send, 1 is receive, and 2 is the page count that both adapters
     * return.
     */
    private final static int TAG_SEND = 0;
    private final static int TAG_RECV = 1;
    private final static int TAG_MAX = 2;

    private ViewPager mViewPager;
    private TabStrip mTabStrip;

    private TalkingStatisticsListView mRecDataView;
    private TalkingStatisticsListView mSendDataView;
    /**
     * The activity captured in onCreate, used as the context for the tab TextViews.
     */
    private Context mContext;
    /**
     * The root view handed to initView; onViewCreated looks up the pager and tab strip inside it.
     */
    private View mLayer;

    @Override
    protected void println(String log) {
        TalkManager.getInstance().print(TalkManager.LOG_LEVEL_INFO, TAG, log);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.tk_fragment_statistics_port;
    }

    @Override
    protected void initView(View container) {
        mLayer = container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTabStrip = (TabStrip) mLayer.findViewById(R.id.tabStrip);
        mViewPager = (ViewPager) mLayer.findViewById(R.id.pager);
        // Pages made for an earlier view of this fragment belong to its old pager.
        mRecDataView = null;
        mSendDataView = null;
        // A fresh adapter is set for each new view, and it rebuilds the page views that were just
        // cleared.
        mViewPager.setAdapter(new StaticsticsPageAdapter());
        mTabStrip.setAdapter(new TabAdapter(), mViewPager, true);

        // Fills the pages from cached statistics right away, without waiting for the next live
        // update.
        onCallStatisticUpdated(CallManager.getInstance().getCachedCallStatistic());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The same list goes to both pages. A page the pager has not created yet is skipped and only
     * gets data on a later update.
     */
    @Override
    public void updateData(List<TalkingStatisticsListView.ITalkingStatisticsData> dataList) {
        if (mRecDataView != null) {
            mRecDataView.updateData(dataList);
        }
        if (mSendDataView != null) {
            mSendDataView.updateData(dataList);
        }
    }

    public class StaticsticsPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return TAG_MAX;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, as returned by instantiateItem.
            return view == object;
        }

        /**
         * Each page view is created once for the fragment's view and kept in a field. It is added
         * only when it has no parent, so a page destroyed and re-instantiated reuses the same view
         * and its data. Any position other than TAG_RECV gives the send page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TalkingStatisticsListView view;
            if (position == TAG_RECV) {
                if (mRecDataView == null) {
                    mRecDataView = new TalkingStatisticsListView(getContext());
                    mRecDataView.init(TalkingStatisticsListView.TYPE_RECV);
                }
                // ViewGroup.addView throws if the child already has a parent, so a page still
                // attached is not added again.
                if (mRecDataView.getParent() == null) {
                    container.addView(mRecDataView);
                }
                view = mRecDataView;
            } else {
                if (mSendDataView == null) {
                    mSendDataView = new TalkingStatisticsListView(getContext());
                    mSendDataView.init(TalkingStatisticsListView.TYPE_SEND);
                }
                if (mSendDataView.getParent() == null) {
                    container.addView(mSendDataView);
                }
                view = mSendDataView;
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            DebugLog.i(TAG, "destroyItem " + position);
            // Only detaches the view; the field keeps its reference, so instantiateItem can
            // reattach the same instance later.
            container.removeView((View) object);
        }
    }

    public class TabAdapter implements TabStrip.TabAdapter {
        @Override
        public View getNormalView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                tv = new TextView(mContext);
                // getDimensionPixelOffset yields pixels, so the size is set with COMPLEX_UNIT_PX
                // to avoid scaling it a second time.
                int textSize = getResources().getDimensionPixelOffset(R.dimen.tk_cs_tab_text_size);
                int paddingT = getResources().getDimensionPixelOffset(R.dimen.tk_cs_item_padding_top);
                int paddingB = getResources().getDimensionPixelOffset(R.dimen.tk_cs_item_padding_bottom);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // A freshly created TextView has no layout params yet, so this branch builds
                // centred wrap-content params with the top and bottom margins.
                LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) tv.getLayoutParams();
                if (ps == null) {
                    ps = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    ps.gravity = Gravity.CENTER;
                    ps.topMargin = paddingT;
                    ps.bottomMargin = paddingB;
                }
                tv.setLayoutParams(ps);
                tv.setGravity(Gravity.CENTER);
                // setTextAlignment exists only from API 17 on, which is what SDK_INT > 16 selects.
                if (Build.VERSION.SDK_INT > 16) {
                    tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
            } else {
                // A reused view keeps its size and params; only the colour and text are set again
                // below.
                tv = (TextView) convertView;
            }
            tv.setTextColor(getResources().getColor(R.color.tk_text_dark));
            // Positions other than 0 and 1 keep whatever text the reused view had.
            switch (position) {
                case TAG_SEND:
                    tv.setText(getResources().getText(R.string.tk_cs_tab_send));
                    break;
                case TAG_RECV:
                    tv.setText(getResources().getText(R.string.tk_cs_tab_recv));
                    break;
            }
            return tv;
        }

        @Override
        public View getSelectedView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                tv = new TextView(mContext);
                int textSize = getResources().getDimensionPixelOffset(R.dimen.tk_cs_tab_text_size);
                int paddingT = getResources().getDimensionPixelOffset(R.dimen.tk_cs_item_padding_top);
                int paddingB = getResources().getDimensionPixelOffset(R.dimen.tk_cs_item_padding_bottom);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) tv.getLayoutParams();
                if (ps == null) {
                    ps = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    ps.gravity = Gravity.CENTER;
                    ps.topMargin = paddingT;
                    ps.bottomMargin = paddingB;
                }
                tv.setLayoutParams(ps);
                tv.setGravity(Gravity.CENTER);
                if (Build.VERSION.SDK_INT > 16) {
                    tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
            } else {
                tv = (TextView) convertView;
            }
            // The same as getNormalView except that the selected tab uses the primary blue colour
            // instead of the dark text colour.
            tv.setTextColor(getResources().getColor(R.color.bs_primary_blue));
            switch (position) {
                case TAG_SEND:
                    tv.setText(getResources().getText(R.string.tk_cs_tab_send));
                    break;
                case TAG_RECV:
                    tv.setText(getResources().getText(R.string.tk_cs_tab_recv));
                    break;
            }
            return tv;
        }

        @Override
        public int getCount() {
            return TAG_MAX;
        }
    }
}
