package com.lanvilio.vcm.logic.data;

/**
 * 通知 MSG_TALK_CONFERENCE_LOCK_CONFERENCE_RESULT：wparam 为 1 表示成功，lparam 为错误码
 */
public class MsgTalkConferenceLockConferenceResultData extends ConferenceNotifyData {
}
