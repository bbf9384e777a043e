package com.lanvilio.sdk;

import android.os.Environment;

/**
 * Where the SDK's logs lie and where compressLogFile puts their zip.
 */
public class Constant {
    private static final String LANVILIO_DIR = Environment.getExternalStorageDirectory().getPath() + "/lanvilio";

    public static final String LANVILIO_LOGCAT_LOG_PATH = LANVILIO_DIR + "/log";
    public static final String LANVILIO_NATIVE_LOG_PATH = LANVILIO_DIR + "/native_crash";
    public static final String LANVILIO_LOGCAT_ZIP_PATH = LANVILIO_DIR + "/log.zip";
}
