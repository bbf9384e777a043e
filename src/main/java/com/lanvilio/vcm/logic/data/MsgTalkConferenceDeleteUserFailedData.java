package com.lanvilio.vcm.logic.data;

/**
 * 通知 MSG_TALK_CONFERENCE_DELETE_USER_FAILED：移除成员失败
 */
public class MsgTalkConferenceDeleteUserFailedData extends ConferenceNotifyData {
}
