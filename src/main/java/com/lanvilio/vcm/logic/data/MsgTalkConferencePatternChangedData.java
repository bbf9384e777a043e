package com.lanvilio.vcm.logic.data;

/**
 * 通知 MSG_TALK_CONFERENCE_PATTERN_CHANGED：会议模式变化，wparam 为模式
 */
public class MsgTalkConferencePatternChangedData extends ConferenceNotifyData {
}
