package com.lanvilio.callscreen;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.lanvilio.base.model.ConferenceInfo;
import com.lanvilio.callscreen.function.OnInviteListener;
import com.lanvilio.callscreen.member.IMeetingControlDelegate;
import com.lanvilio.callscreen.member.MeetingMemberListFragment;
import com.lanvilio.callscreen.ringbell.IRingBellDelegate;
import com.lanvilio.callscreen.ringbell.IncomeOutgoFragment;

/**
 * What the host app gives the call screen through LanvilioApi.setExtInterface: its log, its
 * contact picker for invites, sharing, key handling, the talk events and its own delegates.
 */
public interface ExternalInterface {
    void print(int level, String tag, String msg);

    /**
     * Shows the host's picker; the picked numbers go back through listener.inviteMembers.
     */
    void inviteMember(FragmentManager fragmentManager, OnInviteListener listener, String[] currentMembers);

    void onTalkEvent(int event, Bundle bundle);

    void sendShareMessage(Activity activity, String title, ConferenceInfo info);

    String getShareContent(Activity activity, ConferenceInfo info);

    boolean onKey(View v, int keyCode, KeyEvent event);

    IRingBellDelegate getRingBellDelegate(IncomeOutgoFragment fragment, boolean isVideo);

    IMeetingControlDelegate getMeetingControlDelegate(MeetingMemberListFragment fragment);
}
