/*
 * Gives call-statistics pages a shared lifecycle. Subclasses supply a layout, initView and
 * updateData. This class inflates the layout and registers with CallManager for statistic updates
 * for as long as the view exists. Each update becomes a fresh list of head rows and item rows,
 * each item holding a name with received and sent values. The list is posted to the main thread
 * and delivered only if the fragment is still added.
 */
package com.lanvilio.callscreen.statistic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilio.callscreen.R;
import com.lanvilio.callscreen.view.TalkingStatisticsListView;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.data.CallStatistic;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the call statistics. While its view exists it takes every statistic that CallManager
 * polls, turns it into head and item rows (audio, video, and shared screen while one is received)
 * and hands them to updateData on the main thread.
 */
public abstract class BaseTalkingStatisticsFragment extends Fragment implements CallManager.CallStatisticUpdateListener {
    /**
     * Bound to the main looper, so posts run on the main thread whatever thread the update came
     * on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    protected abstract int getLayoutResID();

    /**
     * Called before registration, so the views exist before the first update.
     */
    protected abstract void initView(View root);

    protected abstract void println(String msg);

    /**
     * Gets a new list each time, on the main thread and only while the fragment is added.
     */
    public abstract void updateData(List<TalkingStatisticsListView.ITalkingStatisticsData> dataList);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutResID(), container, false);
        initView(root);
        // Registration lasts only while the view exists; onDestroyView unregisters it.
        CallManager.getInstance().registerCallStatisticListener(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        CallManager.getInstance().unregisterCallStatisticListener(this);
        super.onDestroyView();
    }

    @Override
    public void onCallStatisticUpdated(CallStatistic statistic) {
        // A null statistic or a detached fragment produces no rows and no post.
        if (statistic == null || !isAdded()) {
            return;
        }
        final List<TalkingStatisticsListView.ITalkingStatisticsData> rows = new ArrayList<>();
        rows.add(new TalkingStatisticsListView.Head(getString(R.string.tk_stat_audio)));
        // Units are added here. For example, audioBandWidthRecv 64 and audioBandWidthSend 32 give
        // "64 kb/s" and "32 kb/s".
        addItem(rows, R.string.tk_stat_bandwidth, statistic.audioBandWidthRecv + " kb/s", statistic.audioBandWidthSend + " kb/s");
        addItem(rows, R.string.tk_stat_codec, statistic.audioCodecRecv, statistic.audioCodecSend);
        addItem(rows, R.string.tk_stat_sample_rate, statistic.audioSampleRateRecv + " Hz", statistic.audioSampleRateSend + " Hz");
        addItem(rows, R.string.tk_stat_jitter, statistic.audioJitterRecv + " ms", statistic.audioJitterSend + " ms");
        addItem(rows, R.string.tk_stat_lost_percent, statistic.audioLostPercentRecv + "%", statistic.audioLostPercentSend + "%");
        addItem(rows, R.string.tk_stat_total_lost, String.valueOf(statistic.audioTotalLostRecv), String.valueOf(statistic.audioTotalLostSend));
        // The video block depends on the call's state at each update, so it appears or disappears
        // as the call changes.
        if (CallManager.getInstance().isVideo()) {
            rows.add(new TalkingStatisticsListView.Head(getString(R.string.tk_stat_video)));
            addItem(rows, R.string.tk_stat_bandwidth, statistic.videoBandWidthRecv + " kb/s", statistic.videoBandWidthSend + " kb/s");
            addItem(rows, R.string.tk_stat_codec, statistic.videoCodecRecv, statistic.videoCodecSend);
            addItem(rows, R.string.tk_stat_resolution, statistic.videoResolutionRecv, statistic.videoResolutionSend);
            addItem(rows, R.string.tk_stat_frame_rate, statistic.videoFrameRateRecv + " fps", statistic.videoFrameRateSend + " fps");
            addItem(rows, R.string.tk_stat_jitter, statistic.videoJitterRecv + " ms", statistic.videoJitterSend + " ms");
            addItem(rows, R.string.tk_stat_lost_percent, statistic.videoLostPercentRecv + "%", statistic.videoLostPercentSend + "%");
            addItem(rows, R.string.tk_stat_total_lost, String.valueOf(statistic.videoTotalLostRecv), String.valueOf(statistic.videoTotalLostSend));
        }
        if (CallManager.getInstance().hasScreenShare()) {
            rows.add(new TalkingStatisticsListView.Head(getString(R.string.tk_stat_share)));
            // Shared screen rows have only received values; the sent column is an empty string.
            addItem(rows, R.string.tk_stat_bandwidth, statistic.shareBandWidthRecv + " kb/s", "");
            addItem(rows, R.string.tk_stat_codec, statistic.shareCodecRecv, "");
            addItem(rows, R.string.tk_stat_resolution, statistic.shareResolutionRecv, "");
            addItem(rows, R.string.tk_stat_frame_rate, statistic.shareFrameRateRecv + " fps", "");
            addItem(rows, R.string.tk_stat_jitter, statistic.shareJitterRecv + " ms", "");
            addItem(rows, R.string.tk_stat_lost_percent, statistic.shareLostPercentRecv + "%", "");
            addItem(rows, R.string.tk_stat_total_lost, String.valueOf(statistic.shareTotalLostRecv), "");
        }
        // The poll runs on its own thread; the rows reach the lists on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because the fragment may be removed between building the rows and
                // the post running.
                if (isAdded()) {
                    updateData(rows);
                }
            }
        });
    }

    /**
     * name is a string resource id, resolved here into the row's label.
     */
    private void addItem(List<TalkingStatisticsListView.ITalkingStatisticsData> rows, int name, String recv, String send) {
        rows.add(new TalkingStatisticsListView.Item(getString(name), recv, send));
    }

    /**
     * These pages ignore changes in network stability.
     */
    @Override
    public void onNetworkUnstableChange(boolean unstable) {
    }

    /**
     * The call screen activity: overlays register here to get the keys first.
     */
    public interface KeyRegister {
        void registerKeyListener(View.OnKeyListener lsnr);

        void unregisterKeyListener(View.OnKeyListener lsnr);
    }
}
