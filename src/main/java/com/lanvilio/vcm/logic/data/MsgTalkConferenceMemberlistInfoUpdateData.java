package com.lanvilio.vcm.logic.data;

/**
 * 通知 MSG_TALK_CONFERENCE_MEMBERLIST_INFO_UPDATE：成员列表有变化
 */
public class MsgTalkConferenceMemberlistInfoUpdateData extends ConferenceNotifyData {
}
