/*
 * Shows an overlay for inviting one participant into the current call by address, with the address
 * type (H.323, SIP, RTMP or cloud user) picked from a drop-down. show adds the fragment once.
 * initView attaches its layout over the activity content, builds the type list from the account
 * kind and the conference service properties, and registers for keys. The invite button reads the
 * field and the chosen type, then either invites into the running meeting through
 * YmsConferenceManager or upgrades the call to a conference with the address as a member. Once an
 * invite is tried, its result goes to the OnInviteListener as success or error, and dismiss
 * removes the overlay.
 */
package com.lanvilio.callscreen;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvilio.base.SimpleAdapter;
import com.lanvilio.base.TitleBarFragment;
import com.lanvilio.base.util.DisplayUtils;
import com.lanvilio.base.view.ClearEditText;
import com.lanvilio.base.view.DropEditText;
import com.lanvilio.base.view.ViewHolder;
import com.lanvilio.callscreen.function.OnInviteListener;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.CloudManager;
import com.lanvilio.common.DebugLog;
import com.lanvilio.common.YmsConferenceManager;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.data.ServicePropertiesInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeetingInviteIpFragment extends TitleBarFragment implements View.OnClickListener, View
        .OnTouchListener, View.OnKeyListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "MeetingInviteIpFragment";
    private ClearEditText mEdIp;
    private DropEditText mEdIpType;

    private View mView;
    /**
     * Static guard shared by all instances. show sets it so repeated calls add only one fragment,
     * and initView clears it, so a later show after the view exists adds a new fragment.
     */
    private static boolean mCreate = false;
    private OnInviteListener mLsnr;
    private View mBottomLayer;
    private ViewGroup mRootView;

    private ServicePropertiesInfo mServicePropertiesInfo;
    private SimpleAdapter<DropEditItem> mAdapter;
    private List<DropEditItem> mIpTypeList;
    /**
     * Tags stored in each DropEditItem and switched on by invite; TAG_CLOUD_USER takes the same
     * path as TAG_SIP.
     */
    public static final int TAG_SIP = 0;
    public static final int TAG_H323 = 1;
    public static final int TAG_RMTP = 2;
    public static final int TAG_CLOUD_USER = 3;
    /**
     * Holds the dual-stream switch and the second URI field, and is visible only while the RTMP
     * type is picked.
     */
    private ViewGroup mRTMPContainer;
    private ClearEditText mEdDualStream;
    private SwitchCompat mDualStreamSwitch;

    /**
     * Synchronized on the class so two concurrent callers cannot both see mCreate false. The
     * fragment is added with a tag but no container, because initView attaches its view by hand,
     * and it goes on the back stack that dismiss pops.
     */
    public synchronized static void show(FragmentManager fragmentManager, OnInviteListener meetingNowInviteListener) {
        if (!mCreate) {
            mCreate = true;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            final MeetingInviteIpFragment fragment = new MeetingInviteIpFragment();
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
        return R.layout.tk_activity_meeting_ip_invite;
    }

    @Override
    public void onDestroyView() {
        // The view was added by hand to the activity content view in initView, so it must be
        // removed here or it would stay on screen after the fragment is gone.
        if (mRootView != null && mView != null) {
            mRootView.removeView(mView);
        }

        super.onDestroyView();
    }

    @Override
    protected void initView(View rootView) {
        // Clears the guard set by show, so a new show is accepted once this view is built.
        mCreate = false;
        rootView.setOnClickListener(this);
        // The root consumes every touch (see onTouch), so taps do not reach the call screen under
        // the overlay.
        rootView.setOnTouchListener(this);
        mView = rootView;
        mBottomLayer = mView.findViewById(R.id.bottom_layer);
        updateBoottomLayer();
        initToolBar();

        mEdIp = (ClearEditText) findViewById(R.id.ed_ip);
        mEdIpType = (DropEditText) findViewById(R.id.ed_type);
        mRTMPContainer = (ViewGroup) findViewById(R.id.rtmp_container);
        mDualStreamSwitch = (SwitchCompat) findViewById(R.id.dual_steam_switch);
        mEdDualStream = (ClearEditText) findViewById(R.id.ed_dual_steam);
        mDualStreamSwitch.setOnCheckedChangeListener(this);
        // Calling setChecked(false) on a switch that is already off does not fire
        // onCheckedChanged, so the second URI field is hidden explicitly on the next line.
        mDualStreamSwitch.setChecked(false);
        mEdDualStream.setVisibility(View.GONE);
        mRTMPContainer.setVisibility(View.GONE);
        initIpType();

        // Attaches the layout over the whole activity content area so it covers the call screen;
        // onDestroyView undoes this.
        mRootView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        mRootView.addView(mView);

        ((CallActivity) getActivity()).registerKeyListener(this);
    }

    /**
     * Slot 1 is the cancel button and slot 2 is the invite button. Cancel reports onInviteCancel
     * before dismissing.
     */
    private void initToolBar() {
        setTitle(getString(R.string.tk_invite_ip));
        setTitleBarDrawable(1, 0, 0);
        setTitleBarText(2, R.string.tk_meeting_invite);
        setTitleBarText(1, R.string.tk_cancel);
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
     * Sizes the bottom spacer to the navigation bar height in portrait when DisplayUtils reports
     * the bar is shown, and to zero otherwise. Landscape always gives height 0. It runs at init
     * and on each orientation change.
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
     * Does nothing while the address field is empty. A null session from updateSession dismisses
     * without telling the listener, and a null selected type does nothing. A tag that matches no
     * case leaves result false, which reports onInviteError.
     */
    private void invite() {
        if (!TextUtils.isEmpty(mEdIp.getText())) {
            final CallSession cs = CallManager.getInstance().updateSession();
            if (cs == null) {
                dismiss();
                return;
            }
            DropEditItem type = (DropEditItem) mEdIpType.getSelectItem();
            if (type != null) {
                boolean result = false;
                switch (type.getTag()) {
                    case TAG_RMTP:
                        result = inviteRtmp(cs);
                        break;
                    case TAG_SIP:
                    case TAG_CLOUD_USER:
                        result = invitSip(cs);
                        break;
                    case TAG_H323:
                        result = inviteH323(cs);
                        break;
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
    }

    /**
     * Always uses the h323: prefix. Inside a meeting, the raw text and the prefix are passed
     * separately. Otherwise the upgrade list gets one prefixed entry, for example room7 becomes
     * h323:room7.
     */
    private boolean inviteH323(CallSession cs) {
        String numberPrifix = "h323:";
        String numer = numberPrifix + mEdIp.getText().toString();
        DebugLog.i(TAG, "invite H323 : " + numberPrifix + numer);
        if (CallManager.getInstance().isMeeting()) {
            // 如果已经是会议
            return YmsConferenceManager.getInstance().inviteIp(cs.getId(), mEdIp.getText().toString(), numberPrifix,
                    false);
        } else {
            // 如果不是会议，先升会，再加人
            ArrayList<String> listMember = new ArrayList<>();
            listMember.add(numberPrifix + mEdIp.getText().toString());

            return CallManager.getInstance().upgradeTalkToConference(listMember, true);
        }
    }

    /**
     * Adds sip: only when the whole text is a dotted IPv4 address; any other text, such as a user
     * name, keeps an empty prefix. The cloud-user type also comes here.
     */
    private boolean invitSip(CallSession cs) {
        String numberPrifix = "";
        // 匹配IPV4地址的正则
        String regex = "((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))";
        Pattern pattern = Pattern.compile(regex);
        Matcher ipMatcher = pattern.matcher(mEdIp.getText().toString());
        // 如果是IP地址，则在IP地址前补上sip
        if (ipMatcher.matches()) {
            numberPrifix = "sip:";
        }
        String numer = numberPrifix + mEdIp.getText().toString();
        DebugLog.i(TAG, "invite Sip : " + numberPrifix + numer);
        if (CallManager.getInstance().isMeeting()) {
            // 如果已经是会议
            return YmsConferenceManager.getInstance().inviteIp(cs.getId(), mEdIp.getText().toString(), numberPrifix,
                    false);
        } else {
            // 如果不是会议，先升会，再加人
            ArrayList<String> listMember = new ArrayList<>();
            listMember.add(numberPrifix + mEdIp.getText().toString());

            return CallManager.getInstance().upgradeTalkToConference(listMember, true);
        }
    }

    /**
     * The second URI is read from its field only while the dual-stream switch is on, else it is
     * empty. When not in a meeting, it goes into the upgrade list only when it is not empty.
     */
    private boolean inviteRtmp(CallSession cs) {
        String firstStreamUri = mEdIp.getText().toString();
        String secondStreamUri = mDualStreamSwitch.isChecked() ? mEdDualStream.getText().toString() : "";
        DebugLog.i(TAG, "invite rtmp firstStreamUri : " + firstStreamUri);
        DebugLog.i(TAG, "invite rtmp secondStreamUri : " + secondStreamUri);
        // Inside a meeting, both URIs go to inviteRtmp even when the second one is empty.
        if (CallManager.getInstance().isMeeting()) {
            // 如果已经是会议
            return YmsConferenceManager.getInstance().inviteRtmp(cs.getId(), firstStreamUri, secondStreamUri, false);
        } else {
            // 如果不是会议，先升会，再加人
            ArrayList<String> listMember = new ArrayList<>();
            listMember.add(firstStreamUri);
            if (!TextUtils.isEmpty(secondStreamUri)) {
                listMember.add(secondStreamUri);
            }
            return CallManager.getInstance().upgradeTalkToConference(listMember, true);
        }
    }

    /**
     * Builds the drop-down in this order: H.323 when enableH323Invite allows it, SIP always, then
     * RTMP when the service properties allow it. Accounts not using Yms also get the cloud-user
     * type last. SIP is added in both branches, so the list always has an item for get(0) below.
     */
    private void initIpType() {
        mIpTypeList = new ArrayList<>();
        if (CloudManager.getInstance().isUsingYmsAccount()) {
            if (enableH323Invite()) {
                mIpTypeList.add(DropEditItem.create().setValue(getString(R.string.tk_meet_invite_type_h323))
                        .setTag(TAG_H323));
            }
            mIpTypeList.add(DropEditItem.create().setValue(getString(R.string.tk_meet_invite_type_sip))
                    .setTag(TAG_SIP));

            if (enableRtmpInvite()) {
                mIpTypeList.add(DropEditItem.create().setValue(getString(R.string.tk_meet_invite_type_rmtp))
                        .setTag(TAG_RMTP));
            }

            mEdIp.setHint(getResources().getString(R.string.tk_meeting_invite_h323_hint));
        } else {
            if (enableH323Invite()) {
                mIpTypeList.add(DropEditItem.create().setValue(getString(R.string.tk_meet_invite_type_h323))
                        .setTag(TAG_H323));
            }
            mIpTypeList.add(DropEditItem.create().setValue(getString(R.string.tk_meet_invite_type_sip))
                    .setTag(TAG_SIP));
            if (enableRtmpInvite()) {
                mIpTypeList.add(DropEditItem.create().setValue(getString(R.string.tk_meet_invite_type_rmtp))
                        .setTag(TAG_RMTP));
            }
            mIpTypeList.add(DropEditItem.create().setValue(getString(R.string.tk_meet_invite_type_extra_user))
                    .setTag(TAG_CLOUD_USER));

            mEdIp.setHint(getResources().getString(R.string.tk_meeting_invite_sip_hint));
        }

        // Reuses the account-item row layout for each type, with its delete icon hidden.
        mAdapter = new SimpleAdapter<DropEditItem>(getActivity(), R.layout.tk_setting_account_item) {
            @Override
            public void convert(ViewHolder holder, DropEditItem s) {
                holder.setText(R.id.account_text, s.getValue());
                ImageView imageView = (ImageView) holder.getView(R.id.account_del_img);
                imageView.setVisibility(View.GONE);
            }
        };

        mAdapter.setData(mIpTypeList);
        mEdIpType.setAdapter(mAdapter);
        // Shows the first type as the starting choice. The field is not editable, so a type can
        // only come from the list.
        mEdIpType.setText(mIpTypeList.get(0).getValue());
        mEdIpType.setEditable(false);
        mEdIpType.setDropEditListener(mDropEditListener);
    }

    /**
     * Only item clicks act. The picked label fills the field and the hint follows the type. The
     * switch is turned off on every pick, so a second URI left from an earlier RTMP choice is not
     * sent; turning it off also hides that field through onCheckedChanged.
     */
    private DropEditText.DropEditListener mDropEditListener = new DropEditText.DropEditListener() {
        @Override
        public void onWindowShow() {

        }

        @Override
        public void onTextChange(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            DropEditItem item = (DropEditItem) adapterView.getAdapter().getItem(position);
            if (mEdIpType != null) {
                mEdIpType.setText(item.getValue());
            }

            if (item.getTag() == TAG_H323) {
                mEdIp.setHint(getResources().getString(R.string.tk_meeting_invite_h323_hint));
                mDualStreamSwitch.setChecked(false);
                mRTMPContainer.setVisibility(View.GONE);
            } else if (item.getTag() == TAG_SIP) {
                mEdIp.setHint(getResources().getString(R.string.tk_meeting_invite_sip_hint));
                mDualStreamSwitch.setChecked(false);
                mRTMPContainer.setVisibility(View.GONE);
            } else if (item.getTag() == TAG_RMTP) {
                mEdIp.setHint(getResources().getString(R.string.tk_invite_rtmp_hint));
                mRTMPContainer.setVisibility(View.VISIBLE);
                mDualStreamSwitch.setChecked(false);
            } else if (item.getTag() == TAG_CLOUD_USER) {
                mEdIp.setHint(getResources().getString(R.string.tk_invite_extranet_user));
                mDualStreamSwitch.setChecked(false);
                mRTMPContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Fetches the properties once from the cached session and keeps them. While no cached session
     * exists, the field stays null and the next call tries again.
     */
    private void loadServiceProperties() {
        if (mServicePropertiesInfo == null) {
            CallSession cs = CallManager.getInstance().getCacheSession();
            if (cs != null) {
                mServicePropertiesInfo = YmsConferenceManager.getInstance().getServicePropertiesInfo(cs.getId());
            }
        }
    }

    /**
     * RTMP is offered only when the properties are loaded and allow adding RTMP users; without
     * properties it is not offered.
     */
    private boolean enableRtmpInvite() {
        loadServiceProperties();
        if (mServicePropertiesInfo != null) {
            return mServicePropertiesInfo.isEnableAddRtmpUser();
        } else {
            return false;
        }
    }

    /**
     * Returns true in either branch, so H.323 is always offered. The load call still fills the
     * cache that enableRtmpInvite reads.
     */
    private boolean enableH323Invite() {
        loadServiceProperties();
        if (mServicePropertiesInfo != null) {
            return true;
        }

        return true;
    }

    /**
     * Unregisters the key listener first so no more keys arrive, pops the back-stack entry added
     * by show, then removes this fragment in a further transaction. commitAllowingStateLoss does
     * not throw if the activity has already saved its state.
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
        // Returning true consumes every touch on the overlay root.
        return true;
    }

    public void setLsnr(OnInviteListener lsnr) {
        this.mLsnr = lsnr;
    }

    /**
     * Consumes every key while the dialog is shown. Back cancels it only on release, so one press
     * is not handled twice.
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

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Shows the second URI field only while the switch is on, the same state in which
        // inviteRtmp reads it.
        if (compoundButton == mDualStreamSwitch) {
            if (isChecked) {
                mEdDualStream.setVisibility(View.VISIBLE);
            } else {
                mEdDualStream.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row model for the type drop-down, holding a display label and one of the TAG_ constants. Its
     * setters return this so they can be chained after create.
     */
    static class DropEditItem {

        private int tag;
        private String value;

        public static DropEditItem create() {
            return new DropEditItem();
        }

        public DropEditItem setTag(int tag) {
            this.tag = tag;
            return this;
        }

        public DropEditItem setValue(String value) {
            this.value = value;
            return this;
        }

        public String getValue() {
            return value;
        }

        public int getTag() {
            return tag;
        }
    }
}
