package com.lanvilio.vcm.logic.data;

/**
 * 通知 MSG_TALK_CONFERENCE_MEMBER_REQUEST_SPEAKER：有成员申请发言，extradata 为成员
 */
public class MsgTalkConferenceMemberRequestSpeakerData extends ConferenceNotifyData {
}
