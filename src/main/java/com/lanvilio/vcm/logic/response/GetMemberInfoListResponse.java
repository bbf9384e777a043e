/*
 * Reply to LogicManager.getMemberInfoList for one call id; Body holds one entry per conference
 * member. Each entry bundles identity strings, role and join state as strings, audio and video
 * ids, mute, share and request flags, and a department list. GetChangeMemberInfoResponse reuses
 * this entry type by subclassing it, so any field added here appears in both replies.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Department;
import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

import java.util.List;

/**
 * 会议成员列表的响应
 */
public class GetMemberInfoListResponse extends Model {
    private Result result;
    private Body body;

    public Result getResult() {
        return result;
    }

    public Body getBody() {
        return body;
    }

    public static class Body extends Model {
        private List<MemberInfoList> memberInfoList;

        public List<MemberInfoList> getMemberInfoList() {
            return memberInfoList;
        }

        /**
         * 一个会议成员；roleUser 为 CUR_PRESENTER/CUR_ATTENDEE，staJoin 为
         * CJS_CONNECTED/CJS_DISCONNECTED/CJS_PREPARE
         */
        public static class MemberInfoList extends Model {
            /**
             * id, strUserUID, strNumber and strUri are separate identifiers, each kept as its own
             * string.
             */
            private String id;
            private String strUserUID;
            private String strName;
            private String strNumber;
            private String strUri;
            /**
             * Role and join state are strings, so code must compare them by exact text rather than
             * by constant.
             */
            private String roleUser;
            private String staJoin;
            /**
             * Audio and video ids are primitive ints and read 0 when never assigned, so 0 cannot
             * be told apart from an absent value.
             */
            private int nAudioId;
            private int nVideoId;
            /**
             * bAudioMute sits apart from the three ByServer flags, which cover audio, video and
             * speaker separately.
             */
            private boolean bAudioMute;
            private boolean bMuteByServer;
            private boolean bMuteVideoByServer;
            private boolean bMuteSpeakerByServer;
            private boolean bShareSend;
            private boolean bShareVideo;
            private boolean bRequestSpeak;
            private boolean bLecturer;
            private boolean bDataMe;
            /**
             * Department list for the member; ListDepart below is an empty Department subclass, so
             * entries expose only Department's members.
             */
            private List<ListDepart> listDepart;

            public String getId() {
                return id;
            }

            public String getStrUserUID() {
                return strUserUID;
            }

            public String getStrName() {
                return strName;
            }

            public String getStrNumber() {
                return strNumber;
            }

            public String getStrUri() {
                return strUri;
            }

            public String getRoleUser() {
                return roleUser;
            }

            public String getStaJoin() {
                return staJoin;
            }

            public int getNAudioId() {
                return nAudioId;
            }

            public int getNVideoId() {
                return nVideoId;
            }

            public boolean getBAudioMute() {
                return bAudioMute;
            }

            public boolean getBMuteByServer() {
                return bMuteByServer;
            }

            public boolean getBMuteVideoByServer() {
                return bMuteVideoByServer;
            }

            public boolean getBMuteSpeakerByServer() {
                return bMuteSpeakerByServer;
            }

            public boolean getBShareSend() {
                return bShareSend;
            }

            public boolean getBShareVideo() {
                return bShareVideo;
            }

            public boolean getBRequestSpeak() {
                return bRequestSpeak;
            }

            public boolean getBLecturer() {
                return bLecturer;
            }

            public boolean getBDataMe() {
                return bDataMe;
            }

            public List<ListDepart> getListDepart() {
                return listDepart;
            }

            public static class ListDepart extends Department {
            }
        }
    }
}
