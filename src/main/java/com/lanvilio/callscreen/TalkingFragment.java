/*
 * Runs the in-call screen for an audio call, a video call or a meeting. It builds a top overlay
 * (name, timer, signal, tip banner, camera and fullscreen buttons) and a bottom menu over an
 * AudioVideoLayer, and sends menu clicks to CallManager, YmsConferenceManager and TalkManager.
 * Call, camera and conference callbacks all feed one Handler, whose messages refresh the timer,
 * signal icon, hand-up button and mute or hold icons. Audio routing between speaker, wired headset
 * and Bluetooth SCO is worked out again on every headset, sensor or menu change, together with the
 * screen and proximity wake locks and the brightness mode. Rotation and refreshUI rebuild the
 * overlay views in place and carry menu state across in a Bundle: saveInstanceState writes it,
 * then restoreInstanceState and restoreUiFromSavedState replay it. Minimizing writes the same
 * state to UiCache so the next instance can pick it up.
 */
package com.lanvilio.callscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.base.model.ConferenceInfo;
import com.lanvilio.base.util.DisplayUtils;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.view.ActionSheet;
import com.lanvilio.base.view.ShareThirdActionSheet;
import com.lanvilio.callscreen.function.Callback;
import com.lanvilio.callscreen.function.OnInviteListener;
import com.lanvilio.callscreen.function.OrientationFuction;
import com.lanvilio.callscreen.layerctrl.LayerControllMainFragment;
import com.lanvilio.callscreen.member.MeetingMemberListFragment;
import com.lanvilio.callscreen.member.MeetingMessageListFragment;
import com.lanvilio.callscreen.sheet.BaseSheet;
import com.lanvilio.callscreen.sheet.DtmfSheet;
import com.lanvilio.callscreen.sheet.MenuItem;
import com.lanvilio.callscreen.sheet.MoreMenuSheet;
import com.lanvilio.callscreen.sheet.PopMenuSheet;
import com.lanvilio.callscreen.sheet.PopPermissionApplySheet;
import com.lanvilio.callscreen.statistic.BaseTalkingStatisticsFragment;
import com.lanvilio.callscreen.statistic.TalkingStatisticsGroupFragment;
import com.lanvilio.callscreen.view.AudioVideoLayer;
import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.CloudManager;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.DebugLog;
import com.lanvilio.common.NotifyManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.YmsConferenceManager;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.data.ConferenceTimeInfo;
import com.lanvilio.common.data.MeetingSession;
import com.lanvilio.common.data.ServicePropertiesInfo;
import com.lanvilio.common.listener.ConferenceListener;
import com.lanvilio.common.notifier.BatteryNotifier;
import com.lanvilio.common.notifier.BluetoothNotifier;
import com.lanvilio.common.notifier.HeadsetNotifier;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import nortaDex.AudioFraming;
import nortaDex.FramingDump;
import nortaDex.JavaInterface;

/**
 * The fragment implements every listener interface itself, so views, sheets, notifiers and its own
 * Handler all call into one object that holds the shared call state. onCreate registers it with
 * the notifiers and the key register, and onDestroy unregisters it.
 */
