/*
 * Returned by LogicManager.memberSilence for a call id, user list and bSilence flag; result is
 * typed, and body is left as Object.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

/**
 * MemberSilence 的响应：调用方只看结果
 */
public class MemberSilenceResponse extends Model {
    private Result result;
    private Object body;

    public Result getResult() {
        return result;
    }

    public Object getBody() {
        return body;
    }
}
