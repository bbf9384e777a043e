package com.lanvilio.vcm.logic.data;

/**
 * 通知 MSG_TALK_CONFERENCE_MUTE_ALL_RESULT：wparam 为 1 表示全体静音，否则为取消
 */
public class MsgTalkConferenceMuteAllResultData extends ConferenceNotifyData {
}
