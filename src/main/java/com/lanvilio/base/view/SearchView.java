/*
 * Extends an EditText with a search icon on the left and a clear icon on the right. The clear icon
 * shows only while the field has focus and holds text. A tap released over the right icon's area
 * empties the text. Pressing the keyboard's search action hands the current text to an
 * OnSearchAction. A shake animation can also be built for the field.
 */
package com.lanvilio.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lanvilio.base.R;

public class SearchView extends AppCompatEditText implements OnFocusChangeListener,
        TextWatcher,TextView.OnEditorActionListener {
    private static final String TAG = SearchView.class.getSimpleName();
    private Drawable clearDrawable;
    private Drawable searchDrawable;
    private boolean hasFocus;
    private OnSearchAction mOnSearchAction;

    public SearchView(final Context context) {
        super(context);
        init();
    }

    public SearchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {

        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.bs_icon_clear_selector);
        }

        searchDrawable = getCompoundDrawables()[0];
        if (searchDrawable == null) {
            searchDrawable =getResources().getDrawable(R.drawable.bs_icon_search);
            setCompoundDrawablesWithIntrinsicBounds(searchDrawable, getCompoundDrawables()[1],
                    getCompoundDrawables()[2], getCompoundDrawables()[3]);
        }

        // Removes the right drawable from the view but keeps it in clearDrawable, so
        // setClearIconVisible can put it back later.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setSingleLine(true);
        setOnEditorActionListener(this);
    }
    /**
     * 监听touch事件，点击右侧删除图标区域时清空文本
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The strip from width minus total right padding to width minus plain right padding is
            // where the right drawable sits. For example, width 300, total right padding 60 and
            // right padding 10 give x between 240 and 290. While the icon is hidden the two
            // paddings match, the range is empty and nothing is cleared. The event still goes on
            // to the superclass.
            if (clearDrawable != null
                    && (event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight()))))) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置删除图标的显示与隐藏
     *
     */
    public void setClearIconVisible(boolean isVisible) {
        Drawable right = isVisible ? clearDrawable : null;
        setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            // Regaining focus restores the icon only if text is already there.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 当eidttext信息发生改变的时候，更改删除按钮的显示
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Unfocused changes are ignored, which keeps the icon hidden after focus is lost.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    /**
     * 设置晃动动画
     */
    public void setShakeAnimation() {
        this.setAnimation(shakeAnimation(5));
    }

    /**
     * 晃动动画
     *
     * @param counts 1秒钟晃动多少下
     */
    public Animation shakeAnimation(int counts) {
        // Moves 10 pixels along x. The cycle interpolator repeats the motion counts times within
        // the 1000 ms duration, so 5 gives five shakes in one second.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //判断是否是“搜索”键
        boolean result = false;
        // Returns true only when the search action was handled by a listener; otherwise false
        // leaves the action to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH&&mOnSearchAction!=null) {
            mOnSearchAction.onSearch(getText().toString());
            result =true;
        }
        return result;
    }

    public OnSearchAction getOnSearchAction() {
        return mOnSearchAction;
    }

    public void setOnSearchAction(OnSearchAction onSearchAction) {
        this.mOnSearchAction = onSearchAction;
    }

    public interface OnSearchAction {
        void onSearch(String key);
    }
}
