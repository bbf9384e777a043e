/*
 * Three levels, debug, info and error, each taking a tag and a message.
 */
package com.lanvilio.lib.packagecapture.utils;

/**
 * 日志接口：抓包库的日志都经由它输出，调用者可用 CaptureController.setLogger 换成自己的实现
 */
public interface LogIntf {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void e(String tag, String msg);
}
