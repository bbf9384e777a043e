/*
 * Reply to LogicManager.joinInMeeting, which sends joinInConference; Body holds the int iCallId,
 * the same kind of call id that LogicManager's member and control methods take.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

/**
 * 加入会议的响应：新通话的 id
 */
public class JoinInConferenceResponse extends Model {
    private Result result;
    private Body body;

    public Result getResult() {
        return result;
    }

    public Body getBody() {
        return body;
    }

    public static class Body extends Model {
        private int iCallId;

        public int getICallId() {
            return iCallId;
        }
    }
}
