package com.lanvilio.callscreen.member;

import com.lanvilio.common.data.MeetMember;

/**
 * What the member list does when a member or its lock button is tapped; the host may give its own
 * through ExternalInterface.getMeetingControlDelegate.
 */
public interface IMeetingControlDelegate {
    void onMemberClick(MeetMember member);

    void onLockClick();
}
