/*
 * Shows call statistics in landscape as a single list. The base class inflates the layout named by
 * getLayoutResID and passes its root to initView. initView binds the list, sets it up for TYPE_ALL
 * and feeds it the statistic CallManager has cached, so data shows at once. Later data reaches the
 * same view through updateData.
 */
package com.lanvilio.callscreen.statistic;

import android.view.View;

import com.lanvilio.callscreen.R;
import com.lanvilio.callscreen.TalkManager;
import com.lanvilio.callscreen.view.TalkingStatisticsListView;
import com.lanvilio.common.CallManager;

import java.util.List;

/**
 * Landscape layout: one list with the receive and send values side by side.
 */
public class TalkingStatisticsLandscapeFragment extends BaseTalkingStatisticsFragment {
    /**
     * Tag that println puts on every line it sends to the TalkManager log at info level.
     */
    private static final String TAG = "TalkingStatisticsLandscapeFragment";
    /**
     * Bound in initView; updateData relies on it being set first.
     */
    private TalkingStatisticsListView mListView;

    @Override
    protected int getLayoutResID() {
        return R.layout.tk_fragment_statistics_landscape;
    }

    @Override
    protected void initView(View root) {
        mListView = (TalkingStatisticsListView) root.findViewById(R.id.tk_statistics_list);
        // The list is set up for TYPE_ALL before the cached statistic is pushed in on the next
        // line, so the first data lands on a prepared view.
        mListView.init(TalkingStatisticsListView.TYPE_ALL);
        onCallStatisticUpdated(CallManager.getInstance().getCachedCallStatistic());
    }

    @Override
    protected void println(String msg) {
        TalkManager.getInstance().print(TalkManager.LOG_LEVEL_INFO, TAG, msg);
    }

    @Override
    public void updateData(List<TalkingStatisticsListView.ITalkingStatisticsData> dataList) {
        mListView.updateData(dataList);
    }
}
