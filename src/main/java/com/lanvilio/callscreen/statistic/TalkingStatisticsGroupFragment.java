/*
 * Shows live call statistics as an overlay: send and receive bandwidth, protocol, the peer's user
 * agent, a signal icon, and a child fragment picked by screen orientation. show() adds the
 * fragment at most once, guarded by a static flag under the class lock, and onDestroyView clears
 * that flag. initView attaches the inflated view by hand to the activity's content view, registers
 * for statistic and key callbacks, and fills the fields from cached data. Later updates are posted
 * to a Handler and applied only while the fragment is visible. dismiss tears down the child, then
 * this fragment, then notifies the listener; touches and keys are consumed while the overlay is
 * shown.
 */
package com.lanvilio.callscreen.statistic;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.base.TitleBarFragment;
import com.lanvilio.base.util.DisplayUtils;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.callscreen.OverlayerListener;
import com.lanvilio.callscreen.R;
import com.lanvilio.callscreen.TalkManager;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.data.CallStatistic;

import nortaDex.JavaInterface;

public class TalkingStatisticsGroupFragment extends TitleBarFragment implements CallManager.CallStatisticUpdateListener,
        View.OnClickListener, View.OnTouchListener, View.OnKeyListener {
    /**
     * Serves both as the fragment tag that show() looks up and as the log tag.
     */
    private static final String TAG = "TalkingStatisticsGroupFragment";
    private BaseTalkingStatisticsFragment mTalkingStatisticsFragment;

    private ViewGroup mRootView;
    private View mView;

    private OverlayerListener mListener;

    private TextView mRecvBandWidth;
    private TextView mSendBandWidth;
    private ImageView mTalkSignal;
    private TextView mDeviceInfo;
    private TextView mProtocol;
    private View mBottomLayer;
    private Handler mHandler;
    /**
     * Static, so it is shared by every instance: it is set in show() and cleared only in
     * onDestroyView, and any show() call made in between returns at once.
     */
    private static boolean mRuning = false;

    public synchronized static void show(FragmentManager manager, OverlayerListener listener) {
        if (mRuning) {
            return;
        }
        mRuning = true;
        FragmentTransaction transaction = manager.beginTransaction();
        // If a fragment with this tag is already added, only its listener is replaced and onCover
        // is not called again.
        TalkingStatisticsGroupFragment fragment = (TalkingStatisticsGroupFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new TalkingStatisticsGroupFragment();
        }

        fragment.setListener(listener);
        if (!fragment.isAdded()) {
            // The fragment is added without a container id, so its view is not placed by the
            // FragmentManager; initView attaches it to the content view itself.
            transaction.add(fragment, TAG);
            transaction.addToBackStack(null);
            // commitAllowingStateLoss lets the transaction go through even after the activity
            // saved its state, at the risk of losing it on restore.
            transaction.commitAllowingStateLoss();

            if (listener != null) {
                listener.onCover();
            }
        }
    }

    public void setListener(OverlayerListener listener) {
        mListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The view was added to mRootView by hand in initView, so it must be removed by hand here,
        // or it would stay on screen after the fragment is gone.
        if (mRootView != null && mView != null) {
            mRootView.removeView(mView);
            mRootView = null;
            mView = null;
        }
        CallManager.getInstance().unregisterCallStatisticListener(this);
        mRuning = false;
        super.onDestroyView();
    }

    @Override
    protected void println(String log) {
        TalkManager.getInstance().print(TalkManager.LOG_LEVEL_INFO, TAG, log);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.tk_activity_talking_statistics;
    }

    @Override
    protected void initView(View container) {
        container.setOnClickListener(this);
        container.setOnTouchListener(this);

        // Kept so onDestroyView can remove this exact view from mRootView.
        mView = container;
        // 1.init tool-bar
        initToolBar();
        mRecvBandWidth = (TextView) findViewById(R.id.cs_recv);
        mSendBandWidth = (TextView) findViewById(R.id.cs_send);
        mTalkSignal = (ImageView) findViewById(R.id.talking_status);
        mDeviceInfo = (TextView) findViewById(R.id.recv_dev);
        mProtocol = (TextView) findViewById(R.id.recv_protocol);
        mBottomLayer = findViewById(R.id.bottom_layer);
        updateBoottomLayer();
        CallManager.getInstance().registerCallStatisticListener(this);

        // Attaching to android.R.id.content makes the statistics view a child of the activity's
        // content, drawn above what is already there.
        mRootView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        mRootView.addView(mView);

        // Fills the fields and the signal from the cached statistics right away. Updates that
        // arrive before mHandler exists are dropped.
        onDataUpdate(CallManager.getInstance().getCachedCallStatistic());
        refreshSignal();
        mHandler = new Handler();
        ((CallActivity) getActivity()).registerKeyListener(this);
    }

    /**
     * Sizes the bottom spacer: on a portrait phone where DisplayUtils reports a visible navigation
     * bar, its height equals the bar height; in every other case it is 0.
     */
    private void updateBoottomLayer() {
        RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) mBottomLayer.getLayoutParams();

        boolean isPortrait = isPortraitPhone();
        if (isPortrait) {
            ps.height = DisplayUtils.isNeedShowBottom(getActivity()) ? DisplayUtils.getNavigationBarHeight(getActivity(), isPortrait) : 0;
        } else {
            ps.height = 0;
        }
        mBottomLayer.setLayoutParams(ps);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child is inserted only once this fragment's view exists, because it goes into
        // statistics_content_container inside that view.
        initStatisticsContent();
    }

    private void initToolBar() {
        setTitle(R.string.tk_cs_act_title);
        setTitleBarDrawable(1, R.drawable.tk_btn_title_close, 0);
        setTitleBarText(1, "");
        // Clicks on slot 1 and on the container both reach onClick, which dismisses only for the
        // id title_rl_left.
        setTitleBarOnClickListener(1, this);
    }

    /**
     * replace swaps out whatever child is in the container, so calling this again after a rotation
     * leaves exactly one child; mTalkingStatisticsFragment tracks it for dismiss.
     */
    private void initStatisticsContent() {
        FragmentTransaction transaction;
        if (isPortraitPhone()) {
            transaction = getChildFragmentManager().beginTransaction();
            mTalkingStatisticsFragment = new TalkingStatisticsPortFragment();
            transaction.replace(R.id.statistics_content_container, mTalkingStatisticsFragment, TalkingStatisticsPortFragment.TAG);
            transaction.commit();
        } else {
            transaction = getChildFragmentManager().beginTransaction();
            mTalkingStatisticsFragment = new TalkingStatisticsLandscapeFragment();
            transaction.replace(R.id.statistics_content_container, mTalkingStatisticsFragment, "TalkingStatisticsLandscapeFragment");
            transaction.commit();
        }
    }

    /**
     * A null statistic is ignored and leaves the old text in place. For example,
     * totalBandWidthSend of 512 formats tk_cs_send with "512 kb/s". An empty protocol sets the
     * protocol field to "", clearing any earlier value.
     */
    private synchronized void onDataUpdate(CallStatistic statistic) {
        if (statistic == null) {
            return;
        }
        String sendbw = getResources().getString(R.string.tk_cs_send, statistic.totalBandWidthSend + " kb/s");
        String recbw = getResources().getString(R.string.tk_cs_recv, statistic.totalBandWidthRecv + " kb/s");
        String protocol = "";
        if (!TextUtils.isEmpty(statistic.protocol)) {
            protocol = getString(R.string.tk_cs_protocol_value, statistic.protocol);
        }
        final String devinfo = getResources().getString(R.string.tk_cs_device_info, statistic.userAgent);

        if (mSendBandWidth != null) {
            mSendBandWidth.setText(sendbw);
        }
        if (mRecvBandWidth != null) {
            mRecvBandWidth.setText(recbw);
        }
        if (mDeviceInfo != null) {
            mDeviceInfo.setText(devinfo);
        }
        if (mProtocol != null) {
            mProtocol.setText(protocol);
        }
    }

    /**
     * Levels 0 to 4 map to big1 through big5; any other level, such as -1 or 5, keeps the
     * no-signal icon. mTalkSignal is not null-checked, so this must run after initView.
     */
    private void refreshSignal() {
        int icon = R.drawable.tk_status_no_signal;
        int level = CallManager.getInstance().getCachedSignalLevel();
        switch (level) {
            case 0:
                icon = R.drawable.tk_status_big1;
                break;
            case 1:
                icon = R.drawable.tk_status_big2;
                break;
            case 2:
                icon = R.drawable.tk_status_big3;
                break;
            case 3:
                icon = R.drawable.tk_status_big4;
                break;
            case 4:
                icon = R.drawable.tk_status_big5;
                break;
        }
        mTalkSignal.setImageResource(icon);
    }

    /**
     * On rotation, recomputes the spacer height and replaces the child with the fragment for the
     * new orientation.
     */
    @Override
    public void onScreenOrientationChanged(int orientation) {
        updateBoottomLayer();
        initStatisticsContent();
    }

    private void dismiss() {
        ((CallActivity) getActivity()).unregisterKeyListener(this);
        if (mTalkingStatisticsFragment != null) {
            // commitNow removes the child synchronously, so it is gone before this fragment itself
            // is popped and removed.
            getChildFragmentManager().
                    beginTransaction().
                    remove(mTalkingStatisticsFragment).
                    commitNowAllowingStateLoss();
            mTalkingStatisticsFragment = null;
        }
        // Pops the back-stack entry that show() added, then also removes this fragment explicitly
        // in its own transaction.
        getFragmentManager().popBackStack();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
        if (mListener != null) {
            mListener.onRemove();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_rl_left) {
            dismiss();
        }
    }

    @Override
    public void onCallStatisticUpdated(final CallStatistic statistic) {
        if (mHandler != null) {
            // Statistic callbacks are moved onto the Handler's thread. The isVisible check drops
            // updates that land after the fragment is hidden or removed.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        onDataUpdate(statistic);
                        refreshSignal();
                    }
                }
            });
        }
    }

    @Override
    public void onNetworkUnstableChange(boolean unstable) {

    }

    @Override
    public void onFocusChange(View view, boolean hasfocus) {
        // The focus highlight is applied only on TV devices; elsewhere focus changes leave the
        // background as it is.
        if (JavaInterface.isTv()) {
            if (hasfocus) {
                view.setBackgroundResource(R.drawable.tk_bg_focus);
            } else {
                view.setBackground(null);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch, so nothing under the overlay receives it.
        return true;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Dismisses on ACTION_UP only, so one back press, which sends both DOWN and UP, dismisses
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dismiss();
        }
        // every key event is consumed while this fragment is shown
        return true;
    }
}
