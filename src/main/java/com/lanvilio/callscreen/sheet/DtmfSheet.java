/*
 * Builds a keypad in code from KEYS. Each tap appends the key to the builder, shows the builder
 * again and asks CallManager to send the key. onCreatePanel reads the builder into the text view
 * when the panel is made, so setDefaultString must come before that for earlier digits to show.
 */
package com.lanvilio.callscreen.sheet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilio.callscreen.R;
import com.lanvilio.common.CallManager;

/**
 * The DTMF keypad: each key is sent to the far end of the call and played, and the digits typed
 * are kept in the caller's builder so they show again next time.
 */
public class DtmfSheet extends BaseSheet {
    /**
     * Key order is row by row, and every third key starts a new row, giving 123, 456, 789 and *0#.
     */
    private static final String KEYS = "123456789*0#";
    private StringBuilder mDtmfString = new StringBuilder();
    private TextView mText;

    /**
     * The builder is kept by reference, so appends here land in the caller's builder.
     */
    public void setDefaultString(StringBuilder dtmfString) {
        mDtmfString = dtmfString;
    }

    /**
     * True while the sheet is attached and not being removed.
     */
    public boolean isActive() {
        return isAdded() && !isRemoving();
    }

    @Override
    protected View onCreatePanel(LayoutInflater inflater, ViewGroup parent) {
        View panel = inflater.inflate(R.layout.tk_sheet_dtmf, parent, false);
        mText = (TextView) panel.findViewById(R.id.tk_dtmf_text);
        mText.setText(mDtmfString);
        LinearLayout keys = (LinearLayout) panel.findViewById(R.id.tk_dtmf_keys);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length(); i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(getActivity());
                keys.addView(row);
            }
            final String key = String.valueOf(KEYS.charAt(i));
            Button button = new Button(getActivity());
            button.setText(key);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDtmfString.append(key);
                    mText.setText(mDtmfString);
                    CallManager.getInstance().sendDTMF(key, true);
                }
            });
            // Zero width with weight 1 gives the three keys in a row equal widths.
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return panel;
    }
}
