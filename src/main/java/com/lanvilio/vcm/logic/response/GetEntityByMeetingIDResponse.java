/*
 * Reply to LogicManager.getEntityByMeetingId, which sends getEntityByMeetingID with strMeetingId;
 * the payload is one string, strEntity, read through getStrEntity.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

/**
 * 按会议 id 查询会议实体的响应
 */
public class GetEntityByMeetingIDResponse extends Model {
    private Result result;
    private Body body;

    public Result getResult() {
        return result;
    }

    public Body getBody() {
        return body;
    }

    public static class Body extends Model {
        private String strEntity;

        public String getStrEntity() {
            return strEntity;
        }
    }
}
