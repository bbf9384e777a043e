/*
 * A MenuManager is configured with the chained setters, then inflateMenu builds the menu and
 * updateMenu applies the flags to it. The click and focus listeners must be set before
 * inflateMenu, because bind copies them onto each button at that moment, and a later setter never
 * reaches the buttons. Until inflateMenu runs, every button field is null and updateMenu does
 * nothing. Afterwards the public fields let the talking screen read and change the buttons
 * directly.
 */
package com.lanvilio.callscreen;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Builds the talking screen's bottom menu. The setters describe the call; inflateMenu puts the
 * menu into its parent and wires every button to the click and focus listeners; updateMenu shows
 * the buttons that fit the call. The talking screen then drives the buttons' state.
 */
public class MenuManager {
    public View mute;
    public CheckBox stopMyVideo;
    public View switchSpeaker;
    public View dtmf;
    public View more;
    public View hangup;
    public View hideSmallVideo;
    public View signal;
    public View minimize;
    public TextView handsup;
    public View members;
    public View invite;

    /**
     * Each container wraps one button of a pair, so updateMenu hides the whole cell and not just
     * the button.
     */
    public View containerMute;
    public View containerHandsup;
    public View containerSwitchSpeaker;
    public View containerStopMyVideo;

    private boolean mIsMeeting;
    private boolean mIsVideo;
    private boolean mIsPortrait;
    private boolean mIsSdk;
    private boolean mIsTv;
    private int mConferencePattern;
    /**
     * Read only by bind, inside inflateMenu.
     */
    private View.OnClickListener mOnClickListener;
    private View.OnFocusChangeListener mOnFocusChangeListener;

    public static MenuManager create() {
        return new MenuManager();
    }

    public MenuManager setMeeting(boolean meeting) {
        mIsMeeting = meeting;
        return this;
    }

    public MenuManager setVideo(boolean video) {
        mIsVideo = video;
        return this;
    }

    public MenuManager setPortrait(boolean portrait) {
        mIsPortrait = portrait;
        return this;
    }

    public MenuManager setSdk(boolean sdk) {
        mIsSdk = sdk;
        return this;
    }

    public MenuManager setTv(boolean tv) {
        mIsTv = tv;
        return this;
    }

    public MenuManager setConferencePattern(int conferencePattern) {
        mConferencePattern = conferencePattern;
        return this;
    }

    public MenuManager setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }

    public MenuManager setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
        return this;
    }

    public MenuManager inflateMenu(ViewGroup parent, FragmentActivity activity) {
        // Inflated with attachToRoot false so the parent's layout params apply, then added by
        // hand.
        View menu = LayoutInflater.from(activity).inflate(R.layout.tk_talking_menu, parent, false);
        parent.addView(menu);
        mute = bind(menu, R.id.mute);
        // The mute_video view must be a CheckBox in the layout, or this cast throws.
        stopMyVideo = (CheckBox) bind(menu, R.id.mute_video);
        switchSpeaker = bind(menu, R.id.switchSpeaker);
        dtmf = bind(menu, R.id.dtmf);
        more = bind(menu, R.id.more);
        hangup = bind(menu, R.id.hangup);
        hideSmallVideo = bind(menu, R.id.hideSmallVideo);
        signal = bind(menu, R.id.btn_statistic);
        minimize = bind(menu, R.id.minimize);
        handsup = (TextView) bind(menu, R.id.handup);
        members = bind(menu, R.id.members);
        invite = bind(menu, R.id.invite);
        // The containers are looked up plainly and get no click or focus listener.
        containerMute = menu.findViewById(R.id.tk_menu_container_mute);
        containerHandsup = menu.findViewById(R.id.tk_menu_container_handup);
        containerSwitchSpeaker = menu.findViewById(R.id.tk_menu_container_speaker);
        containerStopMyVideo = menu.findViewById(R.id.tk_menu_container_video);
        return this;
    }

    private View bind(View menu, int id) {
        // Every id passed here has to exist in tk_talking_menu; a null view fails on the next
        // call.
        View button = menu.findViewById(id);
        button.setOnClickListener(mOnClickListener);
        button.setOnFocusChangeListener(mOnFocusChangeListener);
        return button;
    }

    /**
     * Mute or hand-up, video or speaker: the talking screen picks the one of each pair. Here: the
     * keypad for plain calls, the member list for meetings, the small video for video calls, and
     * minimize except on TV.
     */
    public void updateMenu() {
        // Only inflateMenu sets mute, so null here means the menu has not been built yet.
        if (mute == null) {
            return;
        }
        // Example, a video meeting not on TV: mute, speaker and keypad are hidden; hand-up, video
        // toggle, members, small video and minimize are shown.
        containerMute.setVisibility(mIsMeeting ? View.GONE : View.VISIBLE);
        containerHandsup.setVisibility(mIsMeeting ? View.VISIBLE : View.GONE);
        containerStopMyVideo.setVisibility(mIsVideo ? View.VISIBLE : View.GONE);
        containerSwitchSpeaker.setVisibility(mIsVideo ? View.GONE : View.VISIBLE);
        dtmf.setVisibility(mIsMeeting ? View.GONE : View.VISIBLE);
        members.setVisibility(mIsMeeting ? View.VISIBLE : View.GONE);
        hideSmallVideo.setVisibility(mIsVideo ? View.VISIBLE : View.GONE);
        minimize.setVisibility(mIsTv ? View.GONE : View.VISIBLE);
    }
}
