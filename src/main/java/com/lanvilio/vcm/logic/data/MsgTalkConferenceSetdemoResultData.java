package com.lanvilio.vcm.logic.data;

/**
 * 通知 MSG_TALK_CONFERENCE_SETDEMO_RESULT：wparam 为 1 表示成功，lparam 为错误码，extradata 为会议 id
 */
public class MsgTalkConferenceSetdemoResultData extends ConferenceNotifyData {
}
