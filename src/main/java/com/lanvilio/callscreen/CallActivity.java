package com.lanvilio.callscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.lanvilio.callscreen.statistic.BaseTalkingStatisticsFragment;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.DebugLog;
import com.lanvilio.common.data.CallParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The call screen. It hosts MainCallFragment, hands it the CallParams that CallUtils put in the
 * intent, and offers every key to the registered key listeners, the last registered first, before
 * its own handling, and a back press to its call fragments.
 */
public class CallActivity extends FragmentActivity implements BaseTalkingStatisticsFragment.KeyRegister {
    private static final String TAG = "CallActivity";
    public static final String EXTRA_CALL_PARAMS = "EXTRA_CALL_PARAMS";

    private static boolean sShowing = false;

    private List<View.OnKeyListener> mKeyListeners = new CopyOnWriteArrayList<>();

    /**
     * True while a call screen is in the foreground.
     */
    public static boolean isShowing() {
        return sShowing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            MainCallFragment fragment = new MainCallFragment();
            // Stored by the fragment and placed once its view is created.
            fragment.startCall((CallParams) getIntent().getParcelableExtra(EXTRA_CALL_PARAMS));
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, MainCallFragment.TAG).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        CallParams params = intent.getParcelableExtra(EXTRA_CALL_PARAMS);
        MainCallFragment fragment = (MainCallFragment) getSupportFragmentManager()
                .findFragmentByTag(MainCallFragment.TAG);
        if (params != null && fragment != null) {
            fragment.startCall(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sShowing = true;
        CallManager.getInstance().setCallActivityForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sShowing = false;
    }

    @Override
    public void registerKeyListener(View.OnKeyListener lsnr) {
        if (!mKeyListeners.contains(lsnr)) {
            mKeyListeners.add(lsnr);
        }
    }

    @Override
    public void unregisterKeyListener(View.OnKeyListener lsnr) {
        mKeyListeners.remove(lsnr);
    }

    /**
     * The call screen's fragments get a back press first, the last one added first and a
     * fragment's children before it; the first that uses it ends it.
     */
    @Override
    public void onBackPressed() {
        if (!onBackPressed(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }

    private static boolean onBackPressed(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.isAdded() && (onBackPressed(fragment.getChildFragmentManager())
                    || fragment instanceof BaseCallFragment && ((BaseCallFragment) fragment).onBackPressed())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Object[] lsnrs = mKeyListeners.toArray();
        View decor = getWindow().getDecorView();
        for (int i = lsnrs.length - 1; i >= 0; i--) {
            if (((View.OnKeyListener) lsnrs[i]).onKey(decor, event.getKeyCode(), event)) {
                DebugLog.i(TAG, "key " + event.getKeyCode() + " used by " + lsnrs[i]);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
