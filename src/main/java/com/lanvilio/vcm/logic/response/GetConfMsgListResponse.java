/*
 * Reply to LogicManager.getConfMsgList, which sends a call id and an index; Body holds the
 * messages, each with its own index, type, sender name and number, error code and text, and a list
 * of departments.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Department;
import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

import java.util.List;

/**
 * 会议消息列表的响应
 */
public class GetConfMsgListResponse extends Model {
    private Result result;
    private Body body;

    public Result getResult() {
        return result;
    }

    public Body getBody() {
        return body;
    }

    public static class Body extends Model {
        private List<ConfMsgList> confMsgList;

        public List<ConfMsgList> getConfMsgList() {
            return confMsgList;
        }

        /**
         * 一条会议消息；bornTime 以秒计
         */
        public static class ConfMsgList extends Model {
            private int index;
            private String msgType;
            private String name;
            private String strNumber;
            /**
             * Held as long, so second counts beyond the int range still fit without overflow.
             */
            private long bornTime;
            /**
             * The error code is a String rather than an int, so it must be compared as text.
             */
            private String strErrorCode;
            private String strErrorInfo;
            private List<ListDepart> listDepart;

            public int getIndex() {
                return index;
            }

            public String getMsgType() {
                return msgType;
            }

            public String getName() {
                return name;
            }

            public String getStrNumber() {
                return strNumber;
            }

            public long getBornTime() {
                return bornTime;
            }

            public String getStrErrorCode() {
                return strErrorCode;
            }

            public String getStrErrorInfo() {
                return strErrorInfo;
            }

            public List<ListDepart> getListDepart() {
                return listDepart;
            }

            /**
             * Empty subclass of Department, so each entry exposes exactly Department's members and
             * nothing more.
             */
            public static class ListDepart extends Department {
            }
        }
    }
}
