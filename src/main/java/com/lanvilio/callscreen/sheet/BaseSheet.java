package com.lanvilio.callscreen.sheet;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A panel that slides over the call screen from the bottom. Like the other overlays it is added
 * without a container and lays its view over the activity's content itself. A tap beside the panel
 * cancels it; the listener hears when it is gone.
 */
public abstract class BaseSheet extends Fragment implements View.OnClickListener {
    private ActionSheetListener mListener;
    private ViewGroup mRootView;
    private View mView;
    private boolean mDismissed = true;
    private boolean mCancel = true;

    /**
     * The panel's content.
     */
    protected abstract View onCreatePanel(LayoutInflater inflater, ViewGroup parent);

    public void setActionSheetListener(ActionSheetListener listener) {
        mListener = listener;
    }

    protected ActionSheetListener getActionSheetListener() {
        return mListener;
    }

    public void show(FragmentManager fragmentManager) {
        if (!mDismissed) {
            return;
        }
        mDismissed = false;
        mCancel = true;
        fragmentManager.beginTransaction().add(this, getClass().getSimpleName()).commitAllowingStateLoss();
    }

    public void dismiss() {
        dismiss(true);
    }

    /**
     * cancel tells the listener whether the panel was left without a choice.
     */
    protected void dismiss(boolean cancel) {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        mCancel = cancel;
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout background = new FrameLayout(getActivity());
        background.setBackgroundColor(Color.argb(0x88, 0, 0, 0));
        background.setOnClickListener(this);
        View panel = onCreatePanel(inflater, background);
        // Taps on the panel stay on the panel.
        panel.setClickable(true);
        background.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mView = background;
        mRootView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        mRootView.addView(mView);
        return mView;
    }

    @Override
    public void onDestroyView() {
        if (mRootView != null && mView != null) {
            mRootView.removeView(mView);
        }
        mRootView = null;
        mView = null;
        // A sheet taken away with its screen counts as dismissed too.
        mDismissed = true;
        super.onDestroyView();
        if (mListener != null) {
            mListener.onDismiss(this, mCancel);
        }
    }

    /**
     * The tap beside the panel.
     */
    @Override
    public void onClick(View v) {
        dismiss(true);
    }

    public interface ActionSheetListener {
        void onDismiss(BaseSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(BaseSheet actionSheet, int buttonIndex);
    }
}
