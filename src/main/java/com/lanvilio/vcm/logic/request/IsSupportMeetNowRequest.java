/*
 * Builds a request whose method name is isSupportMeetNow and which carries no parameters.
 */
package com.lanvilio.vcm.logic.request;

/**
 * 查询服务器是否支持即时会议
 */
public class IsSupportMeetNowRequest extends Request {
    public IsSupportMeetNowRequest() {
        super("isSupportMeetNow");
    }
}
