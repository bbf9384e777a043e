/*
 * Hosts the call screen and shows either an inflated audio panel or a VideoPagerView, depending on
 * the call type, while turning vertical drags into call volume changes. Touches pass through
 * onInterceptTouchEvent. It feeds a VerticalScrollDetector, whose callbacks call adjustVolumn and
 * show a VolumnWindow, and a GestureDetector, whose confirmed single tap calls performClick. Local
 * mute, remote hold, remote mute and volume-mute are kept in fields. updateIcons rebuilds icon
 * visibility from those fields plus CallManager's meeting and session state, then forwards to the
 * video layer. onFinishInflate must run before the public methods, since it resolves mVideoLayer,
 * mCallManager and the audio views they touch.
 */
package com.lanvilio.callscreen.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.view.VerticalScrollDetector;
import com.lanvilio.callscreen.R;
import com.lanvilio.callscreen.TalkingFragment;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.DebugLog;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.utils.ActionLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AudioVideoLayer extends RelativeLayout implements VerticalScrollDetector.VerticalScrollListener {
    public static final String TAG = AudioVideoLayer.class.getSimpleName();
    private VideoPagerView mVideoLayer;
    private ViewGroup mAudioLayerContainer;
    private View mAudioLayer;
    // 0 = audio call, otherwise video
    private int mCallType = TalkingFragment.VIDEO;
    private ValueAnimator mObjectAnimator;
    private View mHoldByHimIcon;
    private View mMuteIcon;
    private View mMuteByHimIcon;
    private View mVolumnMuteIcon;
    private CallManager mCallManager;
    private VerticalScrollDetector mVerticalScrollDetector;
    private GestureDetector mGestureDetector;
    /**
     * When true, vertical drags no longer reach the volume detector, and touches outside
     * registered clickable views are intercepted from the children.
     */
    private boolean mIsLock = false;

    public AudioVideoLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The flag is kept here for touch routing and is also passed on to the video layer.
     */
    public void lockLayer(boolean isLock) {
        mIsLock = isLock;
        mVideoLayer.lockLayer(isLock);
    }

    /**
     * Views whose screen area keeps taps away from the tap detector. They are held weakly; cleared
     * entries are skipped during hit-testing.
     */
    private List<WeakReference<View>> mClickableViewList = new ArrayList<>();

    /**
     * A single tap that is not part of a double tap becomes performClick on this layer.
     */
    private GestureDetector.OnGestureListener mGestureLsnr = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            DebugLog.i(TAG, "onSingleTapConfirmed");
            performClick();
            return false;
        }
    };

    /**
     * Adds delta steps to CallManager's current volume and clamps the result to 0..mMaxVolumn:
     * volume 3 with delta -5 becomes 0, and with a max of 7 a delta of +9 from 3 becomes 7. It
     * then stores the level and refreshes the volume window.
     */
    public void adjustVolumn(int delta) {
        int volumn = mCallManager.getVolumn() + delta;
        if (volumn < 0) {
            volumn = 0;
        }
        if (volumn > mMaxVolumn) {
            volumn = mMaxVolumn;
        }
        setVolumn(volumn);
        showVolumn(volumn);
    }

    /**
     * Pushes the level to CallManager and treats exactly 0 as volume-muted; updateIcons later
     * reads that flag for the volume-mute icon.
     */
    public void setVolumn(int volumn) {
        mCallManager.setVolumn(volumn);
        boolean volumnMute = volumn == 0;
        mVolumnMute = volumnMute;
        mVideoLayer.setVolumnMute(volumnMute);
    }

    /**
     * Closes the volume window after a drag. Nulling mVolumnWindow makes the next showVolumn
     * create a fresh window, and updateIcons brings back the icons hidden while it was up.
     */
    private Runnable mDismissVolumnRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVolumnWindow != null) {
                mVolumnWindow.dismiss();
            }
            mVolumnWindow = null;
            mVideoLayer.setAdjustingVolumn(false);
            updateIcons();
        }
    };

    /**
     * Dismissal happens 700 ms later, and a new drag cancels it through showVolumn's
     * removeCallbacks. The percent uses integer math: volume 1 of max 15 gives 6, which is below
     * 10, so a low-volume toast is shown.
     */
    public void adjustVolumnFinish() {
        postDelayed(mDismissVolumnRunnable, 700);
        int volumnPercent = mCallManager.getVolumn() * 100 / mCallManager.getMaxVolumn();
        if (volumnPercent < 10) {
            ToastUtil.toast(getContext(), R.string.tk_toast_volumn_low);
        }
    }

    /**
     * Only the detectors are created here; view lookups wait for onFinishInflate, when the
     * children exist.
     */
    private void init() {
        mGestureDetector = new GestureDetector(getContext(), mGestureLsnr);
        mVerticalScrollDetector = new VerticalScrollDetector(getContext());
        mVerticalScrollDetector.setListener(this);
    }

    public void setSmallVideoMargin(int l, int t, int r, int b) {
        mVideoLayer.setVideoMarginBottom(l, t, r, b);
    }

    /**
     * Stores local mute for updateIcons, which uses it for the mute icon outside meetings, then
     * forwards it to the video layer.
     */
    public void setMute(boolean mute) {
        mMute = mute;
        updateIcons();
        mVideoLayer.setMute(mute);
    }


    public void setStopMyVideo(boolean stop) {
        mVideoLayer.setStopMyVideo(stop);
    }

    /**
     * Swaps at once which of the audio panel and video pager is visible.
     */
    public void setCallType(int callType) {
        mCallType = callType;
        updateLayoutType();
    }

    /**
     * Null is ignored. Scanning in order, the first entry that is either cleared or has v's id is
     * dropped, then v is appended. Views without an id all share View.NO_ID, so an id-less view
     * replaces an earlier id-less one it reaches first.
     */
    public void addClickableView(View v) {
        if (v == null) {
            return;
        }
        List<WeakReference<View>> removeListView = new ArrayList<>();
        for (WeakReference<View> item : mClickableViewList) {
            View weakView = item.get();
            if (weakView == null) {
                removeListView.add(item);
                break;
            }
            if (v.getId() == weakView.getId()) {
                removeListView.add(item);
                break;
            }
        }
        mClickableViewList.removeAll(removeListView);
        mClickableViewList.add(new WeakReference<View>(v));
    }

    private void updateLayoutType() {
        DebugLog.i(TAG, "updateLayoutType " + mCallType);
        // GONE keeps the hidden layer from taking space; any type other than audio shows the video
        // pager.
        if (mCallType == TalkingFragment.AUDIO) {
            mAudioLayer.setVisibility(View.VISIBLE);
            mVideoLayer.setVisibility(View.GONE);
        } else {
            mAudioLayer.setVisibility(View.GONE);
            mVideoLayer.setVisibility(View.VISIBLE);
        }
        updateIcons();
    }

    /**
     * Starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the first change reporting a
     * real orientation rebuilds the audio panel.
     */
    private int mScreenOrientation;
    /**
     * Pixels of vertical drag per volume step, read in onFinishInflate.
     */
    private int mVolumnAdjustScale;
    /**
     * Non-null from the first showVolumn of a drag until the delayed dismissal runs.
     */
    private VolumnWindow mVolumnWindow;
    private int mMaxVolumn;
    private boolean mVolumnMute;
    private boolean mMute;
    private TextView mCallerTV;
    private TextView mCallNumberTV;


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor preview the wiring is skipped and the fields stay null.
        if (isInEditMode()) {
            return;
        }
        // Order matters here: mVideoLayer is looked up before setVolumn, which forwards to it.
        // mMaxVolumn is read before any drag clamps or divides by it. updateLayoutType runs last
        // because updateIcons needs the audio views and mCallManager.
        mVolumnAdjustScale = getResources().getDimensionPixelSize(R.dimen.tk_volumn_adjust_scale_talking);
        mAudioLayerContainer = (ViewGroup) findViewById(R.id.audioLayerContainer);
        initAudioLayer();
        mVideoLayer = (VideoPagerView) findViewById(R.id.videoPager);
        mCallManager = CallManager.getInstance();
        mMaxVolumn = mCallManager.getMaxVolumn();
        setVolumn(mCallManager.getVolumn());
        DebugLog.i(TAG, "mMaxVolumn " + mMaxVolumn);
        updateLayoutType();
        setFocusable(false);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change rebuilds the panel. The old panel is removed and
        // tk_audio_layer is inflated again for the new configuration. The new text views start
        // without the text earlier given to setCallerInfo.
        if (mScreenOrientation != newConfig.orientation) {
            mScreenOrientation = newConfig.orientation;

            mAudioLayerContainer.removeView(mAudioLayer);

            initAudioLayer();
            updateLayoutType();

            updateIcons();
        }
    }

    /**
     * Views are found from this layer, and findViewById returns the first match in the tree, so
     * the old panel has to be removed before calling this again.
     */
    private void initAudioLayer() {
        LayoutInflater.from(getContext()).inflate(R.layout.tk_audio_layer, mAudioLayerContainer);
        mAudioLayer = findViewById(R.id.audioLayer);
        mCallerTV = (TextView) findViewById(R.id.caller);
        mCallNumberTV = (TextView) findViewById(R.id.call_number);
        mMuteIcon = findViewById(R.id.muteIcon);
        mVolumnMuteIcon = findViewById(R.id.volumnMuteIcon);
    }

    /**
     * Volume drags are fed only when the video layer is not dragging its target, allows volume
     * adjustment and the layer is unlocked. Taps reach the gesture detector only outside the drag
     * target and outside clickable views. The decision falls to the superclass only when unlocked
     * or inside a clickable view, and no vertical drag has started.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        ActionLog.logAction(event, TAG + "onIntercept");
        // Defaulting to true makes a locked layer take touches outside clickable views away from
        // its children.
        boolean intercept = true;
        if (!mVideoLayer.isDragTargetTouchDown() && mVideoLayer.isVolumnAdjustEnabled() && !mIsLock) {
            mVerticalScrollDetector.onTouchEvent(event);
        }
        if (isInOtherClickableViewRect(event) || !mIsLock) {
            if (!mVideoLayer.isInDragTargetRect(event) && !isInOtherClickableViewRect(event)) {
                DebugLog.i(TAG, "isDragTargetTouchDown");
                mGestureDetector.onTouchEvent(event);
            }
            // Once a vertical drag starts, events stay intercepted, so children stop receiving the
            // rest of the gesture.
            if (!mVerticalScrollDetector.isVerticalScrollStarted()) {
                intercept = super.onInterceptTouchEvent(event);
            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ActionLog.logAction(event, TAG + "onTouchEvent");
        if (!mIsLock) {
            mVerticalScrollDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * 当前点击是否在其他View范围内
     *
     * @param ev event
     * @return 是在某个区域内的，所以可点击。否则不可点击
     */
    public boolean isInOtherClickableViewRect(MotionEvent ev) {
        boolean isClickInView = false;
        for (WeakReference<View> item : mClickableViewList) {
            View weakView = item.get();
            if (weakView == null) {
                continue;
            }
            int[] position = new int[2];
            weakView.getLocationOnScreen(position);
            // Bounds are built in screen coordinates from getLocationOnScreen and the measured
            // size, so the hit test below uses getRawX/getRawY, not the layer-local getX/getY that
            // are only logged.
            Rect rect = new Rect(position[0], position[1], position[0] + weakView.getMeasuredWidth(), position[1] + weakView.getMeasuredHeight());
            DebugLog.i(TAG, "isInOtherViewRect: x-" + ev.getX() + ",y-" + ev.getY() + ",rect:(" + position[0] + ","
                    + position[1] + "),(" + (position[0] + weakView.getMeasuredWidth()) + ","
                    + (position[1] + weakView.getMeasuredHeight()) + ")");
            if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                DebugLog.i(TAG, "click isInOtherClickableViewRect");
                isClickInView = true;
                break;
            }
        }
        return isClickInView;
    }

    @Override
    public boolean onVerticalScrollBegin(int startY) {
        DebugLog.i(TAG, "onVerticalScrollBegin " + startY);
        showVolumn(mCallManager.getVolumn());
        return true;
    }

    @Override
    public boolean onVerticalScroll(int diff) {
        DebugLog.i(TAG, "onVerticalScroll " + diff);
        boolean adjustSuccess;
        int volumnDelta = -diff / mVolumnAdjustScale;
        if (volumnDelta == 0) {
            adjustSuccess = false;
        } else {
            adjustVolumn(volumnDelta);
            adjustSuccess = true;
        }
        return adjustSuccess;
    }

    @Override
    public void onVerticalScrollEnd() {
        DebugLog.i(TAG, "onVerticalScrollEnd");
        adjustVolumnFinish();
    }

    /**
     * Cancels a pending dismissal and creates the window once per drag, then sets a percentage:
     * volume 5 of max 15 shows 33. While the window shows, updateIcons hides the volume-mute icon
     * and, in a meeting, the mute icon.
     */
    private synchronized void showVolumn(int volumn) {
        DebugLog.i(TAG, "showVolumn " + volumn);
        removeCallbacks(mDismissVolumnRunnable);
        if (mVolumnWindow == null) {
            mVolumnWindow = new VolumnWindow(getContext());
            mVolumnWindow.show(this);
        }
        mVolumnWindow.setVolumn(volumn * 100 / mMaxVolumn);
        mVideoLayer.setAdjustingVolumn(true);
        updateIcons();
    }

    private boolean mHoldByHim;

    /**
     * Stores the remote hold flag; updateIcons starts or cancels the animator and toggles the hold
     * icon from it.
     */
    public void onHoldByHim(boolean holdByHim) {
        mHoldByHim = holdByHim;
        updateIcons();
        mVideoLayer.onHoldByHim(holdByHim);
    }

    private boolean mMuteByHim;

    /**
     * Stores the remote mute flag; updateIcons shows its icon only for audio calls.
     */
    public void onMuteByHim(boolean muteByHim) {
        mMuteByHim = muteByHim;
        updateIcons();
        mVideoLayer.onMuteByHim(muteByHim);
    }

    /**
     * 指示器
     *
     * @param videPageIndicatorCreator
     */
    public void initVideoPageIndicator(VidePageIndicatorCreator videPageIndicatorCreator) {
        if (videPageIndicatorCreator != null) {
            mVideoLayer.setVidePageIndicatorCreator(videPageIndicatorCreator);
            mVideoLayer.initIndicator();
        }
    }

    /**
     * Visibility is recomputed from the stored flags on every call rather than toggled. In a
     * meeting, the mute icon follows CallManager's server or meeting mute instead of mMute. The
     * caller name gets the encryption drawable on its right when the cached session is encrypted.
     */
    public void updateIcons() {
        boolean showVolumnWindow = (mVolumnWindow != null && mVolumnWindow.isShowing());
        boolean showMute = mMute;
        if (mCallManager.isMeeting()) {
            if ((mCallManager.isMuteByServer() || mCallManager.isMuteInMeeting()) && !showVolumnWindow) {
                showMute = true;
            } else {
                showMute = false;
            }
        }
        mMuteIcon.setVisibility(showMute ? View.VISIBLE : View.GONE);
        mVolumnMuteIcon.setVisibility(mVolumnMute && !showVolumnWindow ? View.VISIBLE : View.GONE);

        CallSession cs = mCallManager.getCacheSession();
        if (cs != null && cs.isEncrypt) {
            mCallerTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tk_encrypt, 0);
        } else {
            mCallerTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The hold and remote-mute icons come from setIcons and are skipped until it has run.
        if (mHoldByHimIcon != null && mMuteByHimIcon != null) {
            if (mHoldByHim) {
                if (mObjectAnimator != null) {
                    mObjectAnimator.start();
                }
                mHoldByHimIcon.setVisibility(View.VISIBLE);
            } else {
                if (mObjectAnimator != null) {
                    mObjectAnimator.cancel();
                }

                mHoldByHimIcon.setVisibility(View.GONE);
            }

            mMuteByHimIcon.setVisibility(mMuteByHim && mCallType == TalkingFragment.AUDIO ? View.VISIBLE : View.GONE);
        }

        mVideoLayer.updateIcons();
    }

    /**
     * Both icons are required, and a null one throws. The animator may be null, in which case
     * updateIcons only toggles visibility.
     */
    public void setIcons(View iconMuteByHim, View iconHoldByHim, ValueAnimator animator) {
        if (iconMuteByHim == null || iconHoldByHim == null) {
            throw new NullPointerException("iconMuteByHim == null || iconHoldByHim == null");
        }
        mObjectAnimator = animator;
        mMuteByHimIcon = iconMuteByHim;
        mHoldByHimIcon = iconHoldByHim;
    }

    /**
     * Null or empty values leave the current text unchanged instead of clearing it.
     */
    public void setCallerInfo(String name, String number) {
        DebugLog.i(TAG, "name:" + (name == null ? "" : name) + ",number:" + (number == null ? "" : number));
        if (!TextUtils.isEmpty(name)) {
            mCallerTV.setText(name);
        }
        if (!TextUtils.isEmpty(number)) {
            mCallNumberTV.setText(number);
        }
    }

    /**
     * 设置视频模式为单远端
     *
     * @param enable true单远端   false双画面
     */
    public void setSingleMeetingMode(boolean enable) {
        DebugLog.e(TAG, "setSingleMeetingMode : " + enable);
        // Single mode moves the remote video out of the small window and then hides the small
        // window. Dual mode puts the local video in the small window and shows it.
        if (enable) {
            if (!isSmallVideoLocal()) {
                mVideoLayer.setSmallVideoLocal(true);
            }
            mVideoLayer.setSmallVideoVisible(false);
        } else {
            if (!isSmallVideoLocal()) {
                DebugLog.e(TAG, "setSmallVideoLocal : true");
                mVideoLayer.setSmallVideoLocal(true);
            }
            mVideoLayer.setSmallVideoVisible(true);
        }
    }

    /**
     * 是否显示小画面
     *
     * @param visible true显示  false隐藏
     */
    public void setSmallVideoMinimize(boolean visible) {
        mVideoLayer.setSmallVideoMinimize(visible);
    }

    public boolean isSmallVideoLocal() {
        return mVideoLayer.isSmallVideoLocal();
    }

    public void setSmallVideoLocal(boolean value) {
        mVideoLayer.setSmallVideoLocal(value);
    }

    public boolean isVolumnMute() {
        return mVolumnMute;
    }

    public void changeRemoteScreen() {
        mVideoLayer.changeScreen();
    }

    public void setOnSmallVideoMinimizeLsnr(OnSmallVideoHiddenListner onSmallVideoMinimizeLsnr) {
        mVideoLayer.setSmallVideoMinizimeLsnr(onSmallVideoMinimizeLsnr);
    }

    /**
     * video模式切换
     */
    public void resetVideoType() {
        mVideoLayer.resetVideoType();
    }


    /**
     * Callbacks to build and refresh the pager's page indicator, told whether a screen-share page
     * exists.
     */
    public interface VidePageIndicatorCreator {
        void onVidePageIndicatorCreate(ViewPager viewPager, boolean hasScreenShare);

        void onVidePageIndicatorUpdate(ViewPager viewPager, int currentPageIndex, boolean hasScreenShare);
    }

    public interface OnSmallVideoHiddenListner {
        void onSmallVideoMinimizeChange(boolean isMinimize);
    }

    public interface SmallVideoCallback {
        void setSmallVideoMinizimeLsnr(OnSmallVideoHiddenListner lsnr);

        void setStopMyVideo(boolean isStop);

        void setVideoMarginBottom(int l, int t, int r, int b);

        void setMute(boolean mute);

        void setVolumnMute(boolean mute);
    }
}
