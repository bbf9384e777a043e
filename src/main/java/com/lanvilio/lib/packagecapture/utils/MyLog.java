/*
 * Passes each level straight to the matching android.util.Log call with the same tag and message,
 * adding no formatting.
 */
package com.lanvilio.lib.packagecapture.utils;

import android.util.Log;

/**
 * 默认日志：写入 Android 日志
 */
public class MyLog implements LogIntf {

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
