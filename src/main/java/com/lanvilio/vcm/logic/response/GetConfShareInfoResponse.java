/*
 * Reply to LogicManager.getConfRTMPInfo, which sends the method name getConfShareInfo; the share
 * address is reached through getBody, getShareInfo, getListRTMP and then getStrWebShareUrl on each
 * entry.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

import java.util.List;

/**
 * 会议分享信息（直播地址）的响应
 */
public class GetConfShareInfoResponse extends Model {
    private Result result;
    private Body body;

    public Result getResult() {
        return result;
    }

    public Body getBody() {
        return body;
    }

    public static class Body extends Model {
        private ShareInfo shareInfo;

        public ShareInfo getShareInfo() {
            return shareInfo;
        }

        public static class ShareInfo extends Model {
            /**
             * A list, so one conference may report several RTMP entries, each with its own web
             * share address.
             */
            private List<ListRTMP> listRTMP;

            public List<ListRTMP> getListRTMP() {
                return listRTMP;
            }

            public static class ListRTMP extends Model {
                private String strWebShareUrl;

                public String getStrWebShareUrl() {
                    return strWebShareUrl;
                }
            }
        }
    }
}
