/*
 * Shows an overlay for inviting one participant into the current call by SIP name. show adds the
 * fragment once. initView attaches its layout over the activity content, keeps the invite button
 * disabled while the name field is empty, and registers for keys. invite adds the sip: prefix when
 * it is missing and hands the name to the listener's inviteMembers, reporting success or error
 * before dismissing.
 */
package com.lanvilio.callscreen;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lanvilio.base.TitleBarFragment;
import com.lanvilio.base.util.DisplayUtils;
import com.lanvilio.base.view.TextChange;
import com.lanvilio.callscreen.function.OnInviteListener;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.data.CallSession;

public class MeetingInviteLyncFragment extends TitleBarFragment implements View.OnClickListener, View
        .OnTouchListener, View.OnKeyListener {
    private static final String TAG = "MeetingInviteLyncFragment";
    private EditText mNameEd;

    private View mView;
    /**
     * Static guard set by show so repeated calls add one fragment, and cleared in initView once
     * the view exists.
     */
    private static boolean mCreate = false;
    private OnInviteListener mLsnr;
    private View mBottomLayer;
    private ViewGroup mRootView;


    /**
     * Synchronized so concurrent callers share one mCreate check. The fragment is added without a
     * container, because initView attaches its view by hand, and it goes on the back stack that
     * dismiss pops.
     */
    public synchronized static void show(FragmentManager fragmentManager, OnInviteListener meetingNowInviteListener) {
        if (!mCreate) {
            mCreate = true;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            final MeetingInviteLyncFragment fragment = new MeetingInviteLyncFragment();
            fragment.setLsnr(meetingNowInviteListener);
            transaction.add(fragment, TAG);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void println(String content) {
        TalkManager.getInstance().print(Log.DEBUG, TAG, content);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.tk_activity_meeting_lync_invite;
    }

    @Override
    public void onDestroyView() {
        // Removes the view added by hand in initView so it does not outlive the fragment.
        if (mRootView != null && mView != null) {
            mRootView.removeView(mView);
        }

        super.onDestroyView();
    }

    @Override
    protected void initView(View rootView) {
        mCreate = false;
        rootView.setOnClickListener(this);
        rootView.setOnTouchListener(this);
        mView = rootView;
        mBottomLayer = mView.findViewById(R.id.bottom_layer);
        updateBoottomLayer();
        initToolBar();

        mNameEd = (EditText) mView.findViewById(R.id.ed_name);
        // Enables slot 2, the invite button, only while the name field holds text.
        mNameEd.addTextChangedListener(new TextChange() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                if (TextUtils.isEmpty(content)) {
                    setTitleBarEnabled(2, false);
                } else {
                    setTitleBarEnabled(2, true);
                }
            }
        });

        // Places the layout over the whole activity content area so it covers the call screen;
        // onDestroyView removes it.
        mRootView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        mRootView.addView(mView);

        // Starts disabled because no text change has fired yet and the field begins empty.
        setTitleBarEnabled(2, false);

        ((CallActivity) getActivity()).registerKeyListener(this);
    }

    /**
     * Slot 1 cancels and reports onInviteCancel, and slot 2 invites. Slot 2 gets a color state
     * list, so its text color can follow its enabled state.
     */
    private void initToolBar() {
        setTitle(getString(R.string.tk_invite_lync));
        setTitleBarDrawable(1, 0, 0);
        setTitleBarText(1, R.string.tk_cancel);
        setTitleBarTextColorStateList(2, R.drawable.tk_nav_right_btn_text_color);
        setTitleBarText(2, R.string.tk_meeting_invite);
        setTitleBarOnClickListener(2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invite();
            }
        });
        setTitleBarOnClickListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLsnr != null) {
                    mLsnr.onInviteCancel();
                }

                dismiss();
            }
        });
    }

    /**
     * Bottom spacer gets the navigation bar height in portrait when DisplayUtils reports the bar
     * is shown, and zero otherwise.
     */
    private void updateBoottomLayer(){
        RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) mBottomLayer.getLayoutParams();

        boolean isPortrait = isPortraitPhone();
        if (isPortrait) {
            int height = 0;
            if (DisplayUtils.isNeedShowBottom(getActivity())) {
                height = DisplayUtils.getNavigationBarHeight(getActivity(), isPortrait);
            }
            ps.height = height;
        } else {
            ps.height = 0;
        }

        mBottomLayer.setLayoutParams(ps);
    }

    @Override
    protected void onScreenOrientationChanged(int newOrientation) {
        updateBoottomLayer();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Ignores an empty name. Adds sip: unless it is already present, for example user1 becomes
     * sip:user1 while sip:user1 stays as it is. A null session dismisses without any report. With
     * no listener, the result stays false and nothing is reported, but the overlay still
     * dismisses.
     */
    private void invite() {
        String name = mNameEd.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            if(!name.startsWith("sip:")){
                name = "sip:" + name;
            }
            final CallSession cs = CallManager.getInstance().updateSession();
            if (cs == null) {
                dismiss();
                return;
            }
            boolean result = false;
            String[] memberArray = {name};
            if (mLsnr != null) {
                result = mLsnr.inviteMembers(memberArray);
            }

            if (result) {
                if (mLsnr != null) {
                    mLsnr.onInviteSuccess();
                }

                dismiss();
            } else {
                if (mLsnr != null) {
                    mLsnr.onInviteError();
                }
                dismiss();
            }
        }
    }

    /**
     * Unregisters keys first, pops the entry added by show, then removes this fragment in another
     * transaction that is allowed to commit after the state is saved.
     */
    private void dismiss() {
        ((CallActivity) getActivity()).unregisterKeyListener(this);

        getFragmentManager().popBackStack();
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch, so nothing under the overlay receives it.
        return true;
    }

    public void setLsnr(OnInviteListener lsnr) {
        this.mLsnr = lsnr;
    }

    /**
     * Consumes every key while the dialog is shown. Only the release of back cancels it.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mLsnr != null) {
                mLsnr.onInviteCancel();
            }
            dismiss();
        }
        return true;
    }
}
