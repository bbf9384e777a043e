/*
 * Answer to the isSupportShcedule request; Body holds the single flag bEnableShcedule, a primitive
 * boolean that stays false unless assigned.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

/**
 * 是否支持预约会议的响应
 */
public class IsSupportShceduleResponse extends Model {
    private Result result;
    private Body body;

    public Result getResult() {
        return result;
    }

    public Body getBody() {
        return body;
    }

    public static class Body extends Model {
        private boolean bEnableShcedule;

        public boolean getBEnableShcedule() {
            return bEnableShcedule;
        }
    }
}
