/*
 * Switches the activity between portrait and landscape, either when a button is tapped or when the
 * device's physical angle settles near a new axis, unless a lock flag is set. The constructor
 * reads the current configuration and builds an OrientationEventListener that only delivers
 * readings between start() and stop(). Each reading passes through orientationChange, which snaps
 * the angle into one of four buckets, and then onScreenOrientationChange, which calls
 * changeOrientation only when the bucket's axis disagrees with isLandscape. init() wires the two
 * buttons from mElements, so those elements must already be filled in when it runs. Subclasses
 * decide what happens when the lock toggles, and doJob only asks for a menu refresh while
 * unlocked.
 */
package com.lanvilio.callscreen.function;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;

import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.callscreen.R;
import com.lanvilio.callscreen.TalkManager;
import com.lanvilio.common.DebugLog;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class OrientationFuction extends
        BaseFunction<OrientationFuction.Condition, OrientationFuction.Elements, OrientationFuction.Result> implements
        View.OnClickListener {
    private final static String TAG = "OrientationFuction";
    private Activity mActivity;

    private OrientationEventListener mOrientationEventListener;
    private boolean isLandscape;
    /**
     * These four codes are bucket indexes, not degrees, and mOrientation always holds one of them.
     */
    private final int ORIENTATION_0 = 0;
    private final int ORIENTATION_90 = 1;
    private final int ORIENTATION_180 = 2;
    private final int ORIENTATION_270 = 3;
    /**
     * This flag is read by the click handler, the sensor callback, doJob and getIsLock. While it
     * is set, sensor readings are dropped and the change button only shows a toast.
     */
    private AtomicBoolean mIsLock = new AtomicBoolean(false);
    /**
     * Starts at ORIENTATION_0, so a first reading near 0 degrees produces no change.
     */
    private int mOrientation = 0;

    @Override
    public void init() {
        mElements.changeOrientationBtn.setOnClickListener(this);
        mElements.lockOrientationBtn.setOnClickListener(this);
    }

    @Override
    public void doJob(int jobType, Callback<Result> callBack) {
        Condition condition = getCondition();
        Result result = new Result();

        DebugLog.i(TAG, "doJob isLandscape : " + (condition.orientation == ORIENTATION_180));

        // While locked, needFreshMenu stays false, and result.orientation is left at 0 in both
        // branches.
        if (mIsLock.get()) {
        } else {
            result.needFreshMenu = true;
        }

        callBack.onResult(result);

    }

    public class Elements {
        public Activity context;
        public ImageView changeOrientationBtn;
        public ImageView lockOrientationBtn;
        public int screenlockRes;
        public int screenUnlockRes;
        public int jump2LandscapeRes;
        public int jump2PortraitRes;
    }

    public class Condition {
        public int orientation;
    }

    public class Result {
        public boolean needFreshMenu = false;
        public int orientation;
    }

    /**
     * The listener is created but not enabled. Sensor callbacks start only after start(). The
     * buttons start from the screen's present orientation.
     */
    public OrientationFuction(Activity context) {
        mActivity = context;
        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (mOrientationEventListener == null) {
            // Receives every sensor angle, either 0 to 359 degrees or ORIENTATION_UNKNOWN, and
            // forwards it to orientationChange.
            mOrientationEventListener = new OrientationEventListener(mActivity) {
                @Override
                public void onOrientationChanged(int orientation) {
                    orientationChange(orientation);
                }
            };
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mElements.changeOrientationBtn) {
            if (mIsLock.get()) {
                ToastUtil.toast(mActivity, R.string.tk_please_unlock);
            } else {
                // The field is flipped before the call, and changeOrientation writes the same
                // value back, so the sensor path sees the new state.
                isLandscape = !isLandscape;
                changeOrientation(isLandscape);
            }
        } else if (v == mElements.lockOrientationBtn) {
            toggleScreenLock();
        }
    }

    public void start() {
        mOrientationEventListener.enable();
    }

    public void stop() {
        mOrientationEventListener.disable();
    }

    public void toggleScreenLock() {
        // Flips the lock, sets the button background that matches the new state, and then lets the
        // subclass react.
        mIsLock.set(!mIsLock.get());

        if (mIsLock.get()) {
            mElements.lockOrientationBtn.setBackgroundResource(mElements.screenlockRes);
        } else {
            mElements.lockOrientationBtn.setBackgroundResource(mElements.screenUnlockRes);
        }

        onScreenLockChange(mIsLock.get());
    }

    public abstract void onScreenLockChange(boolean isLock);

    /**
     * 处理屏幕旋转事件
     */
    private void orientationChange(int orientation) {
        // Unknown readings and locked state return before mOrientation is touched, so locking
        // freezes the last bucket.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN || mIsLock.get())
            return;

        int preOrientation = mOrientation;
        // Only a window of 10 degrees either side of each axis counts, with the bounds themselves
        // excluded. For example, 85 maps to ORIENTATION_90, while 45 or exactly 10 returns early
        // and the previous bucket is kept, which stops the screen from flapping between axes.
        if (orientation > 350 || orientation < 10) {
            mOrientation = ORIENTATION_0;
        } else if (orientation > 80 && orientation < 100) {
            mOrientation = ORIENTATION_90;
        } else if (orientation > 170 && orientation < 190) {
            mOrientation = ORIENTATION_180;
        } else if (orientation > 260 && orientation < 280) {
            mOrientation = ORIENTATION_270;
        } else {
            return;
        }
        // Repeated readings inside the same window trigger nothing, and only a move to a different
        // bucket does.
        if (preOrientation != mOrientation) {
            onScreenOrientationChange();
        }

    }

    /**
     * 根据屏幕方向切换横竖屏
     */
    private void onScreenOrientationChange() {

        // Buckets 0 and 180 mean portrait and buckets 90 and 270 mean landscape. Turning from 90
        // to 270 does nothing, because isLandscape is already true.
        switch (mOrientation) {
        case ORIENTATION_180:
        case ORIENTATION_0:
            if (isLandscape) {
                changeOrientation(false);
                Log.i(TAG, "onScreenOrientationChange 0 / 180");
            }

            break;
        case ORIENTATION_270:
        case ORIENTATION_90:
            if (!isLandscape) {
                changeOrientation(true);
                Log.i(TAG, "onScreenOrientationChange 90 / 270");
            }
            break;
        default:
            break;

        }

    }

    private void changeOrientation(boolean isLandscape) {

        if (isLandscape) {
            // The sensor variants let the system choose either landscape direction, or either
            // portrait direction, from the sensor.
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            TalkManager.getInstance().postTalkEvent(15, null);
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            TalkManager.getInstance().postTalkEvent(14, null);
        }
        // The parameter shadows the field, so this.isLandscape is assigned explicitly to keep the
        // button path and the sensor path in agreement.
        this.isLandscape = isLandscape;

        DebugLog.i(TAG, "changeOrientation isLandscape : " + isLandscape);
    }

    /**
     * Returns the flag boxed as a Boolean.
     */
    public Boolean getIsLock() {
        return mIsLock.get();
    }
}
