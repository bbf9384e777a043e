/*
 * Shows a two-party video call as a zoomable video that fills the view plus a small draggable
 * picture-in-picture window. The small window can swap which party it shows, shrink to a
 * button-sized tile, or be laid out off-screen. init builds the view tree once. updateStyleDimens
 * turns resource dimensions and the CallManager video ratios into pixel sizes, and
 * resetSmallVideoContainerSize applies them to the small container. Shared flags
 * (mSmallVideoLocal, mIsSmallVideoMinimize, mStopVideo, mMute, mVolumnMute, mAdjustingVolumn)
 * become icon and placeholder visibility in updateIcons, which almost every setter calls.
 * CallManager listeners are registered on attach and removed on detach, and their callbacks are
 * posted to this view's queue before they touch views.
 */
package com.lanvilio.callscreen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvilio.base.util.DisplayUtils;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.view.DragLayout;
import com.lanvilio.callscreen.R;
import com.lanvilio.callscreen.TalkManager;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.DebugLog;

import java.lang.reflect.Field;

/**
 * One instance serves as click and long-click listener for the small window, zoom listener for the
 * big container, small-video callback for the audio/video layer and camera-state listener for
 * CallManager.
 */
@SuppressLint("NewApi")
public class DoubleVideoView extends DragLayout implements View.OnClickListener, AudioVideoLayer.SmallVideoCallback,
                ZoomLayout.ZoomListener, CallManager.CameraStateListener, View.OnLongClickListener {
    /**
     * Kept false, so both stop-video icons in updateIcons stay GONE whatever mStopVideo holds.
     */
    private static final boolean IS_SHOW_VIDEO_MUTE_ICON = false;
    private static final String TAG = DoubleVideoView.class.getSimpleName();
    /**
     * Small-window size used when it shows the remote party; filled by updateStyleDimens from the
     * remote ratio.
     */
    private int mSmallRemoteVideoWidth;
    private int mSmallRemoteVideoHeight;
    /**
     * Zoomable container that holds whichever video is currently shown large.
     */
    private ZoomLayout mBigVideoContainer;
    /**
     * Always the local camera view; mSmallVideoLocal decides whether it sits in the small
     * container or the zoom container.
     */
    private LocalVideoView mSmallVideo;
    /**
     * Always a remote view, even while onClickSmallVideo has placed it in the small container;
     * each swap replaces it with a new instance.
     */
    private RemoteVideoView mBigVideo;
    private NoVideoView mBigNoVideoView;
    private ImageView mBigStopVideoIcon;
    private ImageView mBigMuteIcon;
    private ImageView mSmallMuteIcon;
    private ImageView mBigVolumnMuteIcon;
    private ImageView mSmallVolumnMuteIcon;

    private LinearLayout mBigIconContainer;
    private NoVideoView mSmallNoVideoView;
    private ImageView mSmallStopVideoIcon;
    private LinearLayout mSmallIconContainer;
    private ImageView mMinimizeBtn;
    /**
     * Holds, bottom to top, the small video, its placeholder, the border, the icon column and the
     * minimize button; swaps insert the video at index 0 to keep this order.
     */
    private ScalableLayout mSmallVideoContainer;
    private BoarderView mSmallBoarderView;
    private boolean mMute;
    private int mSmallVideoMarginBottom;
    private int mSmallVideoMarginRight;
    private boolean mStopVideo;
    private boolean mAdjustingVolumn;
    /**
     * When true, the small container is sized to the big minimize icon and the small icons and
     * placeholder are hidden.
     */
    private boolean mIsSmallVideoMinimize = false;
    private int mMinimizeBigIconWidth;
    private int mMinimizeBigIconHeight;
    private int mMinimizeSmallIconWidth;
    private int mMinimizeSmallIconHeight;
    private int mScreenOrientation;
    /**
     * Big icon column margins; in landscape the right margin also includes the navigation bar
     * height.
     */
    private int mBigIconContainerMarginTop;
    private int mBigIconContainerMarginRight;
    private int mBigIconMarginTop;
    // 小视频窗体是否可见，默认可见
    private boolean mIsSmallVideoVisible = true;
    /**
     * Told the new state after every change made by updateSmalVideoSize.
     */
    private AudioVideoLayer.OnSmallVideoHiddenListner mOnSmallVideoHiddenListner = null;
    /**
     * Local small-window size, oriented to the screen by updateStyleDimens.
     */
    private int mSmallLocalVideoWidth;
    private int mSmallLocalVideoHeight;
    /**
     * Registered in onAttachedToWindow with this view's handler and removed in
     * onDetachedFromWindow.
     */
    private CallManager.CallListener mCallLsnr = new CallManager.CallAdapter() {
        @Override
        public void onVideoSizeChanged(int videoType, double ratio) {
            // Only remote size changes trigger a recompute; the post runs the resize on this
            // view's message queue.
            if (videoType == CallManager.TYPE_REMOTE) {
                DebugLog.i(TAG, "onVideoSizeChanged " + ratio + " type:" + videoType + "," + "ratio:" + ratio);
                DoubleVideoView.this.post(new Runnable() {

                    @Override
                    public void run() {
                        updateStyleDimens();
                        resetSmallVideoContainerSize();
                    }
                });
            }
        };
    };
    private boolean mVolumnMute;
    private int mFinalSmallVideoSize;
    private int mSmallVideoIconMargin;
    /**
     * True while the local video occupies the small window; init sets it, and onClickSmallVideo
     * flips it.
     */
    private boolean mSmallVideoLocal;
    /**
     * Last camera availability, refreshed from CallManager in updateIcons or from the camera
     * callback.
     */
    private boolean mCameraAvailable;

    /**
     * Skips init in the layout editor preview, so every child view stays null there.
     */
    public DoubleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            init();
        }
    }

    /**
     * Builds children in z order, so later views draw above earlier ones: zoom container, big
     * placeholder, big icons, then the small container with its own children.
     */
    private void init() {
        Resources r = getResources();
        Configuration c = r.getConfiguration();
        mScreenOrientation = c.orientation;
        DebugLog.i(TAG, "init mScreenOrientation : " + isPortrait());

        // Must run before the views are built, since the small container and minimize button take
        // their sizes from the fields it fills.
        updateStyleDimens();

        mBigVideoContainer = new ZoomLayout(getContext(), null);
        mBigVideoContainer.setAlwaysCanScrollHorizontally(1);
        mBigVideoContainer.setZoomListener(this);
        ViewGroup.LayoutParams bigVideoLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added first, so the placeholder, icons and small window all draw over the big video.
        addView(mBigVideoContainer, bigVideoLP);

        mBigVideo = new RemoteVideoView(getContext(), null);
        mBigVideo.setVideoType(CallManager.TYPE_REMOTE);
        RelativeLayout.LayoutParams bigVideoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mBigVideoContainer.addZoomView(mBigVideo, bigVideoParams);

        mBigNoVideoView = new NoVideoView(getContext());
        mBigNoVideoView.setVisibility(GONE);
        ViewGroup.LayoutParams NoVideoViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Covers the big video while it is hidden; updateIcons controls its visibility.
        addView(mBigNoVideoView, NoVideoViewParams);

        mBigIconContainer = new LinearLayout(getContext());
        mBigIconContainer.setOrientation(LinearLayout.VERTICAL);
        mBigIconContainer.setGravity(Gravity.CENTER);
        addView(mBigIconContainer);

        mBigStopVideoIcon = new ImageView(getContext());
        mBigStopVideoIcon.setImageResource(R.drawable.tk_stop_video_big);
        mBigStopVideoIcon.setVisibility(View.GONE);
        mBigIconContainer.addView(mBigStopVideoIcon);
        mBigMuteIcon = new ImageView(getContext());
        mBigMuteIcon.setImageResource(R.drawable.tk_mute_big);
        mBigMuteIcon.setVisibility(View.GONE);
        mBigIconContainer.addView(mBigMuteIcon);
        mBigVolumnMuteIcon = new ImageView(getContext());
        mBigVolumnMuteIcon.setImageResource(R.drawable.tk_silence_big);
        mBigVolumnMuteIcon.setVisibility(View.GONE);
        mBigIconContainer.addView(mBigVolumnMuteIcon);
        // Runs only after the three icons are in the LinearLayout, because updateBigIconLP casts
        // the params the LinearLayout gave them.
        updateAllBigIconLP();

        mSmallVideoContainer = new ScalableLayout(getContext(), null);
        mSmallVideoContainer.setOnClickListener(this);
        mSmallVideoContainer.setOnLongClickListener(this);
        // Starts as MATCH_PARENT, but width and height are replaced with the local small size and
        // the window is anchored bottom-right with the resource margins.
        ViewGroup.LayoutParams smallVideoLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ((LayoutParams) smallVideoLP).width = mSmallLocalVideoWidth;
        ((LayoutParams) smallVideoLP).height = mSmallLocalVideoHeight;
        ((LayoutParams) smallVideoLP).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((LayoutParams) smallVideoLP).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((LayoutParams) smallVideoLP).bottomMargin = mSmallVideoMarginBottom;
        ((LayoutParams) smallVideoLP).rightMargin = mSmallVideoMarginRight;
        addView(mSmallVideoContainer, smallVideoLP);
        mSmallVideo = new LocalVideoView(getContext(), null);
        // Marks the local surface as a media overlay so it draws above the remote surface
        // underneath.
        mSmallVideo.getSurface().setZOrderMediaOverlay(true);
        ViewGroup.LayoutParams smallvideoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mSmallVideoContainer.addView(mSmallVideo, smallvideoParams);
        mSmallNoVideoView = new NoVideoView(getContext());
        mSmallNoVideoView.setVisibility(GONE);
        ViewGroup.LayoutParams smallNoVideoViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mSmallVideoContainer.addView(mSmallNoVideoView, smallNoVideoViewParams);
        mSmallBoarderView = new BoarderView(getContext());
        ViewGroup.LayoutParams boarderParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mSmallVideoContainer.addView(mSmallBoarderView, boarderParams);

        mSmallIconContainer = new LinearLayout(getContext());
        mSmallIconContainer.setOrientation(LinearLayout.VERTICAL);
        mSmallIconContainer.setGravity(Gravity.CENTER);
        mSmallVideoContainer.addView(mSmallIconContainer);

        mSmallMuteIcon = new ImageView(getContext());
        mSmallMuteIcon.setImageResource(R.drawable.tk_mute_small);
        mSmallMuteIcon.setVisibility(View.GONE);
        mSmallIconContainer.addView(mSmallMuteIcon);

        mSmallVolumnMuteIcon = new ImageView(getContext());
        mSmallVolumnMuteIcon.setImageResource(R.drawable.tk_silence_small);
        mSmallVolumnMuteIcon.setVisibility(View.GONE);
        mSmallIconContainer.addView(mSmallVolumnMuteIcon);

        mSmallStopVideoIcon = new ImageView(getContext());
        mSmallStopVideoIcon.setImageResource(R.drawable.tk_stop_video_on_picture);
        mSmallStopVideoIcon.setVisibility(View.GONE);
        mSmallIconContainer.addView(mSmallStopVideoIcon);

        mMinimizeBtn = new MinimizeBtn(getContext());
        // The minimize button is hidden from API 26 on and shown below it.
        if (Build.VERSION.SDK_INT >= 26) {
            mMinimizeBtn.setVisibility(GONE);
        } else {
            mMinimizeBtn.setVisibility(View.VISIBLE);
        }
        // The button starts with the close background and small-icon size, matching the
        // non-minimized state.
        mMinimizeBtn.setBackgroundResource(R.drawable.tk_local_minisize_close);
        ViewGroup.LayoutParams minimizeBtnLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ((LayoutParams) minimizeBtnLP).width = mMinimizeSmallIconWidth;
        ((LayoutParams) minimizeBtnLP).height = mMinimizeSmallIconHeight;
        mSmallVideoContainer.addView(mMinimizeBtn, minimizeBtnLP);

        // Only installs the click listener; mIsSmallVideoMinimize stays false, so the small window
        // starts at full size.
        onMinimizeClick();

        updateAllSmallIconLP();

        // Set last; at this point the local view already sits in the small container.
        mSmallVideoLocal = true;
    }

    /**
     * Pins the small icon column to the top-right of the small window and gives each icon equal
     * left and right margins.
     */
    private void updateAllSmallIconLP() {
        RelativeLayout.LayoutParams smallIconLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        smallIconLp.addRule(ALIGN_PARENT_RIGHT);
        smallIconLp.addRule(ALIGN_PARENT_TOP);

        mSmallIconContainer.setLayoutParams(smallIconLp);

        updateSmallIconLP(mSmallMuteIcon);
        updateSmallIconLP(mSmallStopVideoIcon);
        updateSmallIconLP(mSmallVolumnMuteIcon);
    }

    /**
     * Precondition: the icon has already been added to a LinearLayout, otherwise getLayoutParams
     * gives no LinearLayout params to cast.
     */
    private void updateSmallIconLP(ImageView icon) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) icon.getLayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.rightMargin = mSmallVideoIconMargin;
        lp.leftMargin = mSmallVideoIconMargin;
        icon.setLayoutParams(lp);
    }

    /**
     * Anchors the big icon column to the top of the parent with the orientation-dependent
     * container margins, then spaces each icon by mBigIconMarginTop.
     */
    private void updateAllBigIconLP() {
        RelativeLayout.LayoutParams bigIconLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bigIconLp.addRule(CENTER_HORIZONTAL);
        bigIconLp.addRule(ALIGN_PARENT_TOP);
        bigIconLp.addRule(ALIGN_PARENT_RIGHT);

        bigIconLp.topMargin = mBigIconContainerMarginTop;
        bigIconLp.rightMargin = mBigIconContainerMarginRight;

        mBigIconContainer.setLayoutParams(bigIconLp);

        updateBigIconLP(mBigMuteIcon);
        updateBigIconLP(mBigStopVideoIcon);
        updateBigIconLP(mBigVolumnMuteIcon);
    }

    private void updateBigIconLP(ImageView icon) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) icon.getLayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.topMargin = mBigIconMarginTop;
        icon.setLayoutParams(lp);
    }

    /**
     * Re-reads all dimensions and sizes both small-window variants from the current orientation
     * and the CallManager ratios. It must run before resetSmallVideoContainerSize whenever
     * orientation or a ratio changes.
     */
    private void updateStyleDimens() {
        mFinalSmallVideoSize = getResources().getDimensionPixelSize(R.dimen.tk_small_video_width);
        mSmallVideoMarginRight = getResources().getDimensionPixelSize(R.dimen.tk_small_video_margin_right);
        mSmallVideoMarginBottom = getResources().getDimensionPixelSize(R.dimen.tk_small_video_margin_bottom);
        mBigIconMarginTop = getResources().getDimensionPixelSize(R.dimen.tk_big_icon_margin_top);
        mSmallVideoIconMargin = getResources().getDimensionPixelSize(R.dimen.tk_small_video_icon_margin);
        mMinimizeBigIconWidth = getResources().getDimensionPixelSize(R.dimen.tk_minizine_big_icon_width);
        mMinimizeBigIconHeight = getResources().getDimensionPixelSize(R.dimen.tk_minizine_big_icon_height);
        mMinimizeSmallIconWidth = getResources().getDimensionPixelSize(R.dimen.tk_minizine_small_icon_width);
        mMinimizeSmallIconHeight = getResources().getDimensionPixelSize(R.dimen.tk_minizine_small_icon_height);
        float videoRatio = CallManager.getInstance().getVideoRatio(CallManager.TYPE_LOCAL);
        float remoteRatio = CallManager.getInstance().getVideoRatio(CallManager.TYPE_REMOTE);
        if (isPortrait()) {
            // Example: a local ratio of 1.333 becomes 0.75 in portrait, so a base width of 100
            // gives a height of round(100 / 0.75) = 133.
            videoRatio = 1 / videoRatio;

            mBigIconContainerMarginTop = getResources().getDimensionPixelSize(R.dimen.tk_big_container_margin_top);
            mBigIconContainerMarginRight = getResources().getDimensionPixelSize(R.dimen.tk_big_container_margin_right);

            mSmallLocalVideoWidth = getResources().getDimensionPixelSize(R.dimen.tk_small_video_width);
            mSmallLocalVideoHeight = Math.round(mSmallLocalVideoWidth * 1.0f / videoRatio);
        } else {
            mBigIconContainerMarginTop = getResources().getDimensionPixelSize(R.dimen.tk_big_container_margin_top);
            mBigIconContainerMarginRight = getResources().getDimensionPixelSize(R.dimen.tk_big_container_margin_right);
            mBigIconContainerMarginRight += DisplayUtils.getNavigationBarHeight(getContext(), false);

            mSmallLocalVideoHeight = getResources().getDimensionPixelSize(R.dimen.tk_small_video_width);
            // Landscape example: base height 100 and ratio 1.333 give a width of round(100 *
            // 1.333) = 133.
            mSmallLocalVideoWidth = Math.round(mSmallLocalVideoHeight * 1.0f * videoRatio);
        }
        // A wide remote ratio fixes the height at the base size; otherwise the width is fixed.
        // Example: remote ratio 0.5 is inverted to 2, so width 100 gives height 200; a ratio of
        // exactly 1 gives 100 by 100.
        if (remoteRatio > 1) {
            mSmallRemoteVideoHeight = getResources().getDimensionPixelSize(R.dimen.tk_small_video_width);
            mSmallRemoteVideoWidth = Math.round(mSmallRemoteVideoHeight * 1.0f * remoteRatio);
        } else {
            remoteRatio = 1 / remoteRatio;
            mSmallRemoteVideoWidth = getResources().getDimensionPixelSize(R.dimen.tk_small_video_width);
            mSmallRemoteVideoHeight = Math.round(mSmallRemoteVideoWidth * 1.0f * remoteRatio);
        }
        DebugLog.e(TAG, "updateStyleDimens PORTRAIT :" + (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) + " ," + "mSmallLocalVideoWidth : " + mSmallLocalVideoWidth + "," + "mSmallLocalVideoHeight : " + mSmallLocalVideoHeight);
        DebugLog.e(TAG, "updateStyleDimens remoteRatio :" + remoteRatio + " ," + "mSmallRemoteVideoWidth :" + mSmallRemoteVideoWidth + ",mSmallRemoteVideoHeight:" + mSmallRemoteVideoHeight);
    }

    /**
     * Shrinks the small window to the minimize-icon tile; revertSmallWindow and
     * toggleSizeSmallWindow set or flip the same flag and apply it the same way.
     */
    public void minimizeSmallWindow() {
        mIsSmallVideoMinimize = true;
        updateSmalVideoSize();
    }

    public void revertSmallWindow() {
        mIsSmallVideoMinimize = false;
        updateSmalVideoSize();
    }

    public void toggleSizeSmallWindow() {
        mIsSmallVideoMinimize = !mIsSmallVideoMinimize;
        updateSmalVideoSize();
    }

    /**
     * Installs the button listener; each click toggles between minimized and full size.
     */
    private void onMinimizeClick() {
        mMinimizeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.i(TAG, "onMinimizeClick");
                toggleSizeSmallWindow();
            }
        });
    }

    /**
     * Applies mIsSmallVideoMinimize. updateIcons runs first so icons match the new flag, then the
     * right video is told its state, and the button and container are resized.
     */
    private void updateSmalVideoSize() {
        updateIcons();
        if (mIsSmallVideoMinimize) {
            // Posts TalkManager event 10 when minimizing and 13 when restoring.
            TalkManager.getInstance().postTalkEvent(10, null);
            // setMinimize goes to whichever view is in the small window: the local view if
            // mSmallVideoLocal, else the remote one.
            if (mSmallVideoLocal) {
                mSmallVideo.setMinimize(true);
            } else {
                mBigVideo.setMinimize(true);
            }
            mMinimizeBtn.setBackgroundResource(R.drawable.tk_local_minisize_open);

            // The button and the container both take the big minimize size, so the minimized
            // window is just the button tile.
            LayoutParams btnLP = (LayoutParams) mMinimizeBtn.getLayoutParams();
            btnLP.width = mMinimizeBigIconWidth;
            btnLP.height = mMinimizeBigIconHeight;
            mMinimizeBtn.setLayoutParams(btnLP);

            LayoutParams smallVideoContainerLP = (LayoutParams) mSmallVideoContainer.getLayoutParams();
            smallVideoContainerLP.width = mMinimizeBigIconWidth;
            smallVideoContainerLP.height = mMinimizeBigIconHeight;
            // The bottom and right anchors are added again so the tile stays in the bottom-right
            // corner.
            smallVideoContainerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            smallVideoContainerLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mSmallVideoContainer.setLayoutParams(smallVideoContainerLP);
        } else {
            TalkManager.getInstance().postTalkEvent(13, null);
            if (mSmallVideoLocal) {
                mSmallVideo.setMinimize(false);
            } else {
                mBigVideo.setMinimize(false);
                // When the remote view sits in the small window, its type and overlay flag are set
                // again so it keeps drawing above the large video.
                mBigVideo.setVideoType(CallManager.TYPE_REMOTE);
                mBigVideo.getSurface().setZOrderMediaOverlay(true);
            }
            mMinimizeBtn.setBackgroundResource(R.drawable.tk_local_minisize_close);

            LayoutParams btnLP = (LayoutParams) mMinimizeBtn.getLayoutParams();
            btnLP.width = mMinimizeSmallIconWidth;
            btnLP.height = mMinimizeSmallIconHeight;
            mMinimizeBtn.setLayoutParams(btnLP);

            // Restores the container to the size for the current orientation and party.
            resetSmallVideoContainerSize();
        }
        mSmallVideo.requestLayout();
        mBigVideo.requestLayout();
        // Called on both the minimize and the restore path.
        if (null != mOnSmallVideoHiddenListner) {
            mOnSmallVideoHiddenListner.onSmallVideoMinimizeChange(mIsSmallVideoMinimize);
        }
    }

    /**
     * When focus returns, sizes are recomputed and, unless minimized, margins are clamped so the
     * small window fits. Example: width 100, right margin 50, view width 120 gives right margin
     * 20.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            updateStyleDimens();
            if (!mIsSmallVideoMinimize) {
                DebugLog.i(TAG, "SmallVideoContainer setLayout");
                resetSmallVideoContainerSize();
                LayoutParams params = (LayoutParams) mSmallVideoContainer.getLayoutParams();
                if (params.width + params.rightMargin > getWidth()) {
                    params.rightMargin = getWidth() - params.width;
                }
                if (params.height + params.bottomMargin > getHeight()) {
                    params.bottomMargin = getHeight() - params.height;
                }
                mSmallVideoContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * Acts only when the orientation really changes. It recomputes sizes, clamps margins as
     * onWindowFocusChanged does, then rebuilds both icon layouts because the big icon margins
     * depend on orientation.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mScreenOrientation != newConfig.orientation) {
            mScreenOrientation = newConfig.orientation;

            updateStyleDimens();
            resetSmallVideoContainerSize();
            LayoutParams params = (LayoutParams) mSmallVideoContainer.getLayoutParams();
            if (params.width + params.rightMargin > getWidth()) {
                params.rightMargin = getWidth() - params.width;
            }
            if (params.height + params.bottomMargin > getHeight()) {
                params.bottomMargin = getHeight() - params.height;
            }
            mSmallVideoContainer.setLayoutParams(params);
            updateAllBigIconLP();
            updateAllSmallIconLP();
        }
    }

    /**
     * Listeners are registered here, not in init, so callbacks stop once the view is detached;
     * getHandler is only available while attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CallManager.getInstance().registerCameraStateListener(this);
        CallManager.getInstance().registerCallListener(mCallLsnr, getHandler());
        // Refreshes the icons from the current CallManager state on every attach.
        updateIcons();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CallManager.getInstance().unregisterCameraStateListener(this);
        CallManager.getInstance().unregisterCallListener(mCallLsnr);
    }

    /**
     * Returning true marks the long press as handled, so a long press on the small window does not
     * also fire onClick.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == mSmallVideoContainer) {
            onClickSmallVideo();
        }
    }

    /**
     * Swaps which party is shown large. The flag is flipped first, then the views are moved, and a
     * new remote view is created each time. The view placed in the small window gets the
     * media-overlay z order so it draws above the large surface.
     */
    private void onClickSmallVideo() {
        DebugLog.i(TAG, "onClickSmallVideo " + mSmallVideoLocal);
        // Posts TalkManager event 19 for each swap.
        TalkManager.getInstance().postTalkEvent(19, null);
        mSmallVideoLocal = !mSmallVideoLocal;
        mSmallVideo.setVisibility(VISIBLE);
        // Calls scale(0f) on the big container before the swap, as resetBigVideoScale does.
        mBigVideoContainer.scale(0f);
        if (mSmallVideoLocal) {
            mSmallVideoContainer.removeView(mBigVideo);
            mBigVideoContainer.removeView(mSmallVideo);
            mBigVideo = new RemoteVideoView(getContext(), null);
                mBigVideo.setVideoType(CallManager.TYPE_REMOTE);
            ViewGroup.LayoutParams bigVideoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mSmallVideo.getSurface().setZOrderMediaOverlay(true);
            mBigVideo.getSurface().setZOrderMediaOverlay(false);
            // Index 0 keeps the placeholder, border, icons and minimize button above the video.
            mSmallVideoContainer.addView(mSmallVideo, 0, bigVideoParams);
            mBigVideoContainer.addZoomView(mBigVideo);
        } else {
            mSmallVideoContainer.removeView(mSmallVideo);
            mBigVideoContainer.removeView(mBigVideo);
            mBigVideo = new RemoteVideoView(getContext(), null);
                mBigVideo.setVideoType(CallManager.TYPE_REMOTE);
            ViewGroup.LayoutParams bigVideoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mSmallVideo.getSurface().setZOrderMediaOverlay(false);
            mBigVideo.getSurface().setZOrderMediaOverlay(true);
            mSmallVideoContainer.addView(mBigVideo, 0, bigVideoParams);
            mBigVideoContainer.addZoomView(mSmallVideo);
        }

        // The small window now shows the other party, so sizes and icons are recomputed for the
        // new mSmallVideoLocal.
        updateStyleDimens();
        resetSmallVideoContainerSize();
        updateIcons();
    }

    public void resetBigVideoScale() {
        if (null != mBigVideoContainer) {
            mBigVideoContainer.scale(0f);
        }
    }

    private boolean isPortrait() {
        return mScreenOrientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * A minimized window uses the big minimize icon size. Otherwise the local size is oriented to
     * the screen: portrait 100x133 gives width 100 and height 133, and landscape gives 133 by 100.
     * The remote size is used as computed.
     */
    private void resetSmallVideoContainerSize() {
        int width = 0;
        int height = 0;
        if (mIsSmallVideoMinimize) {
            width = mMinimizeBigIconWidth;
            height = mMinimizeBigIconHeight;
        } else {
            if (mSmallVideoLocal) {
                if (isPortrait()) {
                    width = Math.min(mSmallLocalVideoHeight, mSmallLocalVideoWidth);
                    height = Math.max(mSmallLocalVideoHeight, mSmallLocalVideoWidth);
                } else {
                    width = Math.max(mSmallLocalVideoHeight, mSmallLocalVideoWidth);
                    height = Math.min(mSmallLocalVideoHeight, mSmallLocalVideoWidth);
                }
            } else {
                width = mSmallRemoteVideoWidth;
                height = mSmallRemoteVideoHeight;
            }
        }

        // The container is null when init was skipped in edit mode; then only the local size
        // values are computed.
        if (null != mSmallVideoContainer) {
            LayoutParams params = (LayoutParams) mSmallVideoContainer.getLayoutParams();
            params.width = width;
            params.height = height;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mSmallVideoContainer.setLayoutParams(params);
        }
    }

    @Override
    public void setMute(boolean mute) {
        mMute = mute;
        updateIcons();
    }

    @Override
    public void setVolumnMute(boolean volumnMute) {
        mVolumnMute = volumnMute;
        updateIcons();
    }

    /**
     * Alternates between 0 and -1 on each setVideoMarginBottom call.
     */
    private int lastChange = 0;

    @Override
    public void setVideoMarginBottom(int videoMarginLeft, int videoMarginTop, int videoMarginRight, int videoMarginBottom) {
        LayoutParams params = (LayoutParams) mSmallVideoContainer.getLayoutParams();

        params.bottomMargin = videoMarginBottom;
        params.topMargin = videoMarginTop;
        params.rightMargin = videoMarginRight;
        if (lastChange == 0) {
            lastChange = -1;
        } else {
            lastChange = 0;
        }
        params.leftMargin = videoMarginLeft + lastChange;// 左边距交替偏移一个像素，强制重新布局

        mSmallVideoContainer.setLayoutParams(params);
        // Called after the margins are set so the local view can update its window.
        mSmallVideo.updateWindow();
    }

    @Override
    public void setSmallVideoMinizimeLsnr(AudioVideoLayer.OnSmallVideoHiddenListner smallVideoHiddenListner) {
        mOnSmallVideoHiddenListner = smallVideoHiddenListner;
    }

    @Override
    public void setStopMyVideo(boolean stopVideo) {
        mStopVideo = stopVideo;
        updateIcons();
    }

    /**
     * Volume adjustment is allowed only when the big video is not zoomed past scale 1 and a single
     * finger is touching.
     */
    public boolean isVolumnAdjustEnabled() {
        return mBigVideoContainer.getScale() <= 1 && mBigVideoContainer.isSingleFinger();
    }

    /**
     * 调节音量 ， 隐藏和显示恢复静音图标
     */
    public void setAdjustingVolumn(boolean adjustingVolumn) {
        // Icons are refreshed only on a real change, so repeated calls with the same value do
        // nothing.
        if (mAdjustingVolumn != adjustingVolumn) {
            mAdjustingVolumn = adjustingVolumn;
            updateIcons();
        }
    }

    /**
     * Re-applies the view's current video type.
     */
    public void resetBigVideoType() {
        if (mBigVideo != null) {
            mBigVideo.setVideoType(mBigVideo.getVideoType());
        }
    }

    public void resetLocalVideo() {
        if (mSmallVideo != null) {
            mSmallVideo.resetVideoType();
        }
    }

    public boolean isSingleFinger() {
        return mBigVideoContainer.isSingleFinger();
    }

    @Override
    public void onZoomMax() {
        ToastUtil.toast(getContext(), R.string.tk_zoom_max);
    }

    @Override
    public void onZoomMin() {
        ToastUtil.toast(getContext(), R.string.tk_zoom_min);
    }

    /**
     * The argument is ignored; updateIcons reads the hold state from CallManager itself.
     */
    public void onHoldByHim(boolean hold) {
        updateIcons();
    }

    /**
     * The argument is ignored; updateIcons reads isMuteByHim from CallManager.
     */
    public void onMuteByHim(boolean mute) {
        updateIcons();
    }

    /**
     * Turns the shared flags plus CallManager state into visibility. The local mute icon goes with
     * whichever window shows the local video, and the other party's mute icon with the window
     * showing the remote video.
     */
    public void updateIcons() {
        mCameraAvailable = CallManager.getInstance().isCameraAvailable();
        boolean muteByHim = CallManager.getInstance().isMuteByHim();
        DebugLog.i(TAG, "updateIcons mCameraAvailable " + mCameraAvailable + " stopVideo " + mStopVideo);
        boolean showMute = false;
        // In a meeting the mute icon follows server or meeting mute and is hidden while volume is
        // being adjusted; in a plain call it follows mMute.
        if (CallManager.getInstance().isMeeting()) {
            showMute = CallManager.getInstance().isMuteByServer() || CallManager.getInstance().isMuteInMeeting();
            // 调节音量的ui优先级高
            if (mAdjustingVolumn) {
                showMute = false;
            }
        } else {
            showMute = mMute;
        }
        if (mSmallVideoLocal) {
            // Local video is small: the big window always shows the remote video and only the
            // other party's mute icon.
            mBigMuteIcon.setVisibility(muteByHim && !mAdjustingVolumn ? View.VISIBLE : View.GONE);
            mBigStopVideoIcon.setVisibility(View.GONE);
            mBigNoVideoView.setVisibility(View.GONE);
            mBigVideoContainer.setVisibility(View.VISIBLE);// 永远都显示
            mBigVolumnMuteIcon.setVisibility(View.GONE);
            // 小屏显示
            mSmallMuteIcon.setVisibility(showMute && !mIsSmallVideoMinimize ? View.VISIBLE : View.GONE);
            mSmallStopVideoIcon.setVisibility(mStopVideo && IS_SHOW_VIDEO_MUTE_ICON ? View.VISIBLE : View.GONE);
            // The local placeholder appears when video is stopped or the camera is unavailable,
            // but not while minimized.
            mSmallNoVideoView.setVisibility((mStopVideo || !mCameraAvailable) && !mIsSmallVideoMinimize ? View.VISIBLE : View.GONE);
            if (Build.VERSION.SDK_INT >= 26) {
                // 关闭自己视频时缩小本地视频而不是隐藏，其余时刻恢复满屏
                if (mStopVideo && !mIsSmallVideoMinimize) {
                    LayoutParams params = (LayoutParams) mSmallVideo.getLayoutParams();
                    params.width = 2;
                    params.height = 2;
                    mSmallVideo.setLayoutParams(params);
                } else {
                    LayoutParams params = (LayoutParams) mSmallVideo.getLayoutParams();
                    params.width = LayoutParams.MATCH_PARENT;
                    params.height = LayoutParams.MATCH_PARENT;
                    mSmallVideo.setLayoutParams(params);
                    resetSmallVideoContainerSize();
                }

            } else {
                // Below API 26 the local view turns INVISIBLE when video is stopped, unless the
                // window is minimized.
                mSmallVideo.setVisibility(!mStopVideo || mIsSmallVideoMinimize ? View.VISIBLE : View.INVISIBLE);// 不显示的同时隐藏掉小屏
            }

            mSmallVolumnMuteIcon.setVisibility(mVolumnMute && !mIsSmallVideoMinimize ? View.VISIBLE : View.GONE);

        } else {
            // Remote video is small and local video is large, so the local mute, volume-mute and
            // placeholder indicators move to the big window.
            mSmallMuteIcon.setVisibility(muteByHim && !mIsSmallVideoMinimize ? View.VISIBLE : View.GONE);
            mSmallStopVideoIcon.setVisibility(View.GONE);
            mSmallNoVideoView.setVisibility(View.GONE);
            mSmallVideo.setVisibility(!mStopVideo || mIsSmallVideoMinimize ? View.VISIBLE : View.INVISIBLE);// 不显示的同时隐藏掉小屏
            mSmallVolumnMuteIcon.setVisibility(View.GONE);// 小屏永远不显示

            mBigMuteIcon.setVisibility(showMute ? View.VISIBLE : View.GONE);
            mBigStopVideoIcon.setVisibility(mStopVideo && !mAdjustingVolumn && IS_SHOW_VIDEO_MUTE_ICON ? View.VISIBLE : View.GONE);
            // Example: the camera is available but video is stopped, so the placeholder is VISIBLE
            // and the big container INVISIBLE.
            mBigNoVideoView.setVisibility(!mStopVideo && mCameraAvailable ? View.GONE : View.VISIBLE);
            mBigVideoContainer.setVisibility(mStopVideo ? View.INVISIBLE : View.VISIBLE);

            mBigVolumnMuteIcon.setVisibility(mVolumnMute && !mAdjustingVolumn ? View.VISIBLE : View.GONE);// 防止调节时候显示
        }
    }

    @Override
    public void onCameraStateChanged(final boolean enable) {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 19) {
                    if (DoubleVideoView.this.isAttachedToWindow()) {
                        setLocalVideoCameraException(enable);
                    }
                } else {
                    setLocalVideoCameraException(enable);
                }
            }
        });
    }

    @Override
    public void onCompleteLocalVideoEnable(boolean isEnable) {
    }

    /**
     * Stores the reported availability, but updateIcons then reads it again from CallManager.
     */
    protected void setLocalVideoCameraException(boolean isCameraAvailable) {
        DebugLog.i(TAG, "setLocalVideoCameraException " + isCameraAvailable);
        mCameraAvailable = isCameraAvailable;
        updateIcons();
    }
    /**
     * Lays out each visible child. When the small window is marked hidden, it is placed entirely
     * above and left of the origin, off the visible area.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                if (!mIsSmallVideoVisible && child.equals(mSmallVideoContainer)) {
                    mSmallVideoContainer.layout(-mSmallVideoContainer.getMeasuredWidth(), -mSmallVideoContainer.getMeasuredHeight(), 0, 0);
                } else {
                    RelativeLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    // Reads fields named mLeft, mTop, mRight and mBottom declared on the params'
                    // own runtime class; any that are missing or fail to read stay 0.
                    Field[] declaredFields = lp.getClass().getDeclaredFields();
                    Field.setAccessible(declaredFields, true);
                    int mLeft = 0, mTop = 0, mRight = 0, mBottom = 0;
                    try {
                        for (int j = 0; j < declaredFields.length; j++) {
                            DebugLog.e(TAG, declaredFields[j].getName());
                            if ("mLeft".equals(declaredFields[j].getName())) {
                                mLeft = declaredFields[j].getInt(lp);
                            } else if ("mTop".equals(declaredFields[j].getName())) {
                                mTop = declaredFields[j].getInt(lp);
                            } else if ("mRight".equals(declaredFields[j].getName())) {
                                mRight = declaredFields[j].getInt(lp);
                            }
                            if ("mBottom".equals(declaredFields[j].getName())) {
                                mBottom = declaredFields[j].getInt(lp);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.e(TAG, e.getMessage());
                    }
                    // The child is placed at the coordinates read from its params; this method
                    // does not compute any positions itself.
                    child.layout(mLeft, mTop, mRight, mBottom);
                }
            }
        }

    }

    /**
     * The argument means not minimized: true restores the small window and false minimizes it.
     */
    public void setSmallVideoMinimize(boolean visible) {
        mIsSmallVideoMinimize = !visible;
        updateSmalVideoSize();
    }

    /**
     * Only triggers a relayout; onLayout then moves the small container off-screen or back.
     */
    public void setSmallVideoVisible(boolean visible) {
        mIsSmallVideoVisible = visible;
        requestLayout();
    }

    public boolean isSmallVideoLocal() {
        return mSmallVideoLocal;
    }

    /**
     * Swaps only when the requested side differs, so the same call twice does not swap back.
     */
    public void setSmallVideoLocal(boolean smallVideoLocal) {
        if (mSmallVideoLocal != smallVideoLocal) {
            onClickSmallVideo();
        }
    }

    /**
     * Black placeholder that draws one shared head bitmap centered within half of each side.
     */
    static class NoVideoView extends View {
        /**
         * Static, so it is decoded once for the first instance and shared by all later ones.
         */
        private static Bitmap mBitmap;
        private static final float RATIO = 0.5f;

        public NoVideoView(Context context) {
            super(context);
            if (mBitmap == null) {
                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tk_no_video_head);
            }
            setBackgroundColor(Color.BLACK);
            setWillNotDraw(false);
        }

        /**
         * Fits the bitmap into half the view while keeping its aspect ratio. Example: a 400x300
         * view and a square bitmap give limits 200x150; ratio 1 is not above 1.333, so the bitmap
         * draws 150x150 at left 125, top 75.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int maxWidth = (int) (getWidth() * RATIO);
            int maxHeight = (int) (getHeight() * RATIO);
            float bmpRatio = mBitmap.getWidth() * 1.0f / mBitmap.getHeight();
            float canvasRatio = getWidth() * 1.0f / getHeight();
            int drawWidth, drawHeight;
            if (bmpRatio > canvasRatio) {
                drawWidth = maxWidth;
                drawHeight = (int) (maxWidth / bmpRatio);
            } else {
                drawHeight = maxHeight;
                drawWidth = (int) (maxHeight * bmpRatio);
            }
            int left = (getWidth() - drawWidth) / 2;
            int top = (getHeight() - drawHeight) / 2;
            Rect dst = new Rect(left, top, left + drawWidth, top + drawHeight);
            canvas.drawBitmap(mBitmap, null, dst, null);
        }
    }

    /**
     * 触摸点是否落在小视频窗口内
     */
    public boolean isInDragTargetRect(MotionEvent ev) {
        if (mSmallVideoContainer == null) {
            return false;
        } else {
            // Uses the container's last laid-out bounds in this view's coordinates, so a window
            // moved off-screen by onLayout never contains the touch.
            Rect rect = new Rect(mSmallVideoContainer.getLeft(), mSmallVideoContainer.getTop(), mSmallVideoContainer.getRight(), mSmallVideoContainer
                            .getBottom());
            return rect.contains((int) ev.getX(), (int) ev.getY());
        }
    }

    /**
     * 锁定显示图层
     */
    public void lockLayer(boolean lock) {
        // Only the local view is locked; the remote view is not touched.
        mSmallVideo.lockLayer(lock);
    }

    /**
     * Draws a thin black frame around the small window, one dp wide.
     */
    class BoarderView extends View {
        private int mBoarderWidth = DisplayUtils.dip2px(getContext(), 1);
        private Paint mPaint;

        public BoarderView(Context context) {
            super(context);
            mPaint = new Paint();
            mPaint.setColor(Color.BLACK);
            mPaint.setStrokeWidth(mBoarderWidth);
            this.setBackgroundColor(Color.TRANSPARENT);
            this.setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Each line is inset by half the stroke width (integer division) so the stroke lies
            // along the edge; with a 3px stroke the offset is 1.
            canvas.drawLine(0, mBoarderWidth / 2, getWidth(), mBoarderWidth / 2, mPaint);
            canvas.drawLine(0, getHeight() - mBoarderWidth / 2, getWidth(), getHeight() - mBoarderWidth / 2, mPaint);
            canvas.drawLine(mBoarderWidth / 2, 0, mBoarderWidth / 2, getHeight(), mPaint);
            canvas.drawLine(getWidth() - mBoarderWidth / 2, 0, getWidth() - mBoarderWidth / 2, getHeight(), mPaint);
        }
    }
}
