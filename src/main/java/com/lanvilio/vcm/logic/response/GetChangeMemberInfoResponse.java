/*
 * Reply to LogicManager.getChangeMemberInfo for one call id; Body holds a list of member entries
 * that share every field and getter of the full member list reply.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

import java.util.List;

/**
 * 会议成员变化的响应：成员与 GetMemberInfoListResponse 的相同
 */
public class GetChangeMemberInfoResponse extends Model {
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
         * Adds no members; it is a distinct nested type that inherits the whole field set
         * unchanged.
         */
        public static class MemberInfoList extends GetMemberInfoListResponse.Body.MemberInfoList {
        }
    }
}
