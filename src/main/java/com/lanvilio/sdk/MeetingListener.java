package com.lanvilio.sdk;

/**
 * Told on the UI thread of changes to the scheduled meetings.
 */
public interface MeetingListener {
    void onMeetingDelete(String meetID, String scheduleID);

    void onMeetingDetailUpdate(String meetID, String scheduleID);

    void onMeetingEnd(String meetID, String scheduleID);

    void onMeetingStart(String meetID, String scheduleID);

    void onMeetingListUpdate();
}
