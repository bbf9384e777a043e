package com.lanvilio.vcm.logic.data;

/**
 * 通知 MSG_TALK_CONFERENCE_MUTE_BATCH_RESULT：批量静音结果
 */
public class MsgTalkConferenceMuteBatchResultData extends ConferenceNotifyData {
}
