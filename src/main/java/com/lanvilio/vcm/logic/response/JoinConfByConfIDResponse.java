/*
 * Reply to LogicManager.joinConfByConfID; the new call id is read through getCallID, spelled
 * callID here rather than the iCallId used by JoinInConferenceResponse.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

/**
 * 按会议号入会的响应：新通话的 id
 */
public class JoinConfByConfIDResponse extends Model {
    private Result result;
    private Body body;

    public Result getResult() {
        return result;
    }

    public Body getBody() {
        return body;
    }

    public static class Body extends Model {
        private int callID;

        public int getCallID() {
            return callID;
        }
    }
}
