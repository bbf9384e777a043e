/*
 * Builds a parameterless request for the method string isSupportShcedule, spelled exactly as
 * passed.
 */
package com.lanvilio.vcm.logic.request;

/**
 * 查询服务器是否支持预约会议
 */
public class IsSupportShceduleRequest extends Request {
    public IsSupportShceduleRequest() {
        super("isSupportShcedule");
    }
}
