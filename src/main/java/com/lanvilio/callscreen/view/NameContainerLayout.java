/*
 * Lays out a horizontal row of a name and up to three status icons. After normal measuring, it
 * re-measures only the name, narrower, when the name plus the visible icons and their horizontal
 * margins exceed the width the parent offers. This keeps the icons in the row instead of pushing
 * them out.
 */
package com.lanvilio.callscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilio.callscreen.R;

public class NameContainerLayout extends LinearLayout {
    final public static String TAG = NameContainerLayout.class.getSimpleName();
    private TextView mName;
    private View mEncryptIcon;
    private View mMuteIcon;
    private View mHoldIcon;

    public NameContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onMeasure dereferences all four children, so the inflated layout must contain each of
        // these ids.
        mName = (TextView)findViewById(R.id.name);
        mEncryptIcon = findViewById(R.id.iconEncrypt);
        mMuteIcon = findViewById(R.id.iconMuteByHim);
        // The hold icon's box, not the icon in it: the box is what is shown or hidden, with the margin.
        mHoldIcon = findViewById(R.id.llyt_hold_by_him);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Shrink the name so that the visible icons still fit in the available width
        int requireWidth = 0;
        requireWidth += mName.getMeasuredWidth();
        if(mEncryptIcon.getVisibility() == VISIBLE){
            LayoutParams params = (LayoutParams)mEncryptIcon.getLayoutParams();
            requireWidth += mEncryptIcon.getMeasuredWidth() + params.leftMargin + params.rightMargin;
        }
        if(mMuteIcon.getVisibility() == VISIBLE){
            LayoutParams params = (LayoutParams)mMuteIcon.getLayoutParams();
            requireWidth += mMuteIcon.getMeasuredWidth() + params.leftMargin + params.rightMargin;
        }
        if(mHoldIcon.getVisibility() == VISIBLE){
            LayoutParams params = (LayoutParams)mHoldIcon.getLayoutParams();
            requireWidth += mHoldIcon.getMeasuredWidth() + params.leftMargin + params.rightMargin;
        }
        if(requireWidth > measureWidth ){
            // The name's limit is its width minus the overflow. For example, with an offered width
            // of 300, a name of 250, an encrypt icon of 40 with margins 5 and 5, mute hidden, and
            // a hold box of 30, the required width is 330, so the name is capped at 300 - 330 +
            // 250 = 220. Only the name is re-measured; the row's own measured size stays as first
            // computed.
            mName.measure(MeasureSpec.makeMeasureSpec(measureWidth - requireWidth + mName.getMeasuredWidth(), MeasureSpec.AT_MOST), heightMeasureSpec);
        }
    }
}
