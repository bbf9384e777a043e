/*
 * Splits conference events into plain change notices, a pattern mode change, a speak request with
 * extra data, and result callbacks that pass a success flag, an error code and, for the first four
 * results, the conference id.
 */
package com.lanvilio.common.listener;

/**
 * 会议通知的监听者（由 NotifyManager 分发）；每个回调默认不做事，按需覆盖
 */
public abstract class ConferenceListener {

    public void deleteUserFailed() {
    }

    public void memberListUpdate() {
    }

    public void globalInfoUpdate() {
    }

    public void messageListUpdate() {
    }

    public void confPatternChanged(int mode) {
    }

    public void confMemberRequestSpeaker(String extradata) {
    }

    public void resultEgressAudio(boolean result, int errorcode, String strconfid) {
    }

    public void resultEgressVideo(boolean result, int errorcode, String strconfid) {
    }

    public void resultModifyRole(boolean result, int errorcode, String strconfid) {
    }

    public void resultSetdemo(boolean result, int errorcode, String strconfid) {
    }

    /**
     * Unlike the results above, lock, mute-all and unmute-all pass no conference id.
     */
    public void resultLockConference(boolean result, int errorcode) {
    }

    public void resultMuteAll(boolean result, int errorcode) {
    }

    public void resultUnmuteAll(boolean result, int errorcode) {
    }
}
