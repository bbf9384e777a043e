/*
 * Built like its base sheet, but create loads the button titles from resources and asks the
 * listener for the message. Both callbacks are rerouted to the share listener, which gets the
 * pressed title and the meeting.
 */
package com.lanvilio.base.view;

import android.content.Context;

import com.lanvilio.base.R;
import com.lanvilio.base.model.ConferenceInfo;

/**
 * The action sheet that shares a meeting: it shows the text the listener makes of the meeting
 * and one button for each way of sending it (bs_share_third_titles). The listener gets the title
 * of the button pressed with the meeting.
 */
public class ShareThirdActionSheet extends ActionSheet {
    private ConferenceInfo mConferenceInfo;
    /**
     * Both hooks below are overridden without calling super, so a listener set through the base
     * Builder's setListener is never called.
     */
    private ShareThirdActionSheetListener mShareListener;

    public static Builder createBuilder(Context context) {
        return new Builder(context, new ShareThirdActionSheet());
    }

    @Override
    void onButtonClick(int index) {
        if (mShareListener != null) {
            // Index i is a position in the title array that create loaded; e.g. index 1 passes the
            // second title.
            mShareListener.onOtherButtonClick(this, mOtherButtonTitles[index], mConferenceInfo);
        }
    }

    @Override
    void onSheetDismiss(boolean isCancel) {
        if (mShareListener != null) {
            mShareListener.onDismiss(this, isCancel);
        }
    }

    public static class Builder extends ActionSheet.Builder {
        private final ShareThirdActionSheet mShareSheet;

        Builder(Context context, ShareThirdActionSheet sheet) {
            super(context, sheet);
            mShareSheet = sheet;
        }

        /**
         * Overridden only to return this Builder type, so chaining can still reach the share
         * setters.
         */
        @Override
        public Builder setCancelButtonTitle(int resId) {
            super.setCancelButtonTitle(resId);
            return this;
        }

        @Override
        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            super.setCancelableOnTouchOutside(cancelable);
            return this;
        }

        public Builder setConferenceInfomation(ConferenceInfo info) {
            mShareSheet.mConferenceInfo = info;
            return this;
        }

        public Builder setListener(ShareThirdActionSheetListener listener) {
            mShareSheet.mShareListener = listener;
            return this;
        }

        @Override
        public ShareThirdActionSheet create() {
            // Replaces any titles set earlier with setOtherButtonTitles.
            mShareSheet.mOtherButtonTitles = mContext.getResources().getStringArray(R.array.bs_share_third_titles);
            // Without a listener the message stays as it was; set the listener and info before
            // create, or the listener's text is built from a null info.
            if (mShareSheet.mShareListener != null) {
                mShareSheet.mMsgText = mShareSheet.mShareListener.ConferenceInfoToString(mShareSheet.mConferenceInfo);
            }
            return mShareSheet;
        }
    }

    public interface ShareThirdActionSheetListener {
        void onDismiss(ShareThirdActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ShareThirdActionSheet actionSheet, String title, ConferenceInfo data);

        String ConferenceInfoToString(ConferenceInfo data);
    }
}
