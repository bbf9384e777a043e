package com.lanvilio.callscreen;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilio.common.DebugLog;

/**
 * Base of the call screen's fragments: inflates getLayoutResID() and hands the root to initView,
 * and turns an orientation change of the (not re-created) call activity into
 * onScreenOrientationChanged.
 */
public abstract class BaseCallFragment extends Fragment {
    protected FragmentActivity mActivity;
    private View mRootView;
    private int mOrientation;

    protected abstract int getLayoutResID();

    protected abstract void initView(View root);

    protected void println(String msg) {
        DebugLog.i(getClass().getSimpleName(), msg);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        mOrientation = context.getResources().getConfiguration().orientation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutResID(), container, false);
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != mOrientation) {
            mOrientation = newConfig.orientation;
            onScreenOrientationChanged(newConfig.orientation);
        }
    }

    protected void onScreenOrientationChanged(int orientation) {
        println("onScreenOrientationChanged " + orientation);
    }

    /**
     * Returns whether the back press was used; a call fragment keeps the call screen by default.
     */
    public boolean onBackPressed() {
        return true;
    }

    public boolean isPortraitPhone() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public View findViewById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }
}
