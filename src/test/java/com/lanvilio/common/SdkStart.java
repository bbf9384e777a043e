package com.lanvilio.common;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What LanvilioApi.init does after its appKey check, for tests that begin behind it.
 */
public final class SdkStart {
    private SdkStart() {
    }

    /** Starts the engine and runs the main looper until it has started. */
    public static void start() {
        AppWrapper.getInstance().init(RuntimeEnvironment.getApplication());
        NativeInit.startInit(new Handler(Looper.getMainLooper()));
        ShadowLooper.idleMainLooper();
    }
}
