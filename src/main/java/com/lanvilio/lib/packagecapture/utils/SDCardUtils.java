/*
 * One static helper that asks Environment for the external storage directory on every call,
 * caching nothing.
 */
package com.lanvilio.lib.packagecapture.utils;

import android.os.Environment;

import java.io.File;

public class SDCardUtils {
    /**
     * SD卡根目录，以分隔符结尾，调用者直接在后面接目录名
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
