package com.lanvilio.vcm.logic.data;

/**
 * 通知 MSG_TALK_CONFERENCE_GLOBAL_INFO_UPDATE：会议全局状态有变化，wparam 为通话 id
 */
public class MsgTalkConferenceGlobalInfoUpdateData extends ConferenceNotifyData {
}
