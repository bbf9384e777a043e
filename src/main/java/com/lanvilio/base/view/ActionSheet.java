/*
 * The Builder writes straight into package-private fields of one sheet, and onCreateDialog builds
 * the whole view in code from them. Each button carries its index as a tag, with -1 for cancel;
 * onClick turns the tag into a callback, then dismisses, and onDismiss reports the cancel flag. A
 * subclass can reroute both callbacks by overriding onButtonClick and onSheetDismiss.
 */
package com.lanvilio.base.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet at the bottom of the screen: an optional message, a row of buttons and a cancel button
 * under them. The listener is told which button was pressed, then that the sheet closed, and
 * whether it closed by cancel (the cancel button, back, or a touch outside).
 */
public class ActionSheet extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "ActionSheet";

    /**
     * Package-private so the Builder and subclasses in this package can set them directly.
     */
    String mCancelButtonTitle;
    boolean mAnimationEnable = true;
    String mMsgText;
    /**
     * Starts empty, so a sheet with no titles still builds, with just the cancel button.
     */
    String[] mOtherButtonTitles = new String[0];
    boolean mCancelableOnTouchOutside;
    ActionSheetListener mListener;
    private boolean mNavigationTransparent;
    /**
     * Set true on each show and cleared only when a button with index 0 or more is pressed; the
     * cancel button, back and a touch outside leave it true.
     */
    private boolean mIsCancel;

    public static Builder createBuilder(Context context) {
        return new Builder(context);
    }

    public void setNavigationTransparent(boolean transparent) {
        mNavigationTransparent = transparent;
    }

    public void show(FragmentManager manager) {
        // While the sheet is added, another call does nothing, so it is never shown twice.
        if (!isAdded()) {
            mIsCancel = true;
            show(manager, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The message view is added only when the text is neither null nor empty.
        if (!TextUtils.isEmpty(mMsgText)) {
            TextView msg = new TextView(getActivity());
            msg.setText(mMsgText);
            msg.setGravity(Gravity.CENTER);
            layout.addView(msg);
        }
        for (int i = 0; i < mOtherButtonTitles.length; i++) {
            layout.addView(createButton(mOtherButtonTitles[i], i));
        }
        // The cancel button is always last, under every other button.
        layout.addView(createButton(mCancelButtonTitle, -1));
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(mCancelableOnTouchOutside);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 0 means the window opens and closes with no animation.
        window.setWindowAnimations(mAnimationEnable ? android.R.style.Animation_InputMethod : 0);
        if (mNavigationTransparent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        return dialog;
    }

    /**
     * With titles {"A", "B"} the buttons get tags 0 and 1; the cancel button, made with -1, gets
     * -1.
     */
    private Button createButton(String title, int index) {
        Button button = new Button(getActivity());
        button.setText(title);
        button.setTag(index);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        if (index >= 0) {
            mIsCancel = false;
            onButtonClick(index);
        }
        // Dismissing after the callback means the listener hears onOtherButtonClick before
        // onDismiss(false).
        dismiss();
    }

    void onButtonClick(int index) {
        if (mListener != null) {
            mListener.onOtherButtonClick(this, index);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        onSheetDismiss(mIsCancel);
    }

    void onSheetDismiss(boolean isCancel) {
        if (mListener != null) {
            mListener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {
        final Context mContext;
        private final ActionSheet mSheet;

        /**
         * The sheet is passed in so a subclass builder can fill its own subclass instance.
         */
        Builder(Context context, ActionSheet sheet) {
            mContext = context;
            mSheet = sheet;
        }

        Builder(Context context) {
            this(context, new ActionSheet());
        }

        public Builder setCancelButtonTitle(int resId) {
            mSheet.mCancelButtonTitle = mContext.getString(resId);
            return this;
        }

        public Builder setAnimationEnable(boolean enable) {
            mSheet.mAnimationEnable = enable;
            return this;
        }

        public Builder setMsgText(String msg) {
            mSheet.mMsgText = msg;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mSheet.mOtherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mSheet.mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mSheet.mListener = listener;
            return this;
        }

        /**
         * Returns the same instance on every call, so setters used after create still change that
         * sheet.
         */
        public ActionSheet create() {
            return mSheet;
        }
    }

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
