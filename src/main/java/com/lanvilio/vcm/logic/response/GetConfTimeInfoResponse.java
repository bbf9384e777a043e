/*
 * Reply to LogicManager.getConfTimeInfo for one call id; Body wraps a ConfTimeInfo holding a
 * has-time flag, a booked start and end, and a startTime.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

/**
 * 会议时间的响应；时间以秒计
 */
public class GetConfTimeInfoResponse extends Model {
    private Result result;
    private Body body;

    public Result getResult() {
        return result;
    }

    public Body getBody() {
        return body;
    }

    public static class Body extends Model {
        private ConfTimeInfo confTimeInfo;

        public ConfTimeInfo getConfTimeInfo() {
            return confTimeInfo;
        }

        public static class ConfTimeInfo extends Model {
            private boolean bHasTime;
            /**
             * All three times are long, so second values beyond the int range still fit without
             * overflow.
             */
            private long bookStartTime;
            private long bookEndTime;
            /**
             * startTime is a separate field from bookStartTime, so the two are read independently.
             */
            private long startTime;

            public boolean getBHasTime() {
                return bHasTime;
            }

            public long getBookStartTime() {
                return bookStartTime;
            }

            public long getBookEndTime() {
                return bookEndTime;
            }

            public long getStartTime() {
                return startTime;
            }
        }
    }
}
