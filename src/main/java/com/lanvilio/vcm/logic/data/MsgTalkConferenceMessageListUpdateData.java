package com.lanvilio.vcm.logic.data;

/**
 * 通知 MSG_TALK_CONFERENCE_MESSAGE_LIST_UPDATE：会议消息列表有变化
 */
public class MsgTalkConferenceMessageListUpdateData extends ConferenceNotifyData {
}
