package com.lanvilio.vcm.logic.data;

/**
 * 通知 MSG_TALK_CONFERENCE_EGRESS_RESULT：lparam 为结果码（0 成功），extradata 为会议 id
 */
public class MsgTalkConferenceEgressResultData extends ConferenceNotifyData {
}
