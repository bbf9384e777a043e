/*
 * Reply to LogicManager.getConfGlobalInfo for one call id; the state is nested two levels deep, so
 * a reader goes from getBody to getConfGlobalInfo before reading the lock, all-mute and
 * all-silence flags and the layout name.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

/**
 * 会议全局状态的响应；strVideoLayout 为 Equality/SpeechExcitation/Exclusive
 */
public class GetConfGlobalInfoResponse extends Model {
    private Result result;
    private Body body;

    public Result getResult() {
        return result;
    }

    public Body getBody() {
        return body;
    }

    public static class Body extends Model {
        private ConfGlobalInfo confGlobalInfo;

        public ConfGlobalInfo getConfGlobalInfo() {
            return confGlobalInfo;
        }

        public static class ConfGlobalInfo extends Model {
            /**
             * The three flags are primitive booleans, so each reads false when no value was
             * assigned.
             */
            private boolean bConferenceLocked;
            private boolean bMemberAllMute;
            private boolean bMemberAllSilence;
            /**
             * The layout is a plain string rather than an enum, so comparisons against the three
             * names must match their exact spelling.
             */
            private String strVideoLayout;

            public boolean getBConferenceLocked() {
                return bConferenceLocked;
            }

            public boolean getBMemberAllMute() {
                return bMemberAllMute;
            }

            public boolean getBMemberAllSilence() {
                return bMemberAllSilence;
            }

            public String getStrVideoLayout() {
                return strVideoLayout;
            }
        }
    }
}
