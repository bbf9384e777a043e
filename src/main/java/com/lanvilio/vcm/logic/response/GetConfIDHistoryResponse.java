/*
 * Reply to LogicManager.getConfIDHistory, sent with no parameters; each record carries the
 * conference id, password, server, server type and the camera and mic choices, matching most of
 * the arguments joinConfByConfID takes.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

/**
 * 会议号入会历史的响应
 */
public class GetConfIDHistoryResponse extends Model {
    private Result result;
    private Body body;

    public Result getResult() {
        return result;
    }

    public Body getBody() {
        return body;
    }

    public static class Body extends Model {
        /**
         * The nested record class is named List, which hides java.util.List inside Body, so the
         * container type must be written fully qualified here and at getList.
         */
        private java.util.List<List> list;

        public java.util.List<List> getList() {
            return list;
        }

        /**
         * 一条入会记录
         */
        public static class List extends Model {
            private String strConfId;
            private boolean bOpenCamera;
            private String strPassword;
            private String strServer;
            private boolean bOpenMic;
            private String strServerType;

            public String getStrConfId() {
                return strConfId;
            }

            public boolean getBOpenCamera() {
                return bOpenCamera;
            }

            public String getStrPassword() {
                return strPassword;
            }

            public String getStrServer() {
                return strServer;
            }

            public boolean getBOpenMic() {
                return bOpenMic;
            }

            public String getStrServerType() {
                return strServerType;
            }
        }
    }
}
