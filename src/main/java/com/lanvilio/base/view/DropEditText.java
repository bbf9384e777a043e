/*
 * Wraps an EditText in a frame with a clear button and a drop arrow, and shows the adapter's items
 * in a popup list under the field. The constructor reads the styled attributes into fields.
 * onFinishInflate then finds the child views and applies those fields to them. setAdapter must run
 * before the arrow does anything, because it builds the popup that onClick toggles and that
 * onItemClick dismisses. Item picks copy String items into the text and record the position. Text
 * changes and focus changes together decide whether the clear button shows.
 */
package com.lanvilio.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanvilio.base.R;

/**
 * {@link DropEditText} is an input field with a drop arrow. After an adapter
 *          is set with {@link #setAdapter(BaseAdapter)}, clicking the arrow
 *          shows the suggestion list in a popup. A {@link DropEditListener}
 *          is told when the popup is about to show, when an item is picked
 *          and when the text changes.
 */
@SuppressLint("NewApi")
public class DropEditText extends FrameLayout implements OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher {


    private String TAG = DropEditText.class.getSimpleName();

	private PopupWindow mPopup;
	private ImageView mDropImage;
	private ImageView mDeleteImage;

	private WrapListView mPopView;

	BaseAdapter mAdapter;
	private DropEditListener mDropEditListener;

	/**
	 * Starts at 0, so getSelectItem returns the first item of a non-empty adapter even before
	 * anything is picked.
	 */
	private int mLastSelectPosition = 0;

	private EditText mEditText;

	private int mDrawableRight;
	/**
	 * A value of 0 makes the list width follow this view's width in onLayout.
	 */
	private int mDropMode;
	private int mMaxLength;
	private int mEditInputType;
	private float mTextSize;
	private int mPadding;
	private int mPaddingLeft;
	private int mPaddingRight;
	private int mPaddingTop;
	private int mPaddingBottom;
	private int mTextColor;
	private boolean mEditable;
	private String mDigits;
	private int mBackgroud;
	private String mHit;
	/**
	 * Starts true, so text set before any focus event already shows the clear button when the
	 * field is editable.
	 */
	private boolean mHasFocus = true;
	private InputMethodManager imm;

