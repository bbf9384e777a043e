package com.lanvilio.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A fragment whose layout holds the title bar (layout bs_title_bar): a title and two buttons,
 * position 1 on the left and 2 on the right. The subclass names its layout and fills it in
 * initView, where the title bar helpers can already be used.
 */
public abstract class TitleBarFragment extends Fragment implements View.OnFocusChangeListener {
    private View mLayout;
    private int mOrientation;

    protected abstract int getLayoutResID();

    protected abstract void initView(View root);

    protected abstract void println(String content);

    /**
     * Called when the screen turns, with the new Configuration orientation.
     */
    protected void onScreenOrientationChanged(int orientation) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        println("onCreateView");
        mOrientation = getResources().getConfiguration().orientation;
        mLayout = inflater.inflate(getLayoutResID(), container, false);
        getTitleBarView(1).setOnFocusChangeListener(this);
        getTitleBarView(2).setOnFocusChangeListener(this);
        initView(mLayout);
        return mLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != mOrientation) {
            mOrientation = newConfig.orientation;
            println("onScreenOrientationChanged " + mOrientation);
            onScreenOrientationChanged(mOrientation);
        }
    }

    /**
     * Title bar buttons get focus on a TV remote; a subclass may mark the focused one.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    public View findViewById(int id) {
        return mLayout.findViewById(id);
    }

    public boolean isPortraitPhone() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.title_text)).setText(title);
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    /**
     * Puts the icons beside the button's text, left and right of it; 0 leaves a side empty.
     */
    public void setTitleBarDrawable(int pos, int leftRes, int rightRes) {
        getTitleBarView(pos).setCompoundDrawablesWithIntrinsicBounds(leftRes, 0, rightRes, 0);
    }

    public void setTitleBarText(int pos, int resId) {
        setTitleBarText(pos, getString(resId));
    }

    public void setTitleBarText(int pos, String text) {
        getTitleBarView(pos).setText(text);
    }

    public void setTitleBarOnClickListener(int pos, View.OnClickListener listener) {
        getTitleBarView(pos).setOnClickListener(listener);
    }

    public void setTitleBarEnabled(int pos, boolean enabled) {
        getTitleBarView(pos).setEnabled(enabled);
    }

    /**
     * The text colours of the button's states, from a colour selector kept among the drawables.
     */
    public void setTitleBarTextColorStateList(int pos, int drawableRes) {
        getTitleBarView(pos).setTextColor(getResources().getColorStateList(drawableRes));
    }

    private TextView getTitleBarView(int pos) {
        return (TextView) findViewById(pos == 1 ? R.id.title_rl_left : R.id.title_rl_right);
    }
}
