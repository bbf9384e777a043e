/*
 * Popup that shows a volume level as a progress bar and a formatted percent text. The content is
 * inflated once in the constructor, and both child views are looked up there. show places the
 * popup on the anchor's window, and setVolumn updates both views each time.
 */
package com.lanvilio.callscreen.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvilio.callscreen.R;

/**
 * Shows the call volume in percent in the middle of the anchor while it is being adjusted.
 */
public class VolumnWindow extends PopupWindow {
    private TextView mText;
    private ProgressBar mProgress;

    public VolumnWindow(Context context) {
        // Inflated with no parent, so the popup's size comes only from the WRAP_CONTENT values
        // passed here.
        super(LayoutInflater.from(context).inflate(R.layout.tk_volumn_window, null),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        mText = (TextView) getContentView().findViewById(R.id.tk_volumn_text);
        mProgress = (ProgressBar) getContentView().findViewById(R.id.tk_volumn_progress);
    }

    public void show(View anchor) {
        // The anchor only picks the window; CENTER gravity with zero offsets places the popup in
        // the middle of that window.
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void setVolumn(int percent) {
        // The percent goes to the bar unchanged, so it fits the bar's range only when that range
        // is 0 to 100. For example, 45 fills the bar to 45 and is formatted into the text through
        // tk_volumn_percent.
        mProgress.setProgress(percent);
        mText.setText(mText.getResources().getString(R.string.tk_volumn_percent, percent));
    }
}