	public DropEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DropEditText(final Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Inflating into this frame puts the child views in place that onFinishInflate looks up by
		// id.
		LayoutInflater.from(context).inflate(R.layout.bs_edit_layout, this);
		mPopView = (WrapListView) LayoutInflater.from(context).inflate(
				R.layout.bs_pop_view, null);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.DropEditText, defStyle, 0);
		mDrawableRight = ta.getResourceId(
				R.styleable.DropEditText_drawableRight, R.drawable.bs_icon_clear_selector);
		mDropMode = ta.getInt(R.styleable.DropEditText_dropMode, 0);
		mMaxLength = ta
				.getInt(R.styleable.DropEditText_android_maxLength, 0);
		mEditInputType = ta.getInt(
				R.styleable.DropEditText_android_inputType, InputType.TYPE_CLASS_TEXT);
		mTextSize = ta.getDimension(
				R.styleable.DropEditText_android_textSize, 15);
		int defaultPaddingLeft = context.getResources()
				.getDimensionPixelOffset(R.dimen.bs_input_padding_left);
		mPadding = ta.getDimensionPixelOffset(
				R.styleable.DropEditText_android_padding, 0);
		// Left padding defaults to a dimension rather than 0, so onFinishInflate falls back to
		// android:padding for the left side only when paddingLeft is set to 0 explicitly.
		mPaddingLeft = ta.getDimensionPixelOffset(
				R.styleable.DropEditText_android_paddingLeft, defaultPaddingLeft);
		mPaddingRight = ta.getDimensionPixelOffset(
				R.styleable.DropEditText_android_paddingRight, 0);
		mPaddingTop = ta.getDimensionPixelOffset(
				R.styleable.DropEditText_android_paddingTop, 0);
		mPaddingBottom = ta.getDimensionPixelOffset(
				R.styleable.DropEditText_android_paddingBottom, 0);
		mTextColor = ta.getColor(
				R.styleable.DropEditText_android_textColor, 0xFF4D4D4D);
		mEditable = ta.getBoolean(
				R.styleable.DropEditText_android_editable, true);
		mDigits = ta
				.getString(R.styleable.DropEditText_android_digits);
		mBackgroud = ta.getResourceId(
				R.styleable.DropEditText_android_background,
				R.drawable.bs_setting_input_bg_normal);
		int width = context.getResources().getDimensionPixelSize(
                R.dimen.bs_clear_btn_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.bs_clear_btn_height);
        getResources().getDrawable(mDrawableRight).setBounds(0, 0, width, height);
		mHit = ta.getString(R.styleable.DropEditText_android_hint);
		ta.recycle();
		imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is requested 150 ms later instead of here, so the request runs after construction
		// and inflation have finished; onFocusChanged then passes it on to the inner EditText.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				requestFocus();
			}
		}, 150);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mEditText = (EditText) findViewById(R.id.dropview_edit);
		mDropImage = (ImageView) findViewById(R.id.drop);
		mDeleteImage = (ImageView) findViewById(R.id.delete);

		mDeleteImage.setOnClickListener(this);

		setBackgroundResource(mBackgroud);
		// A non-editable field opens the drop down list when clicked
		if (!mEditable) {
			mEditText.setOnClickListener(this);
		} else {
			mEditText.setOnClickListener(null);
		}
		mEditText.setTextColor(mTextColor);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mEditText.setFocusable(mEditable);
		mEditText.setFocusableInTouchMode(mEditable);
		mEditText.setInputType(mEditInputType);
		if (mMaxLength > 0) {
			mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					mMaxLength) });
		}

		// Each side with a value of 0 takes the general padding instead. For example, padding=8dp
		// with paddingRight unset gives a right padding of 8dp, while the left keeps the default
		// dimension.
		int left = mPaddingLeft == 0 ? mPadding : mPaddingLeft;
		int right = mPaddingRight == 0 ? mPadding : mPaddingRight;
		int bottom = mPaddingBottom == 0 ? mPadding : mPaddingBottom;
		int top = mPaddingTop == 0 ? mPadding : mPaddingTop;
		mEditText.setPadding(left, top, right, bottom);
		// A digits attribute limits input to those characters through a key listener.
		if (!TextUtils.isEmpty(mDigits)) {
			mEditText.setKeyListener(DigitsKeyListener.getInstance(mDigits));
		}
		if (!TextUtils.isEmpty(mHit)) {
			mEditText.setHint(mHit);
		}
		mDropImage.setOnClickListener(this);
		mPopView.setOnItemClickListener(this);
		mEditText.addTextChangedListener(this);

		// Focus gain shows the clear button only when there is text. Focus loss always hides it,
		// which covers the case onTextChanged leaves alone while unfocused.
		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean gainFocus) {
                mHasFocus = gainFocus;
				if (gainFocus && mEditText.getText().length() > 0) {
					mDeleteImage.setVisibility(View.VISIBLE);
				} else {
					mDeleteImage.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Get inner EditText
	 * 
	 * @return EditText within layout
	 */
	public EditText getEditText() {
		return mEditText;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only layout passes that change the bounds resize the list, so the popup matches the
		// field's current width.
		if (changed && mDropMode == 0) {
			mPopView.setListWidth(getMeasuredWidth());
		}
	}

	public void initDropImage(boolean visiblity) {
		if (mDropImage != null) {
			if (visiblity) {
				mDropImage.setVisibility(View.VISIBLE);
			} else {
				mDropImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Drop down list will shown in this
	 */
	public void setAdapter(final BaseAdapter adapter) {
		mAdapter = adapter;
		// A new popup is built on every call, all around the same list view. The dismiss listener
		// puts the arrow back to its down icon however the popup closes.
		mPopup = new PopupWindow(mPopView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopup.setFocusable(true);
		mPopView.setAdapter(this.mAdapter);
		mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mDropImage.setBackgroundResource(R.drawable.bs_icon_input_arrow_down);
			}
		});
	}

	/**
	 * Listen the show when click the drop down list
	 */
	public void setDropEditListener(DropEditListener listener) {
		mDropEditListener = listener;
	}

	/**
	 * @return the input text
	 */
	public String getText() {
		return mEditText.getText().toString();
	}

	/**
	 * 
	 * @return the mLastSelectPosition
	 */
	public int getLastSelectPosition() {
		return mLastSelectPosition;
	}

	public Object getSelectItem() {
		// Returns null when there is no adapter or the stored position is past the adapter's
		// current end, for example after the data shrank.
		if (mAdapter != null && mLastSelectPosition < mAdapter.getCount()) {
			return mAdapter.getItem(mLastSelectPosition);
		}
		return null;
	}

	/**
	 * Set the edittext content
	 */
	public void setText(String text) {
		if (text != null) {
			mEditText.setText(text);
		}
	}

	public void setEditable(boolean editable) {
		this.mEditable = editable;
		// A read-only field hides the clear button and routes taps on the text to onClick, which
		// then opens the list.
		if (editable == false) {
			mDeleteImage.setVisibility(View.GONE);
			mEditText.setOnClickListener(this);
		} else {
			mEditText.setOnClickListener(null);
		}

		mEditText.setFocusable(editable);
		mEditText.setFocusableInTouchMode(editable);
	}

	/**
	 * Dismiss the popup
	 */
	public void hidePopup() {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Until an adapter is set there is no list to open; the delete button still clears the text.
		if (mAdapter == null && v.getId() != R.id.delete) {
			return;
		}

		// Either the arrow or a tap on a read-only field toggles the popup: a showing popup
		// closes, otherwise the listener hears onWindowShow before the popup appears.
		if (v.getId() == R.id.drop || (v == mEditText && !mEditable)) {
			if (mPopup.isShowing()) {
				mPopup.dismiss();
			} else {
				if (mDropEditListener != null) {
					mDropEditListener.onWindowShow();
				}


				// Wait for the soft keyboard before showing the popup
				if (imm.isActive() && !imm.isFullscreenMode()) {
					getHandler().postDelayed(new Runnable() {

						@Override
						public void run() {
                            // The view may have left the screen during the 300 ms delay, so
                            // isShown is checked again before anchoring the popup to it.
                            Log.i(TAG,"DropEditText isAttachedToWindow "+isShown());
									if(isShown()){
										mDropImage.setBackgroundResource(R.drawable.bs_icon_input_arrow_up);
										mPopup.showAsDropDown(DropEditText.this, 0, 0);
									}

						}
					}, 300);
				}else {
                    Log.i(TAG,"DropEditText isAttachedToWindow "+isAttachedToWindow());
					// A popup can only be anchored to an attached view, so nothing is shown
					// otherwise.
					if(isAttachedToWindow()){
						mDropImage.setBackgroundResource(R.drawable.bs_icon_input_arrow_up);
						mPopup.showAsDropDown(DropEditText.this, 0, 0);
					}
				}

			}
		} else if (v.getId() == R.id.delete) {
			mEditText.setText("");

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only String items are copied into the field. Other item types leave the text as it is
		// but still record the position and dismiss the popup.
		Object item = parent.getAdapter().getItem(position);
		if (item instanceof String) {
			mEditText.setText(item.toString());
		}
		// Moves the caret to the end of whatever text is now in the field.
		mEditText.setSelection(mEditText.length());
		mLastSelectPosition = position;
		mPopup.dismiss();
		if (mDropEditListener != null) {
			mDropEditListener.onItemClick(parent, view, position, id);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mDropEditListener != null) {
			mDropEditListener.onTextChange(s, start, before, count);
		}
		// The clear button stays hidden while read-only. When editable and focused it shows only
		// for non-empty text. When unfocused it is left as the focus listener set it.
		if (!mEditable) {
			mDeleteImage.setVisibility(View.GONE);
		} else if (mHasFocus) {
			if (s.length() == 0) {
				mDeleteImage.setVisibility(View.GONE);
			} else {
				mDeleteImage.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Passes focus from the frame to the inner EditText so the keyboard targets the real
		// input.
		if (focused) {
			mEditText.requestFocus();
			mEditText.requestFocusFromTouch();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Callbacks for showing the list, picking an item and text changes
	 * 
	 */
	public interface DropEditListener {
		public void onWindowShow();

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id);

		public void onTextChange(CharSequence s, int start, int before, int count);
	}
}