public class TalkingFragment extends BaseCallFragment implements View.OnClickListener, Handler.Callback,
        HeadsetNotifier.HeadsetListener, BatteryNotifier.BatteryListener, View.OnKeyListener,
        BluetoothNotifier.BluetoothListener, PopMenuSheet.OnSubMenuClickListener, PopMenuSheet.OnMoreMenuDialogDismissListener, View.OnFocusChangeListener {

    public static final String TAG = "TalkingFragment";

    /**
     * Values of mCallType. Most branches test for VIDEO, but showMenuLayer and hideOverlayMenu
     * test for anything other than AUDIO, so these two must remain the only values passed to
     * setCallType and switchAudioVideo.
     */
    public static final int AUDIO = 0;
    public static final int VIDEO = 1;

    /**
     * Request code checked in onActivityResult; a result of RESULT_ERROR for it shows the
     * invite-failed toast.
     */
    public static final int REQ_CODE_INVITE = 200;
    public static final int RESULT_ERROR = -200;
    /**
     * Level flag that acquireProximityWakelock passes to PowerManager.newWakeLock for
     * mProximityLock.
     */
    public static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 0x20;

    /**
     * Delay between signal polls. scheduleRefreshSignal re-arms MSG_REFRESH_SIGNAL with this delay
     * after each refresh, so the icon is updated about every three seconds until hang-up.
     */
    private static final long REFRESH_SIGNAL_DURATION = 3 * 1000;
    private static final long NOTIFY_SIGNAL_DURATION = 1000 * 60;
    /**
     * Used both for the menu auto-hide (MSG_HIDE_MENU) and for hiding the orientation-lock button
     * (MSG_HIDE_LOCK), so the two timeouts stay equal.
     */
    private static final long MENU_HIDE_DELAY = 5000;
    /**
     * Length in milliseconds of the show and hide menu animations. onClickAudioVideoLayer,
     * onClickDtmf and onClickMore ignore input while one of them is running.
     */
    private static final long ANIM_DURATION = 200;

    /**
     * Bundle keys shared by saveInstanceState and restoreInstanceState. The same pair also carries
     * state across refreshUI and rotation, not only across activity recreation.
     */
    private static final String KEY_CALL_TYPE = "KEY_CALL_TYPE";
    private static final String KEY_DTMF_SHOWING = "KEY_DTMF_SHOWING";
    private static final String KEY_STATISTIC_SHOWING = "KEY_STATISTIC_SHOWING";
    private static final String KEY_MORE_MENU_SHOWING = "KEY_MORE_MENU_SHOWING";
    private static final String KEY_DTMF_STRING = "KEY_DTMF_STRING";
    private static final String KEY_USER_SPEAKER_ON = "KEY_USER_SPEAKER_ON";
    private static final String KEY_SHOULD_REVERT_MUTE = "KEY_SHOULD_REVERT_MUTE";
    private static final String KEY_MENU_VIDEO_MUTE_SELECTED = "KEY_MENU_VIDEO_MUTE_SELECTED";
    private static final String KEY_MENU_MUTE_SELECTED = "KEY_MENU_MUTE_SELECTED";
    private static final String KEY_MENU_HIDE_SMALL_VIDEO_SELECTED = "KEY_MENU_HIDE_SMALL_VIDEO_SELECTED";
    private static final String KEY_MENU_SWITCH_SPEAKER_SELECTED = "KEY_MENU_SWITCH_SPEAKER_SELECTED";
    private static final String KEY_SMALL_VIDEO_LOCAL = "KEY_SMALL_VIDEO_LOCAL";
    private static final String KEY_VOLUMN_MUTE = "KEY_VOLUMN_MUTE";
    private static final String KEY_ENCRYPT = "KEY_ENCRYPT";

    /**
     * Message codes handled in handleMessage. Call callbacks post these instead of touching views,
     * so all view work happens on the Handler's thread.
     */
    private static final int MSG_HIDE_MENU = 100;
    private static final int MSG_UPDATE_CALL_DURATION = 101;
    private static final int MSG_REFRESH_SIGNAL = 102;
    private static final int MSG_MUTE_BY_HIM = 103;
    private static final int MSG_HOLD_BY_HIM = 104;
    private static final int MSG_HAND_UP_CHANGE = 105;
    private static final int MSG_HIDE_LOCK = 106;

    /**
     * 无举手（default）
     */
    private static final int MEETING_SPEAK_STATUS_NORMAL = 0;
    /**
     * 举手中
     */
    private static final int MEETING_SPEAK_STATUS_HANDUP = 1;
    /**
     * MUTE and UNMUTE are stored as the hand-up button's tag when the member can speak.
     * onClickHandup turns them into disableMemberSpeak(false) and disableMemberSpeak(true)
     * respectively.
     */
    private static final int MEETING_SPEAK_STATUS_MUTE = 2;
    private static final int MEETING_SPEAK_STATUS_UNMUTE = 3;

    /**
     * Created in onCreate with this fragment as its Callback, so every delayed message and every
     * post made through it ends in handleMessage or in the posted Runnable.
     */
    private Handler mHandler;
    private FragmentActivity mContext;
    private AudioManager mAudioManager;
    private SensorManager mSensorManager;
    private Sensor mSensor;

    private YmsConferenceManager mConfManager;
    private CallManager mCallManager;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private PowerManager.WakeLock mProximityLock;
    private AudioVideoLayer mAudioVideoLayer;
    private MenuManager mMenuManager;
    private TalkConfigure mCfg;
    private View mCurrentFocusView ;
    /**
     * The host activity, cast in onCreate. A host that does not implement KeyRegister makes
     * onCreate throw ClassCastException. It delivers key events to onKey.
     */
    private BaseTalkingStatisticsFragment.KeyRegister mKeyRegister;
    /**
     * Read once in onCreate. When true, the switch-camera and fullscreen buttons are removed, the
     * menu never auto-hides, and focus changes draw a highlight background.
     */
    private boolean isTv = false;

    /**
     * AUDIO or VIDEO. It decides speaker defaults, wake locks, brightness, fullscreen and whether
     * the menu animates. It is written by setCallType, switchAudioVideo and restoreInstanceState.
     */
    private int mCallType;

    private ViewGroup mTopOverlay;
    private View mNameContainer;
    private ImageView mFullScreenButn;
    private View mSwitchCameraButn;
    private TextView mChangeScreenBtn;
    private ViewGroup mBottomLayer;
    private ViewGroup mMenuLayer;
    private ViewGroup mIndicatorContainer;
    private ViewGroup mTimeContainer;
    private ViewGroup mLayout;
    private RadioGroup mVideoIndicatorGroup;
    private View mMuteByHimIcon;
    private View mLlytHoldByHimIcon;
    private ImageView mIvHoldByHimIcon;

    private LayoutInflater mInflater;
    private TextView mTimeText;
    private TextView mNameText;
    private TextView mSubheadText;
    private TextView mToastView;
    private View mEncryptIcon;

    private ImageView mMenuSignal;
    private TextView mToastBtn;
    private ImageView mLockOrientationBtn;
    private View mMenuContainer;

    private PopPermissionApplySheet mPermissionApplySheet;
    private ViewGroup mToastViewContainer;
    private MoreMenuSheet mMoreMenuSheet;
    //邀请会议
    private ActionSheet mMeetInviteSheet;
    //升级会议选择权限
    private ActionSheet mUpdateTalkSheet;
    //呼叫结束菜单
    private ActionSheet mCloseMeetMenu;
    private ShareThirdActionSheet mShareThirdActionSheet;
    private DtmfSheet mDtmfSheet;

    private OrientationFuction mOrientationFuction;

    private Listener mLsnr;
    /**
     * Layout sizes in pixels that updateResourceValues recomputes for the current orientation.
     * They feed the small-video margins and the menu show and hide animations.
     */
    private int mNavigateBarHeight;
    private int mMenuHeight;
    private int mTopContainerRightMargin;
    private int mSmallVideoRightMargin;

    /**
     * mShowAnim and mHideAnim are kept so other code can check isRunning and skip a new action
     * mid-animation. mObjectAnimator is the endless blink of the hold icon, which
     * initNameContainer creates and setupUIParams hands to the layer.
     */
    private ValueAnimator mShowAnim;
    private ValueAnimator mHideAnim;
    private ValueAnimator mObjectAnimator;
    /**
     * Last local-video-off state. onClickStopVideo sets it, onCompleteLocalVideoEnable writes it
     * back onto the checkbox, and saveInstanceState stores it.
     */
    private boolean mIsStopMyVideo;
    private boolean mShouldRevertMute;
    /**
     * Set by refreshSignal when the cached signal level is below 2. That decides whether the
     * unstable-network tip is shown.
     */
    private boolean mNetworkUnstable;
    private boolean mBluetoothHeadsetPlugged;
    /**
     * Guards overrideBrightnessMode, so the user's original brightness mode is read only once and
     * restoreBrightnessMode writes it back at most once per override.
     */
    private boolean mBrightnessOverrided;
    private int mOrigBrightnessMode;

    /**
     * Saved-state copies filled by restoreInstanceState and applied to the views by
     * restoreUiFromSavedState. They sit in fields because the views they apply to are rebuilt
     * between the two calls.
     */
    private boolean mSaveIsEncrypt;
    private boolean mSavedDtmfShowing;
    private boolean mSaveMoreMenuShowing;
    private boolean mSavedMenuVideoMuteSelected;
    private boolean mSavedMenuMuteSelected;
    private boolean mSavedMenuHideSmallVideoSelected;
    private boolean mSavedMenuSwitchSpeakerSelected;
    private boolean mSavedSmallVideoLocal;
    private boolean mSavedVolumnMute;
    /**
     * Set by onClickMinimize just before the activity finishes, so onPause leaves the call marked
     * foreground and does not reset the camera.
     */
    private boolean mIsPreMinimize = false;
    /**
     * Handle of the pending shareMeet loader. A new share request cancels the previous one, so
     * only the latest result can open a share sheet.
     */
    private AsyncTask mConferenceInfoLoader;
    /**
     * Cleared when the user taps the tip button, which stops the unstable-network banner for the
     * rest of the call. It survives minimizing through UiCache.
     */
    private boolean mEnableUnstableNetNotify = true;

    /**
     * Set by onStreamPackLost. From then on setTipText always shows the no-stream notice, whatever
     * text it is given.
     */
    private boolean mTalkWillFinish = false;

    @Override
    protected int getLayoutResID() {
        // onCreateView inflates R.layout.tk_fragment itself, so the base class's layout id is not
        // used here.
        return 0;
    }

    @Override
    protected void initView(View content) {

    }

    /**
     * restoreInstanceState falls back to the parent fragment when this was never called, for
     * example after the fragment is recreated from saved state.
     */
    public void setListener(Listener lsnr) {
        mLsnr = lsnr;
    }

    /**
     * A new type only triggers refreshUI when it differs from the current one and the fragment is
     * attached. Before attachment the value is just stored, and onCreateView uses it.
     */
    public void setCallType(int type) {
        if (mCallType != type) {
            mCallType = type;

            if (isAdded()) {
                refreshUI();
            }
        }
    }

    /**
     * Rebuilds the overlay and menu views for the current call type without recreating the
     * fragment. The order matters: state is captured from the old views, the views are replaced,
     * and then the captured state is replayed onto the new ones.
     */
    public void refreshUI() {
        if (!isAdded()) {
            DebugLog.e(TAG, "refreshUI when talkingFragment is not added!");
            return;
        }

        // Recomputed first, because initMenuOverlay, initSwitchCameraButn and initFullscreenButn
        // read the margins and heights it sets.
        updateResourceValues();

        // Captured before the views are removed, because saveInstanceState reads menu selections
        // and layer state from the current views.
        Bundle savedState = new Bundle();
        saveInstanceState(savedState);

        // Sheets are closed because their anchor views and the menu they belong to are about to be
        // replaced.
        dismissDtmfWindow();
        dismissMoreMenuWindow();

        // Each part is removed before its init method runs, because the inflating init methods add
        // a fresh copy to the overlay. Otherwise an old and a new view with the same id would sit
        // side by side.
        mMenuLayer.removeView(mMenuContainer);
        initMenuOverlay();

        mTopOverlay.removeView(mTimeContainer);
        initTimeText();

        mTopOverlay.removeView(mNameContainer);
        initNameContainer();

        mTopOverlay.removeView(mToastViewContainer);
        initToast();

        mTopOverlay.removeView(mSwitchCameraButn);
        initSwitchCameraButn();

        mTopOverlay.removeView(mFullScreenButn);
        initFullscreenButn();

        updateTopLayerLayoutParams();
        // restoreInstanceState refills the mSaved fields from the snapshot, and
        // restoreUiFromSavedState applies them to the new views, so the two calls must stay in
        // this order.
        restoreInstanceState(savedState);
        restoreUiFromSavedState();
        // The new fullscreen button gets its click listener, as on rotation.
        mOrientationFuction.create();

        // Video calls keep the screen on rather than letting the proximity sensor turn it off.
        if (mCallType == VIDEO) {
            releaseProximityWakelock();
        }

        // Runs on the main thread after the current pass, once the rebuilt views are attached, so
        // setupUIParams sees the new menu layer's visibility.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setupUIParams();
            }
        });
    }

    /**
     * Builds the OrientationFuction used for rotation and screen lock. It supplies the lock and
     * unlock behaviour, the current orientation as the Condition, and the buttons and drawables it
     * controls as the Elements.
     */
    private void initOrientationFuncion() {
        mOrientationFuction = new OrientationFuction(getActivity()) {
            @Override
            public void onScreenLockChange(boolean lock) {

                // Locking hides the menu, freezes the layer, starts the lock-button auto-hide and
                // disables the change-screen and tip buttons so stray taps do nothing. Unlocking
                // reverses each of these steps.
                if (lock) {
                    //锁屏操作
                    hideOverlayMenu();
                    mAudioVideoLayer.lockLayer(true);
                    scheduleLockScreenAutoHide();
                    if (mChangeScreenBtn != null) {
                        mChangeScreenBtn.setVisibility(View.GONE);
                        mChangeScreenBtn.setFocusable(false);
                    }
                    if (mToastBtn != null) {
                        mToastBtn.setOnClickListener(null);
                    }

                    // Each lock change is reported to TalkManager; the unlock branch posts a
                    // different event number.
                    TalkManager.getInstance().postTalkEvent(16, null);
                } else {
                    showMenuLayer();
                    mAudioVideoLayer.lockLayer(false);
                    cancelLockScreenAutoHide();
                    if (mChangeScreenBtn != null) {
                        mChangeScreenBtn.setVisibility(View.VISIBLE);
                        mChangeScreenBtn.setFocusable(true);
                    }
                    if (mToastBtn != null) {
                        mToastBtn.setOnClickListener(TalkingFragment.this);
                    }

                    TalkManager.getInstance().postTalkEvent(17, null);
                }
            }

            @Override
            public Condition getCondition() {

                Condition condition = new Condition();
                // The orientation comes from the activity's current resource configuration, so it
                // reflects the layout in use rather than the sensor.
                condition.orientation = getActivity().getResources().getConfiguration().orientation;
                return condition;
            }

            @Override
            public Elements getElements() {

                // The button references are read when this is called, so it must run after
                // initFullscreenButn has set mLockOrientationBtn and mFullScreenButn.
                Elements elements = new Elements();
                elements.context = getActivity();
                elements.lockOrientationBtn = mLockOrientationBtn;
                elements.changeOrientationBtn = mFullScreenButn;
                // Registers the lock button with the layer as clickable, so taps on it are not
                // treated as taps on the video area.
                mAudioVideoLayer.addClickableView(elements.lockOrientationBtn);

                elements.jump2LandscapeRes = R.drawable.tk_butn_fullscreen;
                elements.jump2PortraitRes = R.drawable.tk_butn_exit_fullscreen;
                elements.screenlockRes = R.drawable.tk_butn_lockscreen;
                elements.screenUnlockRes = R.drawable.tk_butn_unlockscreen;

                return elements;
            }
        };
    }

    /**
     * Makes onCreateView, on a first creation of a video call, start with the camera state taken
     * from CallManager's last mute flag instead of the current camera mute state.
     */
    public void setVideoDefaultMute() {
        mVideoDefaultMute = true;
    }

    @Override
    protected void println(String msg) {
        TalkManager.getInstance().print(Log.VERBOSE, TAG, msg);
    }

    /**
     * Gathers services and registers listeners. The Handler is made before registerCallListener
     * because that call receives it. The orientation helper is built here because onCreateView
     * calls its create method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.i(TAG, "Dev Mode : " + Build.MODEL);
        mCfg = TalkManager.getCfg();
        isTv = JavaInterface.isTv();
        mContext = getActivity();
        mKeyRegister = (BaseTalkingStatisticsFragment.KeyRegister) getActivity();

        mHandler = new Handler(this);

        mCallManager = CallManager.getInstance();
        mCallManager.registerCallListener(mCallLsnr, mHandler);
        mCallManager.registerCameraStateListener(mCameraStateListener);

        mConfManager = YmsConferenceManager.getInstance();

        NotifyManager.instance().registConferenceLsnr(mConfLsnr);

        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // The current wired and Bluetooth headset states are read before the notifier listeners
        // are registered, so the first setSpeakerOn decision already knows about a headset that
        // was plugged in before the call screen opened.
        mHeadsetPlugged = mAudioManager.isWiredHeadsetOn();
        HeadsetNotifier.getInstance().registerListener(this);

        mBluetoothHeadsetPlugged = mAudioManager.isBluetoothA2dpOn() || mAudioManager.isBluetoothScoOn();
        BluetoothNotifier.getInstance().registerListener(this);

        mPowerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        BatteryNotifier.getInstance().registerListener(this);
        // Called once directly so a battery that is already low is announced when the screen
        // opens, not only on the next change.
        onBatteryChanged(BatteryNotifier.getInstance().isBatteryLow());

        mKeyRegister.registerKeyListener(this);
        mConfManager = YmsConferenceManager.getInstance();

        updateResourceValues();
        restoreInstanceState(savedInstanceState);

        initOrientationFuncion();

        // In developer mode the FramingDump singleton is created early; a long press on the timer
        // later starts it.
        if (SettingsManager.getInstance().getDevelopEnable()) {
            FramingDump.getInstance();
        }
    }

    /**
     * Sets the navigation-bar height, menu height and right margins for the current orientation.
     * In landscape, when the navigation bar may not be hidden, the bar height is doubled and used
     * as the small video's right margin. For example, a 48 px bar becomes mNavigateBarHeight 96
     * and mSmallVideoRightMargin 96. In portrait the margin is 0 and the taller double-line menu
     * height is used.
     */
    private void updateResourceValues() {
        final boolean portrait = isPortraitPhone();
        if (portrait) {
            mNavigateBarHeight = DisplayUtils.getNavigationBarHeight(getActivity(), portrait);
            mMenuHeight = getResources().getDimensionPixelSize(R.dimen.tk_menu_height_double_line);
            mTopContainerRightMargin = getResources().getDimensionPixelSize(R.dimen.tk_incoming_switchcamera_margin_right);
            mSmallVideoRightMargin = 0;
        } else {
            mNavigateBarHeight = DisplayUtils.getNavigationBarHeight(getActivity(), portrait);
            mTopContainerRightMargin = getResources().getDimensionPixelSize(R.dimen.tk_incoming_switchcamera_margin_right);
            if (!mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_NAVIGATION_BAR || portrait) {
                mNavigateBarHeight += mNavigateBarHeight;
                mSmallVideoRightMargin = mNavigateBarHeight;
            } else {
                mSmallVideoRightMargin = 0;
            }
            mMenuHeight = getResources().getDimensionPixelSize(R.dimen.tk_menu_height);
        }
    }

    /**
     * Applies the state stored by saveInstanceStateToCache when the screen returns from minimized
     * mode. Each click handler toggles its control, so it is called only when the cached value and
     * the current selection differ, which leaves them equal. The cache is released afterwards so
     * the state is applied only once.
     */
    private void restoreUiFromCache() {
        if (UiCache.instance().needLoad.get()) {
            if (UiCache.instance().isMuteLocalVideo != mMenuManager.stopMyVideo.isSelected()) {
                onClickStopVideo();
            }

            if (UiCache.instance().isMuteAudio != mMenuManager.mute.isSelected()) {
                onClickMute();
            }

            // The speaker state is replayed only for audio calls, because video calls choose the
            // speaker from headset state in onCreateView.
            if (!mCallManager.isVideo() && UiCache.instance().isSpeakerOn != mMenuManager.switchSpeaker.isSelected()) {
                onClickSwitchSpeaker();
            }

            mEnableUnstableNetNotify = UiCache.instance().enableUnstableNetNotify;
            UiCache.release();
        }
    }

    /**
     * A null bundle leaves every field unchanged. Otherwise the call type, speaker choice, DTMF
     * digits and menu selections are read back into fields for restoreUiFromSavedState to apply.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            DebugLog.i(TAG, "restoreInstanceState");
            mCallType = savedInstanceState.getInt(KEY_CALL_TYPE);
            mUserSpeakerOn = savedInstanceState.getBoolean(KEY_USER_SPEAKER_ON);
            mDtmfString = new StringBuilder();
            mDtmfString.append(savedInstanceState.getString(KEY_DTMF_STRING));
            mSavedDtmfShowing = savedInstanceState.getBoolean(KEY_DTMF_SHOWING);
            mSaveMoreMenuShowing = savedInstanceState.getBoolean(KEY_MORE_MENU_SHOWING);
            mShouldRevertMute = savedInstanceState.getBoolean(KEY_SHOULD_REVERT_MUTE);
            mSavedMenuVideoMuteSelected = savedInstanceState.getBoolean(KEY_MENU_VIDEO_MUTE_SELECTED);
            mSavedMenuMuteSelected = savedInstanceState.getBoolean(KEY_MENU_MUTE_SELECTED);
            mSavedMenuHideSmallVideoSelected = savedInstanceState.getBoolean(KEY_MENU_HIDE_SMALL_VIDEO_SELECTED);
            mSavedMenuSwitchSpeakerSelected = savedInstanceState.getBoolean(KEY_MENU_SWITCH_SPEAKER_SELECTED);
            mSavedSmallVideoLocal = savedInstanceState.getBoolean(KEY_SMALL_VIDEO_LOCAL);
            mSavedVolumnMute = savedInstanceState.getBoolean(KEY_VOLUMN_MUTE);

            // When no listener was set after recreation, a parent fragment that implements
            // Listener is used, so hang-up still reaches it.
            if (mLsnr == null) {
                Fragment f = getParentFragment();
                if (f != null && f instanceof Listener) {
                    mLsnr = (Listener) f;
                }
            }
        }
    }

    /**
     * Pushes the mSaved values onto freshly built views. Several controls are set to the opposite
     * of the saved value and then toggled through their click handler, so the layer and
     * CallManager get the matching call, not just the view.
     */
    private void restoreUiFromSavedState() {
        mIsEncrypt = mSaveIsEncrypt;

        mIsStopMyVideo = mSavedMenuVideoMuteSelected;
        mMenuManager.stopMyVideo.setSelected(mIsStopMyVideo);

        // Inverse-then-toggle: a saved value of true sets mIsHideSmallVideo false, and
        // onClickHideSmallVideo flips it back to true and calls setSmallVideoMinimize(false).
        mIsHideSmallVideo = !mSavedMenuHideSmallVideoSelected;
        onClickHideSmallVideo();
        //可能被内部修改了状态
        if (!mCallManager.isMeeting()) {
            mMenuManager.mute.setSelected(!mSavedMenuMuteSelected);
            onClickMute();
        }

        // Only the selection is restored here, without calling setSpeakerOn, so no audio routing
        // change happens during a rebuild.
        if (mMenuManager.switchSpeaker != null && mMenuManager.switchSpeaker.isSelected() != mSavedMenuSwitchSpeakerSelected) {
            mMenuManager.switchSpeaker.setSelected(mSavedMenuSwitchSpeakerSelected);
        }

        mAudioVideoLayer.setSmallVideoLocal(mSavedSmallVideoLocal);

        if (mSavedVolumnMute) {
            mAudioVideoLayer.setVolumn(0);
        }

        // restore=true skips headsetChanged, so rebuilding the views does not re-route audio.
        switchAudioVideo(mCallType, true);

        // The sheets are reopened on a later pass of the main thread and only if the fragment is
        // still attached, because the views they use were just inflated.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    createMoreMenuWindow(true);

                    if (mSavedDtmfShowing) {
                        createDtmfWindow();
                    }

                    if (mSaveMoreMenuShowing && mMenuManager.more != null) {
                        cancelMenuAutoHide();
                        // The more-menu sheet is shown anchored at the rebuilt more button, and
                        // auto-hide is cancelled so the menu does not slide away under it.
                        mMoreMenuSheet.show(getFragmentManager(), mMenuManager.more);
                    }
                }
            }
        });
    }

    /**
     * Must be called before the activity finishes for minimized mode. needLoad tells the next
     * instance's restoreUiFromCache to replay these values.
     */
    public void saveInstanceStateToCache() {
        UiCache.instance().needLoad.set(true);
        UiCache.instance().isMuteLocalVideo = mMenuManager.stopMyVideo.isSelected();
        // The call screen that comes back is created paused, so it sets its video from this.
        mCallManager.mIsCameraLastMute.set(mMenuManager.stopMyVideo.isChecked());
        UiCache.instance().isMuteAudio = mMenuManager.mute.isSelected();
        UiCache.instance().isSpeakerOn = mMenuManager.switchSpeaker.isSelected();
        UiCache.instance().enableUnstableNetNotify = mEnableUnstableNetNotify;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveInstanceState(outState);
    }

    /**
     * Needs mMenuManager, so it is valid only after onCreateView. The speaker key is written only
     * when the menu has a speaker button. When the key is missing, Bundle.getBoolean returns false
     * on restore.
     */
    private void saveInstanceState(Bundle outState) {
        DebugLog.i(TAG, "saveInstanceState");
        outState.putInt(KEY_CALL_TYPE, mCallType);
        outState.putBoolean(KEY_USER_SPEAKER_ON, mUserSpeakerOn);
        outState.putString(KEY_DTMF_STRING, mDtmfString.toString());
        // A sheet counts as open only while it exists and reports active or showing, so a sheet
        // that was never created restores as closed.
        outState.putBoolean(KEY_DTMF_SHOWING, mDtmfSheet != null && mDtmfSheet.isActive());
        outState.putBoolean(KEY_MORE_MENU_SHOWING, mMoreMenuSheet != null && mMoreMenuSheet.isShowing());
        outState.putBoolean(KEY_SHOULD_REVERT_MUTE, mShouldRevertMute);
        outState.putBoolean(KEY_MENU_VIDEO_MUTE_SELECTED, mIsStopMyVideo);
        outState.putBoolean(KEY_MENU_MUTE_SELECTED, mMenuManager.mute.isSelected());
        outState.putBoolean(KEY_MENU_HIDE_SMALL_VIDEO_SELECTED, mIsHideSmallVideo);
        outState.putBoolean(KEY_ENCRYPT, mIsEncrypt);

        if (mMenuManager.switchSpeaker != null) {
            outState.putBoolean(KEY_MENU_SWITCH_SPEAKER_SELECTED, mMenuManager.switchSpeaker.isSelected());
        }

        outState.putBoolean(KEY_SMALL_VIDEO_LOCAL, mAudioVideoLayer.isSmallVideoLocal());
        outState.putBoolean(KEY_VOLUMN_MUTE, mAudioVideoLayer.isVolumnMute());
    }

    /**
     * Audio calls follow rotation only when the configuration allows it. The callback repeats
     * refreshUI's rebuild, except that the DTMF sheet is left open and the orientation helper is
     * re-created at the end so it binds to the new fullscreen button.
     */
    @Override
    public void onScreenOrientationChanged(int orientation) {
        DebugLog.i(TAG, "onScreenOrientationChanged " + orientation);
        if (mCallType != AUDIO || mCfg.IS_ALLOW_AUDIO_AUTO_SCREEN_ORIENTATION) {
            mOrientationFuction.doJob(1, new Callback<OrientationFuction.Result>() {
                @Override
                public void onResult(OrientationFuction.Result result) {
                    updateResourceValues();

                    Bundle savedState = new Bundle();
                    saveInstanceState(savedState);

                    dismissMoreMenuWindow();

                    mMenuLayer.removeView(mMenuContainer);
                    initMenuOverlay();

                    mTopOverlay.removeView(mTimeContainer);
                    initTimeText();

                    mTopOverlay.removeView(mNameContainer);
                    initNameContainer();

                    mTopOverlay.removeView(mToastViewContainer);
                    initToast();

                    mTopOverlay.removeView(mSwitchCameraButn);
                    initSwitchCameraButn();

                    mTopOverlay.removeView(mFullScreenButn);
                    initFullscreenButn();

                    updateTopLayerLayoutParams();

                    restoreInstanceState(savedState);
                    restoreUiFromSavedState();

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            setupUIParams();
                        }
                    });

                    mOrientationFuction.create();

                }
            });
        }
    }

    /**
     * Builds the views and starts the timers. On a first creation (no bundle) it chooses the
     * speaker from headset state, the camera mute and the meeting mute. On recreation it replays
     * saved state. UiCache is applied last, so a return from minimized mode overrides both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.i(TAG, "onCreateView");
        mInflater = inflater;
        // Inflated without a parent; the returned root is attached by the fragment manager.
        mLayout = (ViewGroup) inflater.inflate(R.layout.tk_fragment, null);

        initAudioVideoLayer();
        initTopLayer();
        initMenuOverlay();
        scheduleMenuAutoHide();
        startCallDurationCounter();
        refreshSignal();
        scheduleRefreshSignal();

        if (savedInstanceState == null) {

            switchAudioVideo(mCallType, false);

            // Wired or Bluetooth headset. With either one the speaker starts off, otherwise on,
            // for both audio and video.
            boolean headsetPlugged = mHeadsetPlugged || mBluetoothHeadsetPlugged;
            if (mCallType == VIDEO) {
                if (!headsetPlugged) {
                    setSpeakerOn(true);
                } else {
                    setSpeakerOn(false);
                }

                // With the default-mute flag the checkbox takes CallManager's last camera mute;
                // otherwise it is checked only when the camera is muted now. onClickStopVideo then
                // reads the checkbox and applies it.
                if (mVideoDefaultMute) {
                    mMenuManager.stopMyVideo.setChecked(mCallManager.mIsCameraLastMute.get());
                    onClickStopVideo();
                } else {
                    if (mCallManager.getCameraMuteState()) {
                        mMenuManager.stopMyVideo.setChecked(true);
                        onClickStopVideo();
                    }
                }
            } else {
                if (!headsetPlugged) {
                    setSpeakerOn(true);
                } else {
                    setSpeakerOn(false);
                }
            }

            if (mCallManager.getCacheSession() == null) {
                DebugLog.i(TAG, "getCacheSession is null!!");
            }

            // A conference mute carried on the cached session. In a meeting it also disables
            // member speaking, and it is shown on the mute button only for members who are not the
            // demonstrator; outside meetings it is always shown.
            if (mCallManager.getCacheSession() != null && mCallManager.getCacheSession().audioConfMute) {
                DebugLog.i(TAG, "audioConfMute is " + mCallManager.getCacheSession().audioConfMute);
                if (mCallManager.isMeeting()) {
                    mCallManager.disableMemberSpeak(true);
                    if (!mCallManager.isDemonstrator()) {
                        mMenuManager.mute.setSelected(mCallManager.getCacheSession().audioConfMute);
                        mAudioVideoLayer.setMute(mCallManager.getCacheSession().audioConfMute);
                    }
                } else {
                    mMenuManager.mute.setSelected(mCallManager.getCacheSession().audioConfMute);
                    mAudioVideoLayer.setMute(mCallManager.getCacheSession().audioConfMute);
                }
            }
        } else {
            restoreUiFromSavedState();
        }

        setupUIParams();

        // Created only after initFullscreenButn, because the helper's getElements hands over the
        // fullscreen and lock buttons.
        mOrientationFuction.create();
        restoreUiFromCache();
        CallSession session = CallManager.getInstance().getCacheSession();
        if (session != null) {
            DebugLog.i(TAG, "onCreateView : " + session.toString());
        }

        return mLayout;
    }

    /**
     * Decides top-overlay visibility from the configuration flags and from whether the menu is
     * hidden. For example, in portrait video with the menu hidden and
     * IS_ALLOW_VIDEO_PORTRAIT_HIDE_CAMERA true, the camera button becomes INVISIBLE and
     * unfocusable. If the flag is false or the menu is visible, it stays VISIBLE.
     */
    private void setupUIParams() {
        // The camera switch is offered only on video calls with more than one camera. The
        // orientation branches below may override this.
        mSwitchCameraButn.setVisibility(mCallType == VIDEO && mCallManager.getCameraCount() > 1 ? View.VISIBLE : View.GONE);
        if (isPortraitPhone()) {
            if (mCallType == VIDEO) {
                //视频，竖屏
                final boolean hided = mMenuLayer.getVisibility() != View.VISIBLE;
                mSwitchCameraButn.setVisibility(!mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_CAMERA || !hided ? View.VISIBLE : View.INVISIBLE);
                mSwitchCameraButn.setFocusable(!mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_CAMERA || !hided);
                mNameText.setVisibility(!mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_NAME || !hided ? View.VISIBLE : View.INVISIBLE);
                mEncryptIcon.setVisibility(!mIsEncrypt ? View.GONE : mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_NAME && hided ? View.INVISIBLE : View.VISIBLE);
                mTimeContainer.setVisibility(!mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_TIMER || !hided ? View.VISIBLE : View.INVISIBLE);
                mFullScreenButn.setVisibility(!mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_TOGGLE_SCREEN || !hided ? View.VISIBLE : View.INVISIBLE);
                mFullScreenButn.setFocusable(!mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_TOGGLE_SCREEN || !hided);
                mLockOrientationBtn.setVisibility(View.INVISIBLE);
                mLockOrientationBtn.setFocusable(false);
                setFullScreen(hided && mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_SYSTEM);
            }
        } else {
            //横屏，视频
            if (mCallType == VIDEO && mMenuLayer.getVisibility() != View.VISIBLE) {

                final boolean hided = mMenuLayer.getVisibility() != View.VISIBLE;
                mSwitchCameraButn.setVisibility(!mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_CAMERA || !hided ? View.VISIBLE : View.INVISIBLE);
                mSwitchCameraButn.setFocusable(!mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_CAMERA || !hided);
                mNameText.setVisibility(!mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_NAME || !hided ? View.VISIBLE : View.INVISIBLE);
                mEncryptIcon.setVisibility(!mIsEncrypt ? View.GONE : mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_NAME && hided ? View.INVISIBLE : View.VISIBLE);
                mTimeContainer.setVisibility(!mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_TIMER || !hided ? View.VISIBLE : View.INVISIBLE);
                mFullScreenButn.setVisibility(!mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_TOGGLE_SCREEN || !hided ? View.VISIBLE : View.INVISIBLE);
                mFullScreenButn.setFocusable(!mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_TOGGLE_SCREEN || !hided);
                mLockOrientationBtn.setVisibility(!mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_LOCK_SCREEN || !hided ? View.VISIBLE : View.INVISIBLE);
                mLockOrientationBtn.setFocusable(!mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_LOCK_SCREEN || !hided);
                setFullScreen(mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_SYSTEM);
            }
        }

        // While the menu is visible, the small video is lifted above it. In portrait the
        // navigation bar is added, for example 200 + 48 = 248 px. When the menu is hidden the
        // bottom margin drops to 0.
        if (mCallType == VIDEO) {
            if (mMenuLayer.getVisibility() == View.VISIBLE) {
                mAudioVideoLayer.setSmallVideoMargin(0, 0, mSmallVideoRightMargin, isPortraitPhone() ? mMenuHeight + mNavigateBarHeight : mMenuHeight);
            } else {
                mAudioVideoLayer.setSmallVideoMargin(0, 0, mSmallVideoRightMargin, 0);
                hideOverlayMenu();
            }
        } else {
            mLockOrientationBtn.setVisibility(View.INVISIBLE);
            mFullScreenButn.setVisibility(View.INVISIBLE);
        }

        updateName();

        mAudioVideoLayer.setIcons(mMuteByHimIcon, mLlytHoldByHimIcon, mObjectAnimator);
        mAudioVideoLayer.setCallType(mCallType);

        // Applied last, so portrait ends with system bars shown and landscape with them hidden,
        // whatever the branches above chose.
        setFullScreen(!isPortraitPhone());

        // Single meeting mode is on only in a meeting with a member count of 0 and a meeting role
        // other than 0 or 2. updateSingleModeUi repeats the same test.
        if (mCfg.IS_ENABLE_SINGLE_MODE) {
            mIsSingleMeetingMode = mCallManager.isMeeting() && mCallManager.getMeetingMemberCount() == 0 &&
                    (mCallManager.getMeetingRole() != 2 && mCallManager.getMeetingRole() != 0);
            mAudioVideoLayer.setSingleMeetingMode(mIsSingleMeetingMode);
        }
    }

    /**
     * Fills the name and subhead, or the caller info on the audio layer. A meeting subject
     * replaces the display name. Conference pattern 1 builds a title from the organizer in a
     * ThreadPool job: run builds the string, finish writes it to the views. A non-meeting call
     * shows the remote party.
     */
    private void updateName() {
        CallSession cs = mCallManager.updateSession();
        if (cs != null) {
            MeetingSession ms = cs.getMeetingInfo();
            if (cs != null) {
                if (ms != null) {

                    String name = cs.getFitDisplayName();
                    if (!TextUtils.isEmpty(ms.mSubject)) {
                        name = ms.mSubject;
                    }

                    if (ms.mConferencePattern == 1) {
                        ThreadPool.post(new Job<String>("GetUserName") {
                            @Override
                            public String run() {
                                String name;
                                final String userName = CloudManager.getInstance().getUserName();

                                if (TextUtils.isEmpty(userName)) {
                                    DebugLog.e(TAG, "setupUIParams cp or cp.userName is null!");
                                }

                                // Both branches format the same title template, with the current
                                // user's name when it equals the organizer and with the organizer
                                // otherwise.
                                if (TextUtils.equals(userName, ms.mOrganizer)) {
                                    name = getResources().getString(R.string.tk_meeting_default_title, userName);
                                } else {
                                    name = getResources().getString(R.string.tk_meeting_default_title, ms.mOrganizer);
                                }

                                return name;
                            }

                            @Override
                            public void finish(String name) {
                                // finish runs after run, so the call type and views are checked at
                                // that moment. For audio the title goes to the layer's caller info
                                // instead of the name text.
                                if (mCallType == VIDEO) {
                                    if (mNameText != null && mSubheadText != null) {
                                        mNameText.setText(name);
                                        if (!TextUtils.isEmpty(ms.mNumber)) {
                                            mSubheadText.setText("ID:" + ms.mNumber);
                                        }

                                        mEncryptIcon.setVisibility(mIsEncrypt ? View.VISIBLE : View.GONE);
                                    }
                                } else {
                                    mAudioVideoLayer.setCallerInfo(name, ms.mNumber);
                                }
                            }
                        });
                    } else {

                        if (mCallType == VIDEO) {
                            mNameText.setText(name);
                            if (!TextUtils.isEmpty(cs.getMeetingInfo().mNumber)) {
                                mSubheadText.setText("ID:" + cs.getMeetingInfo().mNumber);
                            }

                            mEncryptIcon.setVisibility(mIsEncrypt ? View.VISIBLE : View.GONE);
                        } else {
                            if (!TextUtils.isEmpty(cs.getMeetingInfo().mNumber)) {
                                mAudioVideoLayer.setCallerInfo(name, cs.getMeetingInfo().mNumber);
                            }
                        }
                    }
                } else {
                    // When remoteDisplayName has text it is replaced by getFitDisplayName, and if
                    // that is empty, by the cloud contact name for remoteUserName. An empty
                    // remoteDisplayName is used unchanged.
                    String name;
                    name = cs.remoteDisplayName;

                    if (!TextUtils.isEmpty(name)) {
                        name = cs.getFitDisplayName();
                        if (TextUtils.isEmpty(name)) {
                            name = ContactManager.getInstance().getCloudNameByNumber(cs.remoteUserName);
                        }
                    }

                    mNameText.setText(name);

                    if (!TextUtils.isEmpty(cs.remoteUserName)) {
                        mSubheadText.setText(cs.remoteUserName);
                        mAudioVideoLayer.setCallerInfo(name, cs.remoteUserName);
                    }

                    DebugLog.i(TAG, "name : " + name + " , Subhead ：" + cs.remoteDisplayName);
                }

                DebugLog.e(TAG, "IsEncrypt " + cs.isEncrypt);
                // Stored after the texts are set, so the encryption icon updated earlier in this
                // call used the previous value. Later visibility updates use this one.
                mIsEncrypt = cs.isEncrypt;
            } else {
                DebugLog.e(TAG, "bug here, session is null!!");
            }
        }
    }

    /**
     * Redoes what onPause undid: the orientation listener, wake locks, brightness override and,
     * where the configuration allows, fullscreen that matches the menu's visibility.
     */
    @Override
    public void onResume() {
        super.onResume();
        DebugLog.i(TAG, "onResume");
        mOrientationFuction.start();

        updateWakeLocks();
        overrideBrightnessMode();
        if (isPortraitPhone() && mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_SYSTEM) {
            setFullScreen(mMenuLayer.getVisibility() != View.VISIBLE);
        }
        if (!isPortraitPhone() && mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_SYSTEM) {
            setFullScreen(mMenuLayer.getVisibility() != View.VISIBLE);
        }
    }

    /**
     * Drops both wake locks, restores brightness and shows the system bars, so nothing stays
     * forced while another screen is in front. The call is marked background and the camera reset
     * only when the pause is not part of minimizing.
     */
    @Override
    public void onPause() {
        super.onPause();
        DebugLog.i(TAG, "onPause");
        mOrientationFuction.stop();

        releaseScreenWakelock();
        releaseProximityWakelock();
        restoreBrightnessMode();
        setFullScreen(false);
        if (!mIsPreMinimize) {
            mCallManager.setCallActivityForeground(false);
            mCallManager.resetCamera();
        }
    }

    /**
     * Undoes onCreate's registrations. The proximity listener is removed under the same
     * configuration flag that switchAudioVideo uses to register it, so the two stay paired.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.i(TAG, "onDestroy");

        if (mCfg.IS_ENABLE_AUDIO_PROXIMITY_SPEAKER_OFF) {
            mSensorManager.unregisterListener(mProximityListener);
        }
        mCallManager.unregisterCallListener(mCallLsnr);
        mCallManager.unregisterCameraStateListener(mCameraStateListener);
        NotifyManager.instance().unRegistConferenceLsnr(mConfLsnr);
        HeadsetNotifier.getInstance().unregisterListener(this);
        BluetoothNotifier.getInstance().unregisterListener(this);

        // Sheets are closed and the Handler's repeating messages removed, so no timer or sheet
        // callback touches this fragment after it is destroyed.
        dismissAllPopWindow();

        cancelCallDurationCount();
        cancelRefreshSignal();
        cancelMenuAutoHide();
        restoreBrightnessMode();

        BatteryNotifier.getInstance().unregisterListener(this);
        mKeyRegister.unregisterKeyListener(this);
        setFullScreen(false);

        if (mCallType == VIDEO) {
        }
    }

    /**
     * Pushes the top overlay below the status bar, then inflates its children.
     * updateTopLayerLayoutParams must run last because it refers to the fullscreen button's id.
     */
    private void initTopLayer() {
        mTopOverlay = (ViewGroup) mLayout.findViewById(R.id.topOverlay);
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTopOverlay.getLayoutParams();
        lp.topMargin = DisplayUtils.getStatusBarHeight(getActivity());
        mTopOverlay.setLayoutParams(lp);
        initTimeText();
        initNameContainer();
        initSwitchCameraButn();
        initFullscreenButn();
        initToast();
        updateTopLayerLayoutParams();
    }

    /**
     * Pins the name container to the left edge and ends it left of the fullscreen button, so a
     * long name cannot run under the top-right buttons.
     */
    private void updateTopLayerLayoutParams() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mNameContainer.getLayoutParams();
        lp.addRule(RelativeLayout.LEFT_OF, R.id.fullScreen);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mNameContainer.setLayoutParams(lp);
    }

    /**
     * Inflated into the top overlay and hidden; setupUIParams shows it only for video with more
     * than one camera. On TV the button is removed from the overlay again.
     */
    private void initSwitchCameraButn() {
        mInflater.inflate(R.layout.tk_switch_camera, mTopOverlay);
        mSwitchCameraButn = mLayout.findViewById(R.id.switchCamera);
        mSwitchCameraButn.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSwitchCameraButn.getLayoutParams();
        lp.rightMargin = mTopContainerRightMargin;
        mSwitchCameraButn.setOnClickListener(this);
        mAudioVideoLayer.addClickableView(mSwitchCameraButn);

        if (isTv) {
            mTopOverlay.removeView(mSwitchCameraButn);
        }

    }

    /**
     * The icon shows the action a tap performs: enter fullscreen in portrait, exit fullscreen in
     * landscape. The button sits left of the camera switch.
     */
    private void initFullscreenButn() {
        mInflater.inflate(R.layout.tk_fullscreen_layer, mTopOverlay);
        mFullScreenButn = (ImageView) mLayout.findViewById(R.id.fullScreen);
        if (mCallType == VIDEO) {
            mFullScreenButn.setVisibility(View.VISIBLE);
        }

        if (isPortraitPhone()) {
            mFullScreenButn.setBackgroundResource(R.drawable.tk_butn_fullscreen);
        } else {
            mFullScreenButn.setBackgroundResource(R.drawable.tk_butn_exit_fullscreen);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFullScreenButn.getLayoutParams();
        lp.rightMargin = mTopContainerRightMargin;
        lp.addRule(RelativeLayout.LEFT_OF, R.id.switchCamera);
        mFullScreenButn.setLayoutParams(lp);
        mAudioVideoLayer.addClickableView(mFullScreenButn);
        mLockOrientationBtn = (ImageView) mLayout.findViewById(R.id.orientation_lock);

        // On TV the lock button is hidden and the fullscreen button removed from the overlay.
        if (isTv) {
            mLockOrientationBtn.setVisibility(View.GONE);
            mTopOverlay.removeView(mFullScreenButn);
        }
    }

    /**
     * Looks up the name, subhead and status icons. It also builds the hold icon's blink, which
     * fades alpha from 1 to 0 and back over 800 ms each way and repeats until stopped.
     */
    private void initNameContainer() {
        mInflater.inflate(R.layout.tk_name_container, mTopOverlay);
        mNameContainer = mLayout.findViewById(R.id.nameContainer);
        mNameText = (TextView) mLayout.findViewById(R.id.name);
        mSubheadText = (TextView) mLayout.findViewById(R.id.subhead);

        mEncryptIcon = mLayout.findViewById(R.id.iconEncrypt);
        mMuteByHimIcon = mLayout.findViewById(R.id.iconMuteByHim);

        mLlytHoldByHimIcon = mLayout.findViewById(R.id.llyt_hold_by_him);
        mIvHoldByHimIcon = (ImageView) mLayout.findViewById(R.id.iconHoldByHim);
        mObjectAnimator = ObjectAnimator.ofFloat(mIvHoldByHimIcon, "alpha", 1.0f, 0.0f);
        mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mObjectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mObjectAnimator.setDuration(800);
        mTopOverlay.setFocusable(false);
    }

    /**
     * The tip banner starts hidden; setTipText shows it. Its button clears the tip and turns off
     * further unstable-network tips.
     */
    private void initToast() {
        mInflater.inflate(R.layout.tk_toast, mTopOverlay);
        mToastViewContainer = (ViewGroup) mTopOverlay.findViewById(R.id.toast_window);
        mToastViewContainer.setVisibility(View.GONE);
        mToastView = (TextView) mTopOverlay.findViewById(R.id.textView);
        mToastBtn = (TextView) mTopOverlay.findViewById(R.id.toast_btn);
        mToastBtn.setOnClickListener(this);
        mToastBtn.setOnFocusChangeListener(this);
        mAudioVideoLayer.addClickableView(mToastBtn);
    }

    /**
     * The timer row opens the statistics view on click. In developer mode a long press starts
     * FramingDump recording.
     */
    private void initTimeText() {
        mTimeContainer = (ViewGroup) mLayout.findViewById(R.id.time_container);
        mTimeText = (TextView) mLayout.findViewById(R.id.call_timer);
        mMenuSignal = (ImageView) mLayout.findViewById(R.id.signal);
        if (SettingsManager.getInstance().getDevelopEnable()) {
            mTimeContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    FramingDump.getInstance().start();
                    ToastUtil.toast(mActivity, "开始录音！");
                    return true;
                }
            });
        }

        mTimeContainer.setOnClickListener(this);
    }

    /**
     * The MenuManager is created once and reused across rebuilds; only its settings are applied
     * again. The conference pattern comes from the cached session's meeting info and is 0 when
     * there is none.
     */
    private void initMenuOverlay() {
        mBottomLayer = (ViewGroup) mLayout.findViewById(R.id.bottom_layer);
        mMenuLayer = (ViewGroup) mLayout.findViewById(R.id.overlayMenu);
        mMenuLayer.setOnTouchListener(mMenuLayerTouchLsnr);

        if (mMenuManager == null) {
            mMenuManager = MenuManager.create();
        }
        int confPattern = 0;
        CallSession session = mCallManager.getCacheSession();
        if (session != null && session.getMeetingInfo() != null) {
            confPattern = session.getMeetingInfo().mConferencePattern;
        }
        mMenuManager.setMeeting(mCallManager.isMeeting()).setVideo(mCallType == VIDEO).
                setPortrait(isPortraitPhone()).setSdk(SettingsManager.getInstance().getSdkEnable()).
                setTv(isTv).
                setConferencePattern(confPattern).setOnClickListener(this)
                .setOnFocusChangeListener(this).inflateMenu(mMenuLayer, getActivity()).updateMenu();

        updateHandup();

        mMenuContainer = mLayout.findViewById(R.id.talking_menu);
        // Focus goes to hang-up after 100 ms, once the freshly inflated menu can take focus, so
        // key navigation starts on the hang-up button.
        mMenuManager.hangup.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMenuManager.hangup.requestFocus();
            }
        }, 100);
    }

    /**
     * Turns focusability of the visible menu items and the tip button on or off. It is called with
     * false while a sheet or overlay covers the screen, so key focus cannot move behind it. With
     * true, focus returns to the item last clicked.
     */
    private void setMenuFocus(boolean hasFocus) {
        if (mToastBtn != null && mToastBtn.getVisibility() == View.VISIBLE)
            mToastBtn.setFocusable(hasFocus);

        if (mMenuManager.mute != null && mMenuManager.mute.getVisibility() == View.VISIBLE)
            mMenuManager.mute.setFocusable(hasFocus);

        if (mMenuManager.stopMyVideo != null && mMenuManager.stopMyVideo.getVisibility() == View.VISIBLE)
            mMenuManager.stopMyVideo.setFocusable(hasFocus);

        if (mMenuManager.switchSpeaker != null && mMenuManager.switchSpeaker.getVisibility() == View.VISIBLE)
            mMenuManager.switchSpeaker.setFocusable(hasFocus);

        if (mMenuManager.dtmf != null && mMenuManager.dtmf.getVisibility() == View.VISIBLE)
            mMenuManager.dtmf.setFocusable(hasFocus);

        if (mMenuManager.more != null && mMenuManager.more.getVisibility() == View.VISIBLE)
            mMenuManager.more.setFocusable(hasFocus);

        if (mMenuManager.hangup != null && mMenuManager.hangup.getVisibility() == View.VISIBLE)
            mMenuManager.hangup.setFocusable(hasFocus);

        if (mMenuManager.handsup != null && mMenuManager.handsup.getVisibility() == View.VISIBLE)
            mMenuManager.handsup.setFocusable(hasFocus);

        if (mMenuManager.hideSmallVideo != null && mMenuManager.hideSmallVideo.getVisibility() == View.VISIBLE)
            mMenuManager.hideSmallVideo.setFocusable(hasFocus);

        if (mMenuManager.signal != null && mMenuManager.signal.getVisibility() == View.VISIBLE)
            mMenuManager.signal.setFocusable(hasFocus);

        if (hasFocus && mCurrentFocusView != null)
            mCurrentFocusView.requestFocus();
    }

    /**
     * The layer is the tap target for showing and hiding the menu. It reports screen-share pages
     * through mVidePageIndicatorCreator and small-video minimize changes through
     * mOnSmallVideoHiddenListner.
     */
    private void initAudioVideoLayer() {
        mAudioVideoLayer = (AudioVideoLayer) mLayout.findViewById(R.id.audioVideoLayer);
        mAudioVideoLayer.setOnClickListener(this);

        mIndicatorContainer = (ViewGroup) mLayout.findViewById(R.id.video_indicator_container);
        mChangeScreenBtn = (TextView) mLayout.findViewById(R.id.change_screen);
        mVideoIndicatorGroup = (RadioGroup) mLayout.findViewById(R.id.video_indicator_group);
        mChangeScreenBtn.setOnClickListener(this);
        mAudioVideoLayer.initVideoPageIndicator(mVidePageIndicatorCreator);
        mAudioVideoLayer.setOnSmallVideoMinimizeLsnr(mOnSmallVideoHiddenListner);
    }

    /**
     * Any pending lock-hide message is removed before a new one is sent, so each tap restarts the
     * five-second timeout. Audio calls never schedule it.
     */
    private void scheduleLockScreenAutoHide() {

        DebugLog.i(TAG, "scheduleMenuAutoHide");
        if (mCallType == VIDEO) {
            mHandler.removeMessages(MSG_HIDE_LOCK);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_LOCK, MENU_HIDE_DELAY);
        }
    }

    private void cancelLockScreenAutoHide() {
        DebugLog.i(TAG, "cancelMenuAutoHide");
        if (mCallType == VIDEO) {
            mHandler.removeMessages(MSG_HIDE_LOCK);
        }
    }

    /**
     * Never auto-hides on TV or when SettingsManager reports on-hook. For video, any pending hide
     * is removed first, so only one is ever queued and each call restarts the five seconds.
     */
    private void scheduleMenuAutoHide() {

        if (JavaInterface.isTv() || SettingsManager.getInstance().getOnHook())
            return;

        DebugLog.i(TAG, "scheduleMenuAutoHide");
        if (mCallType == VIDEO) {
            mHandler.removeMessages(MSG_HIDE_MENU);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_MENU, MENU_HIDE_DELAY);
        }
    }

    private void cancelMenuAutoHide() {
        DebugLog.i(TAG, "cancelMenuAutoHide");
        if (mCallType == VIDEO) {
            mHandler.removeMessages(MSG_HIDE_MENU);
        }
    }

    /**
     * After hang-up is clicked it stops re-arming, which ends the polling loop driven by
     * handleMessage.
     */
    private void scheduleRefreshSignal() {
        if (!mHangupClicked) {
            mHandler.removeMessages(MSG_REFRESH_SIGNAL);
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_SIGNAL, REFRESH_SIGNAL_DURATION);
        }
    }

    private void cancelRefreshSignal() {
        mHandler.removeMessages(MSG_REFRESH_SIGNAL);
    }

    /**
     * Maps the cached signal level to an icon: 1 to 3 get their own icons, 4 shows full, and any
     * other value keeps the no-signal icon. A level below 2 marks the network unstable and shows
     * the tip. For example, level 1 shows the first icon with the tip, and level 2 shows the
     * second icon with the tip cleared.
     */
    private void refreshSignal() {
        if (!mHangupClicked && isAdded()) {
            int iconRes = R.drawable.tk_status_no_signal;
            int level = mCallManager.getCachedSignalLevel();

            switch (level) {
                case 1:
                    iconRes = R.drawable.tk_status_1;
                    break;
                case 2:
                    iconRes = R.drawable.tk_status_2;
                    break;
                case 3:
                    iconRes = R.drawable.tk_status_3;
                    break;
                case 4:
                    iconRes = R.drawable.tk_status_full;
                    break;
            }
            mMenuSignal.setImageResource(iconRes);

            if (level < 2) {
                mNetworkUnstable = true;
            } else {
                mNetworkUnstable = false;
            }

            String tip = mNetworkUnstable ? getString(R.string.tk_network_unstable) : "";
            setTipText(tip);
        }
    }

    /**
     * Sends the first tick one second from now. handleMessage then re-sends it every second until
     * cancelCallDurationCount removes it.
     */
    private void startCallDurationCounter() {
        DebugLog.i(TAG, "startCallDurationCount");
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_CALL_DURATION, 1000);
    }

    private void cancelCallDurationCount() {
        DebugLog.i(TAG, "cancelCallDurationCount");
        mHandler.removeMessages(MSG_UPDATE_CALL_DURATION);
    }

    /**
     * Handles every message sent to mHandler on the Handler's thread and always returns true. The
     * duration and signal cases re-schedule themselves, forming the two repeating loops.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_HIDE_MENU:
                hideOverlayMenu();
                break;
            case MSG_UPDATE_CALL_DURATION:

                // Elapsed seconds are now minus the session's establish time, divided by 1000. For
                // example, 3 725 000 ms gives 3725, shown as 01:02:05. With no session the
                // establish time is 0.
                CallSession session = mCallManager.updateSession();
                long establishTime = 0;
                if (session != null) {
                    establishTime = session.establishTimeMills;
                }

                mTimeText.setText(toDurationString((int) ((System.currentTimeMillis() - establishTime) / 1000)));
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_CALL_DURATION, 1000);
                break;
            case MSG_REFRESH_SIGNAL:
                refreshSignal();
                scheduleRefreshSignal();
                break;
            case MSG_MUTE_BY_HIM:
                mAudioVideoLayer.onMuteByHim(mCallManager.isMuteByHim());
                break;
            case MSG_HOLD_BY_HIM:
                mAudioVideoLayer.onHoldByHim(mCallManager.isHoldByHim());
                break;

            case MSG_HAND_UP_CHANGE:
                updateHandup();
                break;

            case MSG_HIDE_LOCK:
                hideScreenLockButn();
                break;
        }
        return true;
    }

    /**
     * Sends a view id to its action. Most menu items first restart the auto-hide and close the
     * other sheets, then record the view as mCurrentFocusView so setMenuFocus(true) can return
     * focus there after a sheet closes.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.audioVideoLayer) {
            dismissAllPopWindow();
            onClickAudioVideoLayer();
        } else if (id == R.id.time_container || id == R.id.btn_statistic) {
            resetMenuAutoHide(view);
            this.onClickSignal();
            mCurrentFocusView = view;
        } else if (id == R.id.mute) {
            resetMenuAutoHide(view);
            this.onClickMute();
            mCurrentFocusView = view;
        } else if (id == R.id.mute_video) {
            resetMenuAutoHide(view);
            this.onClickStopVideo();
            mCurrentFocusView = view;
        } else if (id == R.id.switchSpeaker) {
            resetMenuAutoHide(view);
            this.onClickSwitchSpeaker();
            mCurrentFocusView = view;
        } else if (id == R.id.dtmf) {
            resetMenuAutoHide(view);
            this.onClickDtmf();
            mCurrentFocusView = view;
        } else if (id == R.id.hangup) {
            resetMenuAutoHide(view);
            // In a meeting, presenters and creators get the end-or-leave menu instead of hanging
            // up directly.
            if (mCallManager.isMeeting() && (mCallManager.isPresenter() || mCallManager.isMeetCreator()))//呼叫结束菜单
                createCloseMeetMenu();
            else
                onClickHangup();
            mCurrentFocusView = view;
        } else if (id == R.id.switchCamera) {
            onClickSwitchCamera();
        } else if (id == R.id.more) {
            resetMenuAutoHide(view);
            onClickMore(view, mLayout);
            mCurrentFocusView = view;
        } else if (id == R.id.change_screen) {
            onChangeScreen();
        } else if (id == R.id.hideSmallVideo) {
            onClickHideSmallVideo();
            mCurrentFocusView = view;
        } else if (id == R.id.handup) {
            resetMenuAutoHide(view);
            this.onClickHandup();
            mCurrentFocusView = view;
        } else if (id == R.id.toast_btn) {
            mCurrentFocusView = view;
            if (mEnableUnstableNetNotify) {
                mEnableUnstableNetNotify = false;
            }

            setTipText("");
        } else if (id == R.id.members) {
            this.onClickMemberList();
        } else if (id == R.id.invite) {
            this.onClickInvite();
        } else if (id == R.id.minimize) {
            this.onClickMinimize();
        } else {
            resetMenuAutoHide(view);
        }
    }

    /**
     * Restarts the auto-hide timer and closes every sheet except the one that belongs to the
     * clicked item, so tapping the same item can toggle its own sheet.
     */
    private void resetMenuAutoHide(View view) {
        scheduleMenuAutoHide();
        dismissAllPopWindowExcept(view.getId());
    }

    /**
     * Flips the flag and tells the layer to minimize the small video when the flag is now false. A
     * flag of true calls setSmallVideoMinimize(false).
     */
    private void onClickHideSmallVideo() {
        mIsHideSmallVideo = !mIsHideSmallVideo;
        DebugLog.i(TAG, "onClickHideSmallVideo smallVideoVisible " + mIsHideSmallVideo);
        mAudioVideoLayer.setSmallVideoMinimize(!mIsHideSmallVideo);
    }

    /**
     * Cleared on each camera switch and set again on the UI thread by onCameraStateChanged. Taps
     * in between still post the event but do not switch.
     */
    private boolean mSwitchCameraClickAble = true;

    private synchronized void onClickSwitchCamera() {
        TalkManager.getInstance().postTalkEvent(18, null);
        if(mSwitchCameraClickAble) {
            DebugLog.i(TAG, "onClickSwitchCamera");
            mCallManager.switchCamera();
            mSwitchCameraClickAble = false;
        }
    }

    /**
     * The sheet is built once and reused. Button index 0 finishes the conference for everyone
     * through YmsConferenceManager, and index 1 only hangs up this member. Closing the sheet
     * restarts auto-hide and restores menu focus.
     */
    private void createCloseMeetMenu() {
        DebugLog.i(TAG, "createCloseMeetMenu");
        cancelMenuAutoHide();

        if (mCloseMeetMenu == null) {
            mCloseMeetMenu = ActionSheet.createBuilder(getActivity())
                    .setCancelButtonTitle(R.string.tk_cancel)
                    .setAnimationEnable(false)
                    .setMsgText(getString(R.string.tk_submenu_msg))
                    .setOtherButtonTitles(getString(R.string.tk_submenu_close_meet), getString(R.string.tk_submenu_leave_meet))
                    .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            scheduleMenuAutoHide();
                            setMenuFocus(true);
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            if (index == 0) {
                                CallSession session = mCallManager.updateSession();
                                if (session == null) {
                                    DebugLog.e(TAG, "finishConference Error : updateSession is null!");
                                    return;
                                }
                                //关闭会议
                                int code = mConfManager.finishConference(session.getId());
                                // A negative code from finishConference is only logged; no toast
                                // is shown.
                                if (code < 0) {
                                    println("finishConference error : " + code);
                                }
                            } else if (index == 1) {
                                //离开会议
                                onClickHangup();
                            }
                        }
                    }).create();
            mCloseMeetMenu.setNavigationTransparent(true);
        }

        mCloseMeetMenu.show(getFragmentManager());
        setMenuFocus(false);
    }

    /**
     * mHangupClicked stops the signal polling. The actual call teardown is left to the listener.
     */
    private void onClickHangup() {
        DebugLog.i(TAG, "onClickHangup");
        mHangupClicked = true;

        if (mLsnr != null) {
            mLsnr.onTalkingHangup();
        }

        TalkManager.getInstance().postTalkEvent(6, null);
    }

    /**
     * The digits typed so far. The DTMF sheet receives it in createDtmfWindow, and
     * saveInstanceState stores it, so the digits survive rebuilds.
     */
    private StringBuilder mDtmfString = new StringBuilder();

    /**
     * Toggles the DTMF sheet with the button's selection. It will not open while the hide
     * animation runs, because the menu it belongs to is sliding away.
     */
    private void onClickDtmf() {
        DebugLog.i(TAG, "onClickDtmf");
        TalkManager.getInstance().postTalkEvent(4, null);
        if (mMenuManager.dtmf.isSelected()) {
            mMenuManager.dtmf.setSelected(false);
            dismissDtmfWindow();
        } else {
            if (mHideAnim != null && mHideAnim.isRunning()) {
                DebugLog.e(TAG, "menu hiding, skip show dtmf window");
                return;
            }
            mMenuManager.dtmf.setSelected(true);
            createDtmfWindow();
        }
    }

    /**
     * In a meeting it shows the invite menu; otherwise the upgrade menu. Clearing the other
     * sheet's field forces it to be rebuilt the next time, with titles that match the current
     * state. Outside SDK mode the call is upgraded to a conference with no invitees before the
     * menu opens.
     */
    private void onClickInvite() {
        DebugLog.i(TAG, "onClickInvite");
        dismissAllPopWindow();
        cancelMenuAutoHide();
        if (mCallManager.isMeeting()) {
            mUpdateTalkSheet = null;
            DebugLog.i(TAG, "createInviteMenu");
            createInviteMenu();
        } else {
            mMeetInviteSheet = null;
            DebugLog.i(TAG, "createUpdateTalkMenu");
            if (!SettingsManager.getInstance().getSdkEnable()) {
                mCallManager.upgradeTalkToConference(new ArrayList<String>(), mCallType == VIDEO);
            }
            createUpdateTalkMenu();
        }
    }

    /**
     * The new state is remembered in mUserSpeakerOn so headsetChanged can restore it when a
     * headset is unplugged.
     */
    private void onClickSwitchSpeaker() {
        DebugLog.i(TAG, "onClickSwitchSpeaker");
        mUserSpeakerOn = !mMenuManager.switchSpeaker.isSelected();
        setSpeakerOn(mUserSpeakerOn);
    }

    /**
     * Skipped during the hide animation. Otherwise the lazily created more-menu sheet is shown
     * anchored at the tapped view, and menu focus and auto-hide are paused until
     * onMoreMenuDialogDismiss.
     */
    private void onClickMore(View view, ViewGroup parent) {
        if (mHideAnim != null && mHideAnim.isRunning()) {
            DebugLog.e(TAG, "menu hiding, skip show menu window");
            return;
        }

        DebugLog.i(TAG, "createCloseMeetMenu");
        createMoreMenuWindow(false);
        cancelMenuAutoHide();
        mMoreMenuSheet.show(getFragmentManager(), view);
        setMenuFocus(false);
    }

    /**
     * While the member list covers the screen, the proximity lock is released so the screen stays
     * on, and re-acquired when the list is removed. The menu is then refreshed, because meeting
     * rights may have changed.
     */
    private void onClickMemberList() {
        DebugLog.i(TAG, "onClickMemberList");
        MeetingMemberListFragment.show(getChildFragmentManager(), new OverlayerListener() {
            @Override
            public void onCover() {
                if (mProximityLock != null) {
                    mShouldRevertProximityLock = true;
                    releaseProximityWakelock();
                }
                cancelMenuAutoHide();
            }

            @Override
            public void onRemove() {
                if (mShouldRevertProximityLock) {
                    acquireProximityWakelock();
                }
                scheduleMenuAutoHide();
                if (mCallManager.isMeeting() && mMenuManager != null) {
                    mMenuManager.updateMenu();
                }
            }
        });
    }

    private void onClickFeedback() {
    }

    private void onClickLayerCtrl() {
        LayerControllMainFragment.show(getChildFragmentManager());
    }

    /**
     * Acts on the speak status that updateHandup stored as the button's tag. When no tag has been
     * set yet it first requests to speak.
     */
    private void onClickHandup() {
        DebugLog.i(TAG, "onClickHandup");

        if (mMenuManager.handsup.getTag() == null) {
            mCallManager.requestSpeak();
        }

        mMenuManager.handsup.requestFocus();

        int speakStatus = (int) mMenuManager.handsup.getTag();
        switch (speakStatus) {
            case MEETING_SPEAK_STATUS_NORMAL:
                TalkManager.getInstance().postTalkEvent(20, null);
                mCallManager.requestSpeak();
                toast(getResources().getString(R.string.tk_meeting_request_speak));
                DebugLog.i(TAG, "requestSpeak");
                break;
            case MEETING_SPEAK_STATUS_HANDUP:
                TalkManager.getInstance().postTalkEvent(21, null);
                mCallManager.cancelRequestSpeak();
                toast(getResources().getString(R.string.tk_meeting_cancel_speak));
                DebugLog.i(TAG, "cancelRequestSpeak");
                break;
            case MEETING_SPEAK_STATUS_MUTE:
                TalkManager.getInstance().postTalkEvent(3, null);
                mCallManager.disableMemberSpeak(false);
                DebugLog.i(TAG, "disableMemberSpeak");
                break;
            case MEETING_SPEAK_STATUS_UNMUTE:
                TalkManager.getInstance().postTalkEvent(22, null);
                mCallManager.disableMemberSpeak(true);
                DebugLog.i(TAG, "disableMemberSpeak");
                break;
            default:
                TalkManager.getInstance().postTalkEvent(20, null);
                mCallManager.requestSpeak();
                DebugLog.i(TAG, "onClickHandup other");
                break;
        }
    }

    /**
     * Defaults to on. headsetChanged uses it to choose the speaker state once no headset is
     * plugged in.
     */
    private boolean mUserSpeakerOn = true;

    private void onChangeScreen() {
        DebugLog.i(TAG, "onChangeScreen");
        mAudioVideoLayer.changeRemoteScreen();
    }

    /**
     * Pauses AudioFraming, sets the speakerphone and chooses SCO, then re-enables it after a 200
     * ms sleep on the calling thread. With the speaker off and both headsets plugged in, the
     * later-plugged one wins: a Bluetooth tick greater than the wired tick starts SCO; otherwise
     * SCO is stopped. Noise blocking follows the setting only on the speaker.
     */
    private void setSpeakerOn(boolean on) {
        DebugLog.i(TAG, "setSpeakerOn " + on + ",HeadsetPlugged " +
                mHeadsetPlugged + ",BluetoothHeadsetPlugged " + mBluetoothHeadsetPlugged);

        if (mMenuManager.switchSpeaker != null) {
            mMenuManager.switchSpeaker.setSelected(on);
        }

        AudioFraming.getInstance().rest();
        CallManager.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(on);
        // Turning the speaker on first stops any SCO link, so audio leaves the Bluetooth headset.
        if (on) {
            if (mAudioManager.isBluetoothScoOn()) {
                DebugLog.i(TAG, "stopBluetoothSco");
                mAudioManager.stopBluetoothSco();
                mAudioManager.setBluetoothScoOn(false);
            }

            mCallManager.setAudioMode(1);
            TalkManager.getInstance().postTalkEvent(5, null);
        } else {
            if (mBluetoothHeadsetPlugged && mHeadsetPlugged) {
                if (BluetoothNotifier.getInstance().getPluggedTick() > HeadsetNotifier.getInstance().getPluggedTick()) {
                    // SCO is started only if the platform allows it off-call and it is not already
                    // on. The receiver completes the link when the connected state arrives.
                    if (mBluetoothHeadsetPlugged && mAudioManager.isBluetoothScoAvailableOffCall() && !mAudioManager.isBluetoothScoOn()) {
                        DebugLog.i(TAG, "startBluetoothSco");
                        registerBloothReceiver();
                        mAudioManager.startBluetoothSco();
                    }
                } else {
                    DebugLog.i(TAG, "stopBluetoothSco");
                    mAudioManager.stopBluetoothSco();
                    mAudioManager.setBluetoothScoOn(false);
                    mAudioManager.setSpeakerphoneOn(false);
                }
            } else if (mBluetoothHeadsetPlugged) {
                if (mBluetoothHeadsetPlugged && mAudioManager.isBluetoothScoAvailableOffCall() && !mAudioManager.isBluetoothScoOn()) {
                    DebugLog.i(TAG, "startBluetoothSco");
                    registerBloothReceiver();
                    mAudioManager.startBluetoothSco();
                }
            } else {
                if (mHeadsetPlugged) {
                    DebugLog.i(TAG, "stopBluetoothSco");
                    mAudioManager.stopBluetoothSco();
                    mAudioManager.setBluetoothScoOn(false);
                }
            }

            TalkManager.getInstance().postTalkEvent(23, null);
            mCallManager.setAudioMode(AudioManager.MODE_IN_CALL);
        }
        if (on) {
            mCallManager.enableNoiseBlock(SettingsManager.getInstance().isNoiceBlockEnable());
        } else {
            mCallManager.enableNoiseBlock(false);
        }

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AudioFraming.getInstance().work();
    }

    /**
     * Finishes SCO setup. On the connected state it turns SCO on and unregisters itself. On any
     * other state it waits one second on the thread delivering the broadcast and starts SCO again,
     * so it keeps retrying until a connection or detachment.
     */
    private BroadcastReceiver mBloothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

            if (isAdded()) {
                if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
                    DebugLog.i(TAG, "AudioManager.SCO_AUDIO_STATE_CONNECTED");
                    mAudioManager.setBluetoothScoOn(true);
                    unRegisterBloothReceiver();
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mAudioManager.setBluetoothScoOn(true);
                    mAudioManager.startBluetoothSco();
                }
            }
        }
    };

    /**
     * Registration failures are logged and ignored, so setSpeakerOn goes on to start SCO anyway.
     */
    private void registerBloothReceiver() {
        try {
            getActivity().registerReceiver(mBloothReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
        } catch (Exception e) {
            DebugLog.e(TAG, "registerReceiver mBloothReceiver error");
            e.printStackTrace();
        }
    }

    private void unRegisterBloothReceiver() {
        DebugLog.i(TAG, "stop bluetooth recording");
        try {
            getActivity().unregisterReceiver(mBloothReceiver);
        } catch (Exception e) {
            DebugLog.e(TAG, "unregisterReceiver mBloothReceiver error");
            e.printStackTrace();
        }
    }

    /**
     * Applies a call type. Audio locks portrait unless auto-rotation is allowed, shows the speaker
     * toggle, uses the proximity sensor and restores brightness. Video shows the camera toggle and
     * overrides brightness. Audio routing is recomputed only when not restoring.
     */
    private void switchAudioVideo(int callType, boolean restore) {
        DebugLog.i(TAG, "switchAudioVideo " + callType);
        mCallType = callType;
        if (mCallType == AUDIO && !mCfg.IS_ALLOW_AUDIO_AUTO_SCREEN_ORIENTATION) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mAudioVideoLayer.setCallType(mCallType);

        if (mCallType == AUDIO) {
            if (mMenuManager.switchSpeaker != null) {
                mMenuManager.containerSwitchSpeaker.setVisibility(View.VISIBLE);
            }
            if (mMenuManager.stopMyVideo != null) {
                mMenuManager.containerStopMyVideo.setVisibility(View.GONE);
            }

            if (mCfg.IS_ENABLE_AUDIO_PROXIMITY_SPEAKER_OFF) {
                mSensorManager.registerListener(mProximityListener, mSensor, SensorManager.SENSOR_DELAY_UI);
            }
            restoreBrightnessMode();
        } else {
            if (mMenuManager.switchSpeaker != null) {
                mMenuManager.containerSwitchSpeaker.setVisibility(View.GONE);
            }
            if (mMenuManager.stopMyVideo != null) {
                mMenuManager.containerStopMyVideo.setVisibility(View.VISIBLE);
            }
            overrideBrightnessMode();
        }

        if (!restore) {
            headsetChanged();
        }

        dismissAllPopWindow();

        updateHandup();
    }
    /**
     * Cleared on each stop-video click and set again by onCompleteLocalVideoEnable, so a second
     * click cannot start another enable call while one is pending.
     */
    private boolean mMenuStopMyVideoClickAble = true;

    /**
     * Reads the checkbox state, which the click has already toggled, and applies it to the layer
     * and to CallManager. The checked state is written back when the enable completes, so the
     * checkbox shows what was applied.
     */
    private synchronized void onClickStopVideo() {
        DebugLog.i(TAG, "onClickStopVideo");

        if(mMenuStopMyVideoClickAble) {
            mMenuStopMyVideoClickAble = false;
            mIsStopMyVideo = mMenuManager.stopMyVideo.isChecked();
            DebugLog.i(TAG, "onClickStopVideo stopMyVideo " + mIsStopMyVideo);

            mMenuManager.stopMyVideo.setChecked(mIsStopMyVideo);
            mMenuManager.stopMyVideo.requestFocus();
            mAudioVideoLayer.setStopMyVideo(mIsStopMyVideo);
            CallManager.getInstance().setLocalVideoEnabled(!mIsStopMyVideo);

            if (mIsStopMyVideo) {
                TalkManager.getInstance().postTalkEvent(11, null);
            } else {
                TalkManager.getInstance().postTalkEvent(12, null);
            }
        }
    }

    /**
     * Flips the button's selection and tells the layer and CallManager. Both branches post the
     * same event number, so only the mute or unMute call tells them apart.
     */
    private void onClickMute() {
        boolean isMute = !mMenuManager.mute.isSelected();
        DebugLog.i(TAG, "onClickMute isMute " + isMute);
        mMenuManager.mute.setSelected(isMute);
        mMenuManager.mute.requestFocus();
        mAudioVideoLayer.setMute(isMute);

        if (isMute) {
            TalkManager.getInstance().postTalkEvent(3, null);
            mCallManager.mute();
        } else {
            TalkManager.getInstance().postTalkEvent(3, null);
            mCallManager.unMute();
        }
    }

    /**
     * Shows call statistics over the screen. Like the member list, it releases the proximity lock
     * and pauses auto-hide while it covers the screen and undoes both when removed.
     */
    private void onClickSignal() {
        DebugLog.i(TAG, "onClickSignal");
        TalkingStatisticsGroupFragment.show(getChildFragmentManager(), new OverlayerListener() {
            @Override
            public void onCover() {
                setMenuFocus(true);
                if (mProximityLock != null) {
                    mShouldRevertProximityLock = true;
                    releaseProximityWakelock();
                }
                cancelMenuAutoHide();
            }

            @Override
            public void onRemove() {
                if (mShouldRevertProximityLock) {
                    acquireProximityWakelock();
                }
                scheduleMenuAutoHide();
                setMenuFocus(true);
            }
        });
        TalkManager.getInstance().postTalkEvent(7, null);
        setMenuFocus(false);
    }

    /**
     * While the screen is locked, a tap only reveals the lock button for the timeout. Otherwise it
     * toggles the menu and system bars, and taps during either animation are ignored so a show and
     * a hide cannot overlap.
     */
    private void onClickAudioVideoLayer() {
        DebugLog.i(TAG, "onClickAudioVideoLayer");
        //点击潜出锁图标或者菜单
        if (mOrientationFuction.getIsLock()) {
            showScreenLockButn();
            scheduleLockScreenAutoHide();
            return;

        } else {
            scheduleMenuAutoHide();

            if ((mHideAnim != null && mHideAnim.isRunning())
                    || (mShowAnim != null && mShowAnim.isRunning())) {
                return;
            }

            if (mMenuLayer != null && mMenuLayer.getVisibility() == View.VISIBLE) {
                hideOverlayMenu();
                setFullScreen(true);
            } else {
                showMenuLayer();
                setFullScreen(false);
            }
        }
    }

    /**
     * From API 23 on, the screen can only be minimized after overlay permission is granted;
     * without it, the permission sheet is shown. With permission the UI state goes to the cache
     * before the activity finishes, and TalkingService takes over.
     */
    public void onClickMinimize() {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(getActivity())) {
            DebugLog.i(TAG, "createPermissionWindow");
            createPermissionWindow();
        } else {
            DebugLog.i(TAG, "onClickMinimize");
            mIsPreMinimize = true;

            saveInstanceStateToCache();
            getActivity().finish();
            TalkManager.getInstance().postTalkEvent(32, null);
            TalkingService.start(getActivity().getApplicationContext());
        }
    }

    private View.OnTouchListener mMenuLayerTouchLsnr = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return onTouchMenuLayer(event);
        }
    };

    /**
     * Consumes every touch on the menu layer so nothing reaches the video beneath it. Only
     * ACTION_UP acts: it closes the DTMF sheet if open, otherwise it hides the menu.
     */
    private boolean onTouchMenuLayer(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            DebugLog.i(TAG, "onTouchMenuLayer");
            if (isAnyPopWindowShowing()) {
                dismissAllPopWindow();
            } else {
                hideOverlayMenu();
            }
        }

        return true;
    }

    /**
     * Picks the hand-up button's look and tag from the meeting state. For a demonstrator muted by
     * the server, it shows cancel while a hand is raised and the hand-up button otherwise. When
     * the demonstrator is not server-muted, and for every other member, it shows the mute icon,
     * checked or plain. Outside meetings only the normal mute button is shown.
     */
    private void updateHandup() {
        DebugLog.i(TAG, "isDemonstrator:" + mCallManager.isDemonstrator() + ",isAttendee:" + mCallManager.isAttendee());
        if (mCallManager.isMeeting()) {

            // The meeting menu may lack these buttons; in that case the method returns before
            // touching them, which also skips the layer's icon update.
            if (mMenuManager.handsup == null || mMenuManager.mute == null) {
                return;
            }

            if (mCallManager.isDemonstrator()) {
                mMenuManager.containerHandsup.setVisibility(View.VISIBLE);
                mMenuManager.handsup.setVisibility(View.VISIBLE);
                mMenuManager.containerMute.setVisibility(View.GONE);

                if (mCallManager.isMuteByServer()) {
                    if (mCallManager.isHandsUp()) {
                        mMenuManager.handsup.setTag(MEETING_SPEAK_STATUS_HANDUP);
                        mMenuManager.handsup.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tk_menu_handup_press, 0, 0);
                        mMenuManager.handsup.setText(R.string.tk_cancel);
                        DebugLog.i(TAG, "updateHandup MEETING_SPEAK_STATUS_HANDUP");
                    } else {
                        mMenuManager.handsup.setTag(MEETING_SPEAK_STATUS_NORMAL);
                        mMenuManager.handsup.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tk_menu_handup_nor, 0, 0);
                        mMenuManager.handsup.setText(R.string.tk_menu_handup);
                        DebugLog.i(TAG, "updateHandup MEETING_SPEAK_STATUS_NORMAL");
                    }

                } else {

                    if (mCallManager.isMuteInMeeting()) {
                        mMenuManager.handsup.setTag(MEETING_SPEAK_STATUS_MUTE);
                        mMenuManager.handsup.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tk_menu_mute_checked, 0, 0);
                        mMenuManager.handsup.setText(R.string.tk_menu_mute);
                        DebugLog.i(TAG, "updateHandup MEETING_SPEAK_STATUS_MUTE");
                    } else {
                        mMenuManager.handsup.setTag(MEETING_SPEAK_STATUS_UNMUTE);
                        mMenuManager.handsup.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tk_menu_mute_nor, 0, 0);
                        mMenuManager.handsup.setText(R.string.tk_menu_mute);
                        DebugLog.i(TAG, "updateHandup MEETING_SPEAK_STATUS_UNMUTE");
                    }
                }
            } else {
                mMenuManager.containerHandsup.setVisibility(View.VISIBLE);
                mMenuManager.containerMute.setVisibility(View.GONE);
                mMenuManager.mute.setVisibility(View.VISIBLE);

                if (mCallManager.isMuteByServer() || mCallManager.isMuteInMeeting()) {
                    mMenuManager.handsup.setTag(MEETING_SPEAK_STATUS_MUTE);
                    mMenuManager.handsup.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tk_menu_mute_checked, 0, 0);
                    mMenuManager.handsup.setText(R.string.tk_menu_mute);
                    DebugLog.i(TAG, "updateHandup MEETING_SPEAK_STATUS_MUTE");
                } else {
                    mMenuManager.handsup.setTag(MEETING_SPEAK_STATUS_UNMUTE);
                    mMenuManager.handsup.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tk_menu_mute_nor, 0, 0);
                    mMenuManager.handsup.setText(R.string.tk_menu_mute);
                    DebugLog.i(TAG, "updateHandup MEETING_SPEAK_STATUS_UNMUTE");
                }
            }
        } else {

            mMenuManager.containerMute.setVisibility(View.VISIBLE);
            mMenuManager.mute.setVisibility(View.VISIBLE);
            mMenuManager.containerHandsup.setVisibility(View.GONE);
        }

        mAudioVideoLayer.updateIcons();
    }

    /**
     * Slides the video-call menu up over ANIM_DURATION: alpha goes from 0 to 1, the bottom layer
     * scroll goes from minus the menu height to 0, and the small video's bottom margin rises. For
     * example, in portrait with a 200 px menu and a 48 px bar, the margin goes from 48 to 248.
     * mAnimUpdateLsnr applies these values on each frame.
     */
    private void showMenuLayer() {

        if (mCallType != AUDIO) {

            boolean isPortrait = isPortraitPhone();
            int videoFrom = isPortrait ? mNavigateBarHeight : 0;
            int videoTo = isPortrait ? mMenuHeight + mNavigateBarHeight : mMenuHeight;

            mShowAnim = ObjectAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                    PropertyValuesHolder.ofInt("menuMarginBottom", -mMenuHeight, 0),
                    PropertyValuesHolder.ofInt("videoMarginBottom", videoFrom, videoTo));
            mShowAnim.setDuration(ANIM_DURATION);
            mShowAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Everything is made visible when the animation starts, so the fading alpha is
                    // seen. The tip banner returns only if it still holds text.
                    mMenuLayer.setVisibility(View.VISIBLE);
                    if (mCallType == VIDEO) {
                        mSwitchCameraButn.setVisibility(View.VISIBLE);
                        mNameContainer.setVisibility(View.VISIBLE);
                        mNameText.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(mToastView.getText().toString()))
                            mToastViewContainer.setVisibility(View.VISIBLE);
                        mEncryptIcon.setVisibility(mIsEncrypt ? View.VISIBLE : View.INVISIBLE);
                        mSubheadText.setVisibility(View.VISIBLE);
                        mTimeContainer.setVisibility(View.VISIBLE);

                        if (isPortraitPhone()) {
                            if (mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_SYSTEM)
                                setFullScreen(false);
                            if (mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_TOGGLE_SCREEN)
                                mFullScreenButn.setVisibility(View.VISIBLE);
                        } else {
                            if (mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_SYSTEM)
                                setFullScreen(false);
                            if (mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_TOGGLE_SCREEN)
                                mFullScreenButn.setVisibility(View.VISIBLE);
                            if (mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_LOCK_SCREEN && !isTv)
                                mLockOrientationBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            mShowAnim.addUpdateListener(mAnimUpdateLsnr);
            mShowAnim.start();

            // Signal is refreshed at once and polling restarted, because the icon may be out of
            // date while the menu was hidden.
            refreshSignal();
            scheduleRefreshSignal();
        }
    }

    /**
     * Reverses showMenuLayer's animation. The hidden state is applied only in onAnimationEnd, so
     * items fade before they become INVISIBLE. Which items hide is chosen by the portrait or
     * landscape configuration flags.
     */
    private void hideOverlayMenu() {
        if (mCallType != AUDIO) {

            boolean isPortrait = isPortraitPhone();
            int videoFrom = isPortrait ? mMenuHeight + mNavigateBarHeight : mMenuHeight;
            int videoTo = isPortrait ? mNavigateBarHeight : 0;

            mHideAnim = ObjectAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                    PropertyValuesHolder.ofInt("menuMarginBottom", 0, -mMenuHeight),
                    PropertyValuesHolder.ofInt("videoMarginBottom", videoFrom, videoTo));
            mHideAnim.setDuration(ANIM_DURATION);
            mHideAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mMenuLayer.setVisibility(View.INVISIBLE);
                    if (mCallType == VIDEO) {
                        if (isPortraitPhone()) {
                            if (mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_CAMERA) {
                                mSwitchCameraButn.setVisibility(View.INVISIBLE);
                            }
                            if (mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_NAME) {
                                mNameText.setVisibility(View.INVISIBLE);
                                mToastViewContainer.setVisibility(View.INVISIBLE);
                                mEncryptIcon.setVisibility(View.INVISIBLE);
                            }
                            if (mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_TIMER) {
                                mTimeContainer.setVisibility(View.INVISIBLE);
                            }
                            if (mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_TOGGLE_SCREEN) {
                                mFullScreenButn.setVisibility(View.INVISIBLE);
                            }
                            if (mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_SYSTEM) {
                                setFullScreen(true);
                            }

                        } else {
                            if (mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_CAMERA) {
                                mSwitchCameraButn.setVisibility(View.INVISIBLE);
                            }
                            if (mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_NAME) {
                                mNameText.setVisibility(View.INVISIBLE);
                                mNameContainer.setVisibility(View.INVISIBLE);
                                mEncryptIcon.setVisibility(View.INVISIBLE);
                            }
                            if (mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_TIMER)
                                mTimeContainer.setVisibility(View.INVISIBLE);

                            if (mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_TOGGLE_SCREEN)
                                mFullScreenButn.setVisibility(View.INVISIBLE);

                            // In landscape the lock button stays visible while the screen is
                            // locked, so the user can still unlock.
                            if (mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_LOCK_SCREEN && !mOrientationFuction.getIsLock())
                                mLockOrientationBtn.setVisibility(View.INVISIBLE);

                            if (mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_SYSTEM) {
                                setFullScreen(true);
                            }
                        }
                    }
                }
            });
            mHideAnim.addUpdateListener(mAnimUpdateLsnr);
            mHideAnim.start();

            // System bars are hidden as the animation starts, not only at its end, when the
            // configuration allows it. The signal icon is deselected and the auto-hide cancelled
            // because the menu is now going away.
            if ((isPortrait && mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_SYSTEM)
                    || (!isPortrait && mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_SYSTEM)) {
                setFullScreen(true);
            }
            mMenuSignal.setSelected(false);
            cancelMenuAutoHide();
        }
    }

    private void hideScreenLockButn() {
        if (mLockOrientationBtn != null) {
            mLockOrientationBtn.setVisibility(View.GONE);
        }
    }

    private void showScreenLockButn() {
        if (mLockOrientationBtn != null && !isTv) {
            mLockOrientationBtn.setVisibility(View.VISIBLE);
            mLockOrientationBtn.setAlpha(1f);
        }
    }

    /**
     * Only video calls change the system bars. Fullscreen sets FULLSCREEN and, when a navigation
     * bar exists, hides it, adding IMMERSIVE on KitKat or later. Leaving fullscreen keeps the bar
     * hidden in landscape if the configuration allows it; otherwise only the layout flag remains.
     */
    private void setFullScreen(boolean fullscreen) {
        if (mCallType == VIDEO) {
            int mask = 0;
            final boolean hasNavigation = DisplayUtils.hasNavigationBar(mContext);
            DebugLog.i(TAG, "hasNavigation " + hasNavigation);
            final boolean isPortrait = isPortraitPhone();
            if (fullscreen) {
                mask |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                if (hasNavigation) {
                    mask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    mask |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mask |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                }
            } else {
                mask |= View.SYSTEM_UI_FLAG_VISIBLE;
                if (hasNavigation) {
                    if (!isPortrait && mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_NAVIGATION_BAR) {
                        mask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        mask |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mask |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                        }
                    } else {
                        mask |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    }
                }
            }

            // The activity or its window may no longer be available, for example during teardown,
            // so any exception is logged and ignored.
            try {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(mask);
            } catch (Exception e) {
                DebugLog.e(TAG, "setFullScreen exception " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * The sheet and its dismiss listener are created once. The sheet is shown only when not
     * already added, so a repeated call does not show it twice. It receives the shared digit
     * buffer, so earlier digits reappear.
     */
    private void createDtmfWindow() {
        DebugLog.i(TAG, "createDtmfWindow");
        cancelMenuAutoHide();

        if (mDtmfSheet == null) {
            mDtmfSheet = new DtmfSheet();
            mDtmfSheet.setActionSheetListener(mDtmfWindowDismissLsnr);
        }

        if (!mDtmfSheet.isAdded()) {
            mDtmfSheet.setDefaultString(mDtmfString);
            mDtmfSheet.show(getFragmentManager());
        }
        setMenuFocus(false);
    }

    private void dismissDtmfWindow() {
        if (mDtmfSheet != null) {
            mDtmfSheet.dismiss();
        }
    }

    /**
     * After the DTMF sheet closes, the button is deselected, auto-hide restarts and menu focus is
     * restored.
     */
    private BaseSheet.ActionSheetListener mDtmfWindowDismissLsnr = new BaseSheet.ActionSheetListener() {
        @Override
        public void onDismiss(com.lanvilio.callscreen.sheet.BaseSheet actionSheet, boolean isCancel) {
            if (mMenuManager.dtmf != null) {
                mMenuManager.dtmf.setSelected(false);
            }
            scheduleMenuAutoHide();
            setMenuFocus(true);
        }

        @Override
        public void onOtherButtonClick(com.lanvilio.callscreen.sheet.BaseSheet actionSheet, int buttonIndex) {

        }
    };

    /**
     * Shared by the overlay-permission sheet: on dismissal it deselects the minimize item,
     * restarts auto-hide and restores focus.
     */
    private BaseSheet.ActionSheetListener mMinimizeWindowDismissLsnr = new BaseSheet.ActionSheetListener() {
        @Override
        public void onDismiss(com.lanvilio.callscreen.sheet.BaseSheet actionSheet, boolean isCancel) {
            if (mMenuManager.minimize != null) {
                mMenuManager.minimize.setSelected(false);
            }
            scheduleMenuAutoHide();

            setMenuFocus(true);
        }

        @Override
        public void onOtherButtonClick(com.lanvilio.callscreen.sheet.BaseSheet actionSheet, int buttonIndex) {

        }
    };

    /**
     * Shown when minimizing lacks overlay permission. Like the DTMF sheet, it is created once and
     * shown only if not already added.
     */
    private void createPermissionWindow() {
        cancelMenuAutoHide();
        if (mPermissionApplySheet == null) {
            mPermissionApplySheet = new PopPermissionApplySheet();
            mPermissionApplySheet.setActionSheetListener(mMinimizeWindowDismissLsnr);
        }

        if (!mPermissionApplySheet.isAdded()) {
            mPermissionApplySheet.show(getFragmentManager());
        }
        setMenuFocus(false);
    }

    /**
     * Creates the more-menu sheet once and wires its item clicks and dismissal back to this
     * fragment. Later calls do nothing.
     */
    private void createMoreMenuWindow(boolean restore) {
        if (mMoreMenuSheet == null) {
            mMoreMenuSheet = MoreMenuSheet.newInstance(2, getResources());
            mMoreMenuSheet.setOnSubMenuClickLsnr(this);
            mMoreMenuSheet.setOnMoreMenuDialogDismiss(this);
        }
    }

    /**
     * The button titles and the index switch must list the same options in the same order. SDK
     * mode offers contacts only, the Yms account adds IP and inviteLyncSfb, and the other case
     * offers contacts and IP.
     */
    private void createUpdateTalkMenu() {
        if (mUpdateTalkSheet == null) {
            ActionSheet.Builder builder = ActionSheet.createBuilder(getActivity())
                    .setCancelButtonTitle(R.string.tk_cancel)
                    .setAnimationEnable(false);

            if (SettingsManager.getInstance().getSdkEnable()) {
                    builder.setOtherButtonTitles(
                            getString(R.string.tk_invite_contact));
            } else {

                if (CloudManager.getInstance().isUsingYmsAccount()) {
                    builder.setOtherButtonTitles(
                            getString(R.string.tk_invite_contact),
                            getString(R.string.tk_invite_ip),
                            getString(R.string.tk_invite_lync));
                } else {
                    builder.setOtherButtonTitles(
                            getString(R.string.tk_invite_contact),
                            getString(R.string.tk_invite_ip));
                }
            }

            builder.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    scheduleMenuAutoHide();
                    setMenuFocus(true);
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    if (SettingsManager.getInstance().getSdkEnable()) {
                        switch (index) {
                            case 0:
                                inviteContact();
                                break;
                            default:
                                break;
                        }
                    } else {
                        if (CloudManager.getInstance().isUsingYmsAccount()) {
                            switch (index) {
                                case 0:
                                    inviteContact();
                                    break;
                                case 1:
                                    inviteIp();
                                    break;
                                case 2:
                                    inviteLyncSfb();
                                    break;
                                default:
                                    break;

                            }
                        } else {
                            switch (index) {
                                case 0:
                                    inviteContact();
                                    break;
                                case 1:
                                    inviteIp();
                                    break;
                                default:
                                    break;

                            }
                        }
                    }
                }
            });
            mUpdateTalkSheet = builder.create();
            mUpdateTalkSheet.setNavigationTransparent(true);
        }
        cancelMenuAutoHide();
        mUpdateTalkSheet.show(getFragmentManager());
        setMenuFocus(false);
    }

    /**
     * Same layout as the upgrade menu, with the conference share added as the last option when
     * allowed. In SDK mode share appears only if IS_ENABLE_SHARE_CONFERENCE is set; the index
     * switch below relies on that order.
     */
    private void createInviteMenu() {
        if (mMeetInviteSheet == null) {
            ActionSheet.Builder builder = ActionSheet.createBuilder(getActivity())
                    .setCancelButtonTitle(R.string.tk_cancel)
                    .setAnimationEnable(false);

            if (SettingsManager.getInstance().getSdkEnable()) {
                if (mCfg.IS_ENABLE_SHARE_CONFERENCE) {
                    builder.setOtherButtonTitles(
                            getString(R.string.tk_invite_contact),
                            getString(R.string.tk_invite_conferece_share));
                } else {
                    builder.setOtherButtonTitles(
                            getString(R.string.tk_invite_contact));
                }
            } else {

                if (CloudManager.getInstance().isUsingYmsAccount()) {
                    builder.setOtherButtonTitles(
                            getString(R.string.tk_invite_contact),
                            getString(R.string.tk_invite_ip),
                            getString(R.string.tk_invite_lync),
                            getString(R.string.tk_invite_conferece_share));
                } else {
                    builder.setOtherButtonTitles(
                            getString(R.string.tk_invite_contact),
                            getString(R.string.tk_invite_ip),
                            getString(R.string.tk_invite_conferece_share));
                }
            }
            builder.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    scheduleMenuAutoHide();
                    setMenuFocus(true);
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    if (SettingsManager.getInstance().getSdkEnable()) {
                        switch (index) {
                            case 0:
                                inviteContact();
                                break;
                            case 1:
                                shareMeet();
                                break;
                            default:
                                break;
                        }
                    } else if (CloudManager.getInstance().isUsingYmsAccount()) {
                        switch (index) {
                            case 0:
                                inviteContact();
                                break;
                            case 1:
                                inviteIp();
                                break;
                            case 2:
                                inviteLyncSfb();
                                break;
                            case 3:
                                shareMeet();
                                break;
                            default:
                                break;

                        }
                    } else {
                        switch (index) {
                            case 0:
                                inviteContact();
                                break;
                            case 1:
                                inviteIp();
                                break;
                            case 2:
                                shareMeet();
                                break;
                            default:
                                break;

                        }
                    }
                }
            });
            mMeetInviteSheet = builder.create();
            mMeetInviteSheet.setNavigationTransparent(true);
        }
        mMeetInviteSheet.show(getFragmentManager());
        setMenuFocus(false);
    }

    /**
     * Each invite screen follows the same pattern. It releases the proximity lock and records that
     * it should be re-acquired in mOnInviteListener, pauses auto-hide, opens its screen, and after
     * 100 ms turns menu focus off so keys reach that screen.
     */
    private void inviteContact() {
        if (mProximityLock != null) {
            mShouldRevertProximityLock = true;
            releaseProximityWakelock();
        }
        cancelMenuAutoHide();
        TalkManager.getInstance().inviteMember(getFragmentManager(), mOnInviteListener);
        TalkManager.getInstance().postTalkEvent(1, null);

        mToastBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                setMenuFocus(false);
            }
        }, 100);
    }

    private void inviteIp() {
        if (mProximityLock != null) {
            mShouldRevertProximityLock = true;
            releaseProximityWakelock();
        }
        cancelMenuAutoHide();
        MeetingInviteIpFragment.show(getFragmentManager(), mOnInviteListener);
        TalkManager.getInstance().postTalkEvent(2, null);

        mToastBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                setMenuFocus(false);
            }
        }, 100);
    }

    /**
     * Builds the share details off the main thread and opens the share sheet in finish. finish is
     * skipped if the fragment has detached or no data came back. Any earlier loader is cancelled
     * first.
     */
    private void shareMeet() {
        CallSession session = mCallManager.getCacheSession();
        if (session != null) {
            final int callid = session.getId();

            if (mConferenceInfoLoader != null) {
                mConferenceInfoLoader.cancel(true);
            }

            mConferenceInfoLoader = ThreadPool.post(new Job<ConferenceInfo>("loadConferenceInfo") {
                @SuppressLint("StringFormatInvalid")
                @Override
                public ConferenceInfo run() {
                    MeetingSession session = mConfManager.getMeetingSession(callid);
                    ConferenceTimeInfo confTime = mConfManager.getConferenceTimeInfo();
                    ServicePropertiesInfo detail = mConfManager.getServicePropertiesInfo(callid);

                    ConferenceInfo data = new ConferenceInfo();

                    data.setHasTime(confTime.isHasTime());
                    data.setMeName(session.mMe.mName);

                    // Pattern 1 uses the user's name in the default title. If the name is empty it
                    // is only logged, and the empty name becomes the subject.
                    if (session.mConferencePattern == 1) {
                        String name = CloudManager.getInstance().getUserName();

                        if (TextUtils.isEmpty(name)) {
                            DebugLog.e(TAG, "startCall cp or cp.userName is null!");
                        } else {
                            name = AppWrapper.getApp().getResources().getString(R.string.tk_meeting_default_title, name);
                        }

                        data.setSubject(name);
                    } else {
                        data.setSubject(session.mSubject);
                    }

                    data.setId(session.mNumber);
                    data.setPassWord(session.mJoinPassword);

                    data.setTime(confTime.formatDetailTime());
                    String url = "";
                    // The first IP-call domain, when any exists, becomes the URL that the SIP and
                    // H.323 strings are formatted with; otherwise the URL is empty.
                    if (detail.getIpcallDomain() != null && detail.getIpcallDomain().size() > 0) {
                        url = detail.getIpcallDomain().get(0).getDomain();
                    }
                    data.setUrl(url);
                    data.setInYmsServer(CloudManager.getInstance().isUsingYmsAccount());
                    data.setSipUrl(getString(R.string.tk_conference_sip_url, data.getId(), data.getPassWord(), data.getUrl()));

                    data.setInnerServerIp(detail.getServerIntranetIP());
                    data.setOutsideServerIp(detail.getServerInternetIP());
                    data.setInnerServerStaicIp(detail.getServerIntranetStaticNat());
                    data.setOutsideServerStaicIp(detail.getServerInternetStaticNat());

                    if (CloudManager.getInstance().isUsingYmsAccount()) {
                        data.setH323Url(getString(R.string.tk_conference_h323_url, data.getUrl(), data.getId(), data.getPassWord()));
                    }

                    data.setRtmpUri(detail.getMeetingRtmpUrl());
                    return data;
                }

                @Override
                public void finish(ConferenceInfo data) {
                    if (!isAdded() || data == null) {
                        return;
                    }

                    mShareThirdActionSheet = ShareThirdActionSheet.createBuilder(getActivity())
                            .setCancelButtonTitle(R.string.bs_cancel)
                            .setCancelableOnTouchOutside(false)
                            .setConferenceInfomation(data)
                            .setListener(new ShareThirdActionSheet.ShareThirdActionSheetListener() {
                                @Override
                                public void onDismiss(ShareThirdActionSheet actionSheet, boolean isCancel) {

                                }

                                @Override
                                public void onOtherButtonClick(ShareThirdActionSheet actionSheet, String title, ConferenceInfo data) {
                                    TalkManager.getInstance().sendShareMessage(TalkingFragment.this.getActivity(), title, data);
                                }

                                @Override
                                public String ConferenceInfoToString(ConferenceInfo data) {
                                    return TalkManager.getInstance().getShareContent(getActivity(), data);
                                }
                            }).create();
                    mShareThirdActionSheet.setNavigationTransparent(true);
                    mShareThirdActionSheet.show(getFragmentManager());
                }
            });
        }
    }

    private void inviteLyncSfb() {
        if (mProximityLock != null) {
            mShouldRevertProximityLock = true;
            releaseProximityWakelock();
        }
        cancelMenuAutoHide();
        MeetingInviteLyncFragment.show(getFragmentManager(), mOnInviteListener);
        TalkManager.getInstance().postTalkEvent(36, null);

        mToastBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                setMenuFocus(false);
            }
        }, 100);
    }

    /**
     * Shared by all invite screens. Every outcome re-acquires the proximity lock when an invite
     * screen released it and restarts auto-hide; only an error shows a toast.
     */
    private OnInviteListener mOnInviteListener = new OnInviteListener() {

        @Override
        public void onInviteCancel() {
            if (mShouldRevertProximityLock)
                acquireProximityWakelock();
            scheduleMenuAutoHide();
        }

        @Override
        public void onInviteError() {
            if (mShouldRevertProximityLock)
                acquireProximityWakelock();
            scheduleMenuAutoHide();
            ToastUtil.toast(getContext(), R.string.tk_meeting_invite_failed);
        }

        @Override
        public void onInviteSuccess() {
            if (mShouldRevertProximityLock)
                acquireProximityWakelock();
            scheduleMenuAutoHide();
        }

        @Override
        public void onRemove() {
        }

        @Override
        public void onCover() {
        }

        // Invites into the meeting when one exists. A two-party call in SDK mode is upgraded to a
        // conference with the users as a list; otherwise the users are invited into the session
        // directly. Without a cached session it returns false.
        @Override
        public boolean inviteMembers(String[] users) {
            boolean result = false;
            CallSession session = mCallManager.getCacheSession();
            if (session != null) {
                if (mCallManager.isMeeting()) {
                    result = YmsConferenceManager.getInstance().inviteMember(session.getId(), users, false);
                } else {

                    if (SettingsManager.getInstance().getSdkEnable()) {
                        ArrayList<String> inviteUsers = new ArrayList<>();
                        for (String s : users) {
                            inviteUsers.add(s);
                        }
                        result = mCallManager.upgradeTalkToConference(inviteUsers, true);
                    } else {
                        result = YmsConferenceManager.getInstance().inviteMember(session.getId(), users, false);
                    }
                }
            }

            return result;
        }
    };

    private void dismissMoreMenuWindow() {
        if (mMoreMenuSheet != null) {
            mMoreMenuSheet.dismiss();
        }
    }

    /**
     * Only the DTMF sheet counts here, so onTouchMenuLayer closes it first and hides the menu only
     * when it is not open.
     */
    private boolean isAnyPopWindowShowing() {
        return mDtmfSheet != null && mDtmfSheet.isAdded();
    }

    private void dismissAllPopWindow() {
        dismissAllPopWindowExcept(0);
    }

    /**
     * Passing 0 closes every sheet. Passing a menu item's id keeps that item's sheet. The share
     * sheet is always closed, because no id matches it.
     */
    private void dismissAllPopWindowExcept(int viewId) {
        if (R.id.dtmf != viewId) {
            dismissDtmfWindow();
        }

        if (R.id.more != viewId) {
            dismissMoreMenuWindow();
        }

        if (R.id.invite != viewId && mMeetInviteSheet != null && mMeetInviteSheet.isAdded()) {
            mMeetInviteSheet.dismiss();
        }

        if (mShareThirdActionSheet != null && mShareThirdActionSheet.isAdded()) {
            mShareThirdActionSheet.dismiss();
        }
    }

    /**
     * Wired headset changes arrive here and re-route audio at once.
     */
    @Override
    public void onHeadsetChanged(boolean plugged) {
        DebugLog.i(TAG, "onHeadsetChanged plugged " + plugged);
        mHeadsetPlugged = plugged;
        headsetChanged();
    }

    /**
     * A plugged headset always turns the speaker off. Without one, the speaker follows the user's
     * choice, or is on for video. For example, unplugging during an audio call with mUserSpeakerOn
     * false leaves the speaker off. The wake locks follow, so the proximity lock applies only to
     * audio without a headset.
     */
    private void headsetChanged() {
        DebugLog.i(TAG, "headsetChanged mHeadsetPlugged:" + mHeadsetPlugged + " mBluetoothHeadsetPlugged:" + mBluetoothHeadsetPlugged);
        boolean headsetPlugged = mHeadsetPlugged || mBluetoothHeadsetPlugged;
        if (headsetPlugged) {
            setSpeakerOn(false);
        } else {
            setSpeakerOn(mUserSpeakerOn || mCallType == VIDEO);
        }

        if (mCallType == AUDIO) {
            mMenuManager.switchSpeaker.setVisibility(View.VISIBLE);
        }
        updateWakeLocks();
    }

    /**
     * Audio calls let the proximity sensor turn the screen off unless a headset is plugged in.
     * Video calls hold the screen on and never use the proximity lock.
     */
    private void updateWakeLocks() {
        boolean headsetPlugged = mHeadsetPlugged || mBluetoothHeadsetPlugged;
        if (mCallType == AUDIO) {
            releaseScreenWakelock();
            if (headsetPlugged) {
                releaseProximityWakelock();
            } else {
                acquireProximityWakelock();
            }
        } else {
            acquireScreenWakelock();
            releaseProximityWakelock();
        }
    }

    /**
     * A non-null lock means it is already held, so repeated calls acquire only once.
     * releaseScreenWakelock nulls the field so the next call creates a new lock.
     */
    private void acquireScreenWakelock() {
        if (mWakeLock == null) {
            DebugLog.i(TAG, "acquireScreenWakelock");
            mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }
    }

    /**
     * Only for audio calls and only when no headset is plugged in. A held lock is not acquired
     * again.
     */
    private void acquireProximityWakelock() {
        if (mProximityLock == null && mCallType == AUDIO) {
            DebugLog.i(TAG, "acquireProximityWakelock");
            if (!isAnyHeadsetPlugged()) {
                mProximityLock = mPowerManager.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
                mProximityLock.acquire();
            } else {
                DebugLog.e(TAG, "headset plugged, won't active proximity!");
            }
        }
    }

    private boolean isAnyHeadsetPlugged() {
        return mHeadsetPlugged || mBluetoothHeadsetPlugged;
    }

    private void releaseScreenWakelock() {
        if (mWakeLock != null) {
            DebugLog.i(TAG, "releaseScreenWakelock");
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private void releaseProximityWakelock() {
        if (mProximityLock != null) {
            DebugLog.i(TAG, "releaseProximityWakelock");
            mProximityLock.release();
            mProximityLock = null;
        }
    }

    private boolean mVideoDefaultMute = false;
    private boolean mIsHideSmallVideo = false;
    private boolean mIsEncrypt = false;

    private boolean mHeadsetPlugged;
    private boolean mShouldRevertProximityLock = false;

    /**
     * Registered only for audio calls with the proximity configuration on. A reading of 0 turns
     * the speaker off and any other reading turns it on; the sensor is ignored while a headset is
     * plugged in.
     */
    private SensorEventListener mProximityListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            final float range = event.values[0];
            DebugLog.i(TAG, "onSensorChanged range=" + range);

            boolean headsetPlugged = mBluetoothHeadsetPlugged || mHeadsetPlugged;
            if (!headsetPlugged) {
                if (range == 0f) {
                    setSpeakerOn(false);
                } else {
                    setSpeakerOn(true);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * For video, when enabled, remembers the current brightness mode once and switches to
     * automatic brightness. From API 23 on, if writing system settings is not allowed, it opens
     * the settings screen instead, and the override flag is still set.
     */
    private void overrideBrightnessMode() {
        if (mCfg.IS_ENABLE_AUTO_BRIGHTNESS_MODE) {
            try {
                if (mCallType == VIDEO && !mBrightnessOverrided) {
                    DebugLog.i(TAG, "overrideBrightnessMode");
                    mBrightnessOverrided = true;
                    mOrigBrightnessMode = Settings.System.getInt(mContext.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(mContext)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        } else {
                            Settings.System.putInt(mContext.getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        }
                    }
                }
            } catch (Settings.SettingNotFoundException e) {
                DebugLog.e(TAG, "setAutoBrightnessMode exception:" + e.getLocalizedMessage());
                e.printStackTrace();
            } catch (SecurityException e) {
                DebugLog.e(TAG, "setAutoBrightnessMode exception:" + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes back the remembered mode only if an override was recorded, then clears the flag so a
     * second call does nothing. Failures are logged and ignored.
     */
    private void restoreBrightnessMode() {
        if (mCfg.IS_ENABLE_AUTO_BRIGHTNESS_MODE) {
            if (mBrightnessOverrided) {
                DebugLog.i(TAG, "restoreBrightnessMode");
                mBrightnessOverrided = false;
                try {
                    Settings.System.putInt(mContext.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE, mOrigBrightnessMode);
                } catch (Exception e) {
                    DebugLog.e(TAG, "SET SCREEN_BRIGHTNESS_MODE FAILED!");
                }
            }
        }
    }

    /**
     * Set by onClickHangup. It stops signal polling and refreshSignal updates.
     */
    private boolean mHangupClicked;
    /**
     * Shows the page indicator and change-screen button only while a screen share exists. Page 0
     * offers a switch to the double video view and page 1 a switch back to the share.
     */
    private AudioVideoLayer.VidePageIndicatorCreator mVidePageIndicatorCreator = new AudioVideoLayer.VidePageIndicatorCreator() {
        @Override
        public void onVidePageIndicatorCreate(ViewPager viewPager, boolean hasScreenShare) {
            if (hasScreenShare) {
                mIndicatorContainer.setVisibility(View.VISIBLE);
                mChangeScreenBtn.setFocusable(true);
            } else {
                mIndicatorContainer.setVisibility(View.GONE);
                mChangeScreenBtn.setFocusable(false);
            }
        }

        @Override
        public void onVidePageIndicatorUpdate(ViewPager viewPager, int position, boolean hasScreenShare) {
            if (hasScreenShare) {
                mIndicatorContainer.setVisibility(View.VISIBLE);
                mChangeScreenBtn.setFocusable(true);
                if (position == 0) {
                    mChangeScreenBtn.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.tk_double_arr_right, 0, 0, 0);
                    mChangeScreenBtn.setText(R.string.tk_check_double_video);
                    mVideoIndicatorGroup.check(R.id.index0);
                } else {
                    mChangeScreenBtn.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.tk_double_arr_left, 0, 0, 0);
                    mChangeScreenBtn.setText(R.string.tk_check_share_screen);
                    mVideoIndicatorGroup.check(R.id.index1);
                }
            } else {
                mChangeScreenBtn.setFocusable(false);
                mIndicatorContainer.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Keeps mIsHideSmallVideo in step when the layer itself minimizes the small video.
     */
    private AudioVideoLayer.OnSmallVideoHiddenListner mOnSmallVideoHiddenListner = new AudioVideoLayer.OnSmallVideoHiddenListner() {
        @Override
        public void onSmallVideoMinimizeChange(boolean minimize) {
            mIsHideSmallVideo = minimize;
            createMoreMenuWindow(false);
        }
    };

    /**
     * Applies one frame of the show or hide animation. The menu alpha is copied to the top items
     * that the configuration lets hide. The bottom layer is scrolled and the small video margin
     * moved by the animated values, whose property names must match those built in showMenuLayer
     * and hideOverlayMenu.
     */
    private ValueAnimator.AnimatorUpdateListener mAnimUpdateLsnr = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (float) animation.getAnimatedValue("alpha");
            mMenuLayer.setAlpha(alpha);

            if (mCallType == VIDEO) {
                if (mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_NAME && !isPortraitPhone() ||
                        isPortraitPhone() && mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_NAME) {
                    mNameText.setAlpha(alpha);
                    mSubheadText.setAlpha(alpha);
                    mEncryptIcon.setAlpha(alpha);
                    mToastViewContainer.setAlpha(alpha);
                }

                if (mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_CAMERA && !isPortraitPhone() ||
                        isPortraitPhone() && mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_CAMERA) {
                    mSwitchCameraButn.setAlpha(alpha);
                }

                if (mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_TOGGLE_SCREEN && !isPortraitPhone() ||
                        isPortraitPhone() && mCfg.IS_ALLOW_VIDEO_PORTRAIT_HIDE_TOGGLE_SCREEN) {
                    mFullScreenButn.setAlpha(alpha);
                }

                // The lock button keeps full alpha while the screen is locked, matching
                // hideOverlayMenu, which leaves it visible in that case.
                if (mCfg.IS_ALLOW_VIDEO_LANDSCAP_HIDE_LOCK_SCREEN && !mOrientationFuction.getIsLock()) {
                    mLockOrientationBtn.setAlpha(alpha);
                }
            }

            mBottomLayer.scrollTo(0, (int) animation.getAnimatedValue("menuMarginBottom"));
            mAudioVideoLayer.setSmallVideoMargin(0, 0, mSmallVideoRightMargin, (int) animation.getAnimatedValue("videoMarginBottom"));
        }
    };

    /**
     * Camera completions re-enable the switch and stop-video controls that their click handlers
     * disabled. The camera switch flag is reset on the UI thread, after CallManager updates the
     * camera orientation.
     */
    private CallManager.CameraStateListener mCameraStateListener = new CallManager.CameraStateListener() {
        @Override
        public void onCameraStateChanged(boolean succeed) {
            DebugLog.i(TAG, "CameraState Change : " + succeed);
            if(mContext != null){
                CallManager.getInstance().updateCameraOrientation();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSwitchCameraClickAble = true;
                    }
                });

            }
        }


        @Override
        public void onCompleteLocalVideoEnable(boolean succeed) {
            DebugLog.i(TAG, "onCompleteLocalVideoEnable " + succeed);
            if(mMenuManager.stopMyVideo != null){
                mMenuStopMyVideoClickAble = true;
                mMenuManager.stopMyVideo.setChecked(mIsStopMyVideo);
            }
        }
    };

    /**
     * Call events that change icons only send Handler messages, so the view work runs in
     * handleMessage.
     */
    private CallManager.CallListener mCallLsnr = new CallManager.CallAdapter() {

        @Override
        public void onHold(boolean local) {
            mHandler.sendEmptyMessage(MSG_HOLD_BY_HIM);
        }

        @Override
        public void onMuteByHim(boolean byHim) {
            mHandler.sendEmptyMessage(MSG_MUTE_BY_HIM);
        }

        // When a conference mute request fails, local audio is set back to the session's own mute
        // state and the hand-up button is refreshed.
        @Override
        public void onConferenceAudioMuteFailed(int nCallID, boolean enable, int nFailedCode, String strJsonData) {

            CallSession session = mCallManager.getCacheSession();
            if (session != null && session.getMeetingInfo() != null && session.getMeetingInfo().mMe != null) {
                if (session.getMeetingInfo().mMe.mAudioMute) {

                    mCallManager.mute();
                } else {
                    mCallManager.unMute();
                }
            }

            mHandler.sendEmptyMessage(MSG_HAND_UP_CHANGE);
        }

        // From now on setTipText shows the no-stream notice, and calling it at once puts that
        // notice up.
        @Override
        public void onStreamPackLost() {
            mTalkWillFinish = true;
            setTipText("");
        }

        @Override
        public void onConferenceCancelJoin(int nCallID, int nCancelJoinCallID) {
            CallSession session = mCallManager.updateSession();
            if (session == null || session.getMeetingInfo() == null) {
                return;
            }

            if (isAdded()) {
            }
        }

        // Decodes the change flags by bit: 8 is floorStateChange, 0x80 speakAudioChange, 1
        // speakApplyChange and 0x800 audioMuteByServerChanged. For example, 0x881 sets all but
        // floorStateChange, so the server-mute toast and the speaker toast both run. Local mute
        // then follows the session's mAudioMute.
        @Override
        public void onConferenceUserUpdate(int nCallID, int dwFlag) {

            CallSession session = mCallManager.updateSession();
            boolean floorStateChange = (dwFlag & 8) > 0;
            boolean speakAudioChange = (dwFlag & 0x80) > 0;
            boolean speakApplyChange = (dwFlag & 1) > 0;
            boolean audioMuteByServerChanged = (dwFlag & 0x800) > 0;


            if (floorStateChange) {
                if (speakApplyChange) {
                    toast(getResources().getString(R.string.tk_meeting_allow_speak));
                } else {
                    // A floor change without speakApplyChange shows the refusal toast only when
                    // this member has no speak request pending.
                    if (session.getMeetingInfo().mMe.mRequestSpeak)
                        ;
                    else {
                        toast(getResources().getString(R.string.tk_meeting_refuse_speak));
                    }
                }
            } else if (speakApplyChange && audioMuteByServerChanged) {
                if (!session.getMeetingInfo().mMe.mAudioMute
                        && !session.getMeetingInfo().mMe.mMuteByServer) {
                    //解除强制闭麦
                    if (mMenuManager.handsup == null) {
                        DebugLog.e(TAG, "menu Handsup is null!");
                        return;
                    }
                    toast(getResources().getString(R.string.tk_meeting_cancel_mute_byserver));
                } else if (session.getMeetingInfo().mMe.mAudioMute
                        && session.getMeetingInfo().mMe.mMuteByServer) {
                    toast(getResources().getString(R.string.tk_meeting_mute_byserver));
                }
            }

            if (speakAudioChange) {//禁止扬声器
                if (session != null && session.getMeetingInfo() != null && session.getMeetingInfo().mMe != null) {

                    if (session.getMeetingInfo().mMe.mMuteSpeakerByServer) {
                        toast(getResources().getString(R.string.tk_meeting_audio_egress));
                    } else {
                        toast(getResources().getString(R.string.tk_meeting_cancel_audio_egress));
                    }
                }
            }

            // Whatever the flags, local audio is matched to the session's own mute state and the
            // hand-up button is refreshed.
            if (session != null && session.getMeetingInfo() != null && session.getMeetingInfo().mMe != null) {
                // 是否为被禁言
                if (session.getMeetingInfo().mMe.mAudioMute) {

                    mCallManager.mute();
                } else {
                    mCallManager.unMute();
                }
            }
            mHandler.sendEmptyMessage(MSG_HAND_UP_CHANGE);
        }

        @Override
        public void onConferenceInviteUserFailed(int nFailedCode, String strUserNumber) {


        }

        // Only updates single-meeting mode, once the session has meeting info and the fragment is
        // attached.
        @Override
        public void onConferenceUserConnected(boolean established, String strUserNumber) {
            CallSession session = mCallManager.updateSession();
            if (session == null || session.getMeetingInfo() == null) {
                return;
            }
            if (isAdded()) {
                updateSingleModeUi();
            }
        }

        /**
         * 主播身份变化
         * @param isLecturer
         */
        @Override
        public void onConferenceLecturerChange(boolean isLecturer) {
            if (isLecturer) {
                toast(getResources().getString(R.string.tk_meeting_ntf_permit_lecturer));
            } else {
                toast(getResources().getString(R.string.tk_meeting_ntf_cancel_lecturer));
            }

        }

        @Override
        public void onConferenceRoleChange(int newRole) {

            // Role 1 gets the presenter toast; every other role gets the attendee toast.
            if (newRole == 1) {
                toast(getResources().getString(R.string.tk_meeting_ntf_permit_present));
            } else {
                toast(getResources().getString(R.string.tk_meeting_ntf_premit_customer));
            }

        }

        @Override
        public void OnConfDeleteFailed(int CallID, int FailedCode) {
            toast(ErrorCodeUtil.getFishConferenceError(getActivity(), FailedCode));
        }

        // When a call becomes a conference, the menu is switched to meeting mode and the name
        // updated. An upgrade sheet still open is replaced by the meeting invite menu. The whole
        // UI is then rebuilt, the layer's video type reset and single-meeting mode recomputed.
        @Override
        public void onCallUpdateToConference() {
            if (mMenuManager != null && mCallManager != null) {
                int confPattern = 0;
                CallSession session = mCallManager.getCacheSession();
                if (session != null && session.getMeetingInfo() != null) {
                    confPattern = session.getMeetingInfo().mConferencePattern;
                }
                mMenuManager.setMeeting(mCallManager.isMeeting()).setConferencePattern(confPattern).updateMenu();
                updateName();

                //升级为会议时如果选择权限窗口没有消失，需主动消失再弹出
                if (mUpdateTalkSheet != null && mUpdateTalkSheet.isAdded()) {
                    mUpdateTalkSheet.dismiss();
                    onClickInvite();
                }
            }
            refreshUI();

            if (mAudioVideoLayer != null) {
                mAudioVideoLayer.resetVideoType();
            }

            updateSingleModeUi();
        }
    };

    private boolean mIsSingleMeetingMode = false;

    /**
     * Delay in milliseconds before the next toast. toast adds 2000 for each one queued and
     * subtracts 2000 when it shows, so bursts show one after another.
     */
    private AtomicInteger mYmsInviteToastTimeCount = new AtomicInteger(0);

    // Only a result that failed is toasted; a change that is done shows in the member list.
    private ConferenceListener mConfLsnr = new ConferenceListener() {
        @Override
        public void deleteUserFailed() {
            toast(getResources().getString(R.string.tk_result_kick_failed));
        }

        @Override
        public void resultModifyRole(boolean result, int errorcode, String strconfid) {
            if (!result) {
                toast(getResources().getString(R.string.tk_result_role_change_failed));
            }
        }

        @Override
        public void resultEgressAudio(boolean result, int errorcode, String strconfid) {
            if (!result) {
                toast(getResources().getString(R.string.tk_result_audio_egress_failed));
            }
        }

        @Override
        public void resultEgressVideo(boolean result, int errorcode, String strconfid) {
            if (!result) {
                toast(getResources().getString(R.string.tk_result_video_egress_failed));
            }
        }

        @Override
        public void resultMuteAll(boolean result, int errorcode) {
            if (!result) {
                toast(getResources().getString(R.string.tk_result_mute_all_failed));
            }
        }

        @Override
        public void resultUnmuteAll(boolean result, int errorcode) {
            if (!result) {
                toast(getResources().getString(R.string.tk_result_unmute_all_failed));
            }
        }

        @Override
        public void resultLockConference(boolean result, int errorcode) {
            if (!result) {
                toast(getResources().getString(R.string.tk_result_lock_conf_failed));
            }

        }

        @Override
        public void resultSetdemo(boolean result, int errorcode, String strConfID) {
            if (!result) {
                toast(getResources().getString(R.string.tk_result_setdemo_failed));
            }
        }

    };

    /**
     * Only the change to low battery is announced; returning to normal shows nothing.
     */
    @Override
    public void onBatteryChanged(boolean isLow) {
        if (isLow) {
            ToastUtil.toast(mContext, R.string.tk_battery_low);
        }
    }

    /**
     * Every key is first forwarded to TalkManager. Volume keys step the layer's volume on down or
     * repeat events and finish on release. Back closes the sheets, and menu acts as a tap on the
     * video. Back and menu are consumed only on ACTION_DOWN; other keys return false.
     */
    @Override
    public boolean onKey(View v, int keyCode, final KeyEvent event) {

        boolean consumed = true;
        DebugLog.i(TAG, "onKey " + keyCode);
        TalkManager.getInstance().onKey(v, keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    mAudioVideoLayer.adjustVolumn(1);
                } else {
                    mAudioVideoLayer.adjustVolumn(-1);
                }
            } else {
                mAudioVideoLayer.adjustVolumnFinish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismissAllPopWindow();
        } else if (keyCode == KeyEvent.KEYCODE_MENU
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            mAudioVideoLayer.performClick();
        } else {
            consumed = false;
        }

        return consumed;
    }

    /**
     * Connected counts as a plugged Bluetooth headset; the disconnected, connecting, disconnecting
     * and turning-off states count as unplugged. Other states and calls while detached are
     * ignored.
     */
    @Override
    public void onBluetoothStateChanged(int state) {
        DebugLog.i(TAG, "onBluetoothStateChanged " + state + " isBluetoothA2dpOn:"
                + mAudioManager.isBluetoothA2dpOn());
        if (isAdded()) {
            switch (state) {
                case BluetoothAdapter.STATE_CONNECTED:
                    setBluetoothHeadsetState(true);
                    break;
                case BluetoothAdapter.STATE_DISCONNECTED:
                case BluetoothAdapter.STATE_CONNECTING:
                case BluetoothAdapter.STATE_DISCONNECTING:
                case BluetoothAdapter.STATE_TURNING_OFF:
                    setBluetoothHeadsetState(false);
                    break;
            }
        }
    }

    /**
     * Re-routes audio only when the state really changes, so repeated notifications do not run
     * setSpeakerOn again.
     */
    private void setBluetoothHeadsetState(boolean plugged) {
        if (mBluetoothHeadsetPlugged != plugged) {//避免headsetChanged调用两次
            mBluetoothHeadsetPlugged = plugged;
            headsetChanged();
        }
    }

    /**
     * Item tags: 0 DTMF, 1 minimize, 2 members, 3 feedback, 4 layer control, 5 meeting messages.
     */
    @Override
    public void onSubMenuClick(MenuItem item) {
        // Item tags are sent to the matching action. Tag 0 opens the DTMF sheet directly,
        // bypassing the dtmf button's selection toggle.
        switch (item.tag) {
            case 0:
                createDtmfWindow();
                break;
            case 1:
                onClickMinimize();
                break;
            case 2:
                onClickMemberList();
                break;
            case 3:
                onClickFeedback();
                break;
            case 4:
                onClickLayerCtrl();
                break;
            case 5:
                MeetingMessageListFragment.show(getChildFragmentManager());
                break;
        }
    }

    /**
     * Once the more menu closes, auto-hide restarts and key focus returns to the menu.
     */
    @Override
    public void onMoreMenuDialogDismiss(PopMenuSheet moreMenuDialog) {
        DebugLog.i(TAG, "onMoreMenuDialogDismiss - scheduleMenuAutoHide");
        scheduleMenuAutoHide();
        setMenuFocus(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_INVITE:
                if (resultCode == RESULT_ERROR) {
                    ToastUtil.toast(getContext(), R.string.tk_meeting_invite_failed);
                }
                break;
        }
    }

    /**
     * While the stream is lost, the no-stream notice always wins and has no dismiss button.
     * Otherwise non-empty text is shown with its button if unstable-network tips are still
     * enabled. Any other case stores the text and hides the banner.
     */
    private void setTipText(String text) {
        if (mToastView != null) {
            if (mTalkWillFinish) {
                mToastView.setText(R.string.tk_no_stream_ntf);
                mToastBtn.setVisibility(View.GONE);
                mToastViewContainer.setVisibility(View.VISIBLE);
            } else if (mEnableUnstableNetNotify && !TextUtils.isEmpty(text)) {
                mToastView.setText(text);
                mToastBtn.setVisibility(View.VISIBLE);
                mToastViewContainer.setVisibility(View.VISIBLE);
            } else {
                mToastView.setText(text);
                mToastBtn.setVisibility(View.GONE);
                mToastViewContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Splits total seconds into hours, minutes and seconds with zero padding. For example, 3725
     * gives 1 h, 2 min, 5 s and prints 01:02:05. Hours are not capped, so 100 hours prints
     * 100:00:00.
     */
    public static String toDurationString(int duration) {
        int second = duration % 60;
        int minute = duration / 60 % 60;
        int hour = duration / 60 / 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Starts the floating TalkingService when overlays are allowed, or always below API 23.
     * Otherwise it toasts and opens the overlay permission screen, and the service is not started.
     */
    public void toBackground() {

        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(getActivity())) {
            TalkingService.start(getActivity());
        } else {
            ToastUtil.toast(getActivity(), R.string.tk_pop_up_authorization);
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            startActivity(intent);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the layer's children when the view is destroyed.
        if (mAudioVideoLayer != null) {
            mAudioVideoLayer.removeAllViews();
        }
    }

    /**
     * Only on TV is a focus background drawn, because there focus is the only sign of which item a
     * key press will act on.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (isTv) {
            if (hasFocus) {
                v.setBackgroundResource(R.drawable.tk_bg_focus);
            } else {
                v.setBackground(null);
            }
        }
    }

    /**
     * Queues each toast 2000 ms after the previous one still pending. For example, three calls in
     * a row show at 0, 2000 and 4000 ms. Each toast subtracts 2000 when shown, so the counter
     * returns to 0 once the queue is empty.
     */
    private void toast(final String msg) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.toast(getActivity(), msg);
                mYmsInviteToastTimeCount.addAndGet(-2000);
            }
        }, mYmsInviteToastTimeCount.get());
        mYmsInviteToastTimeCount.addAndGet(2000);

    }

    /**
     * Same test as in setupUIParams. It runs when members connect or the call becomes a
     * conference, so the layer's single mode follows the member count.
     */
    private void updateSingleModeUi() {
        if (mCfg.IS_ENABLE_SINGLE_MODE) {
            mIsSingleMeetingMode = mCallManager.isMeeting() && mCallManager.getMeetingMemberCount() == 0 &&
                    (mCallManager.getMeetingRole() != 2 && mCallManager.getMeetingRole() != 0);
            mAudioVideoLayer.setSingleMeetingMode(mIsSingleMeetingMode);
        }
    }

    /**
     * Implemented by the owner of the call screen, which setListener or the parent fragment
     * supplies; it is told when the user hangs up.
     */
    public interface Listener {
        public void onTalkingHangup();
    }
}
