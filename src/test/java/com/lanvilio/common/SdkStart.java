package com.lanvilio.common;

import android.os.Handler;
import android.os.Looper;

import com.lanvilio.sdk.LanvilioApi;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * What LanvilioApi.init does after its appKey check, for tests that begin behind it.
 */
public final class SdkStart {
    private SdkStart() {
    }

    /** Starts the engine and runs the main looper until it has started. */
    public static void start() {
        AppWrapper.getInstance().init(RuntimeEnvironment.getApplication());
        // The app's Application has made LanvilioApi, which hears the engine start; init gives it
        // the handler that it starts the engine with.
        Handler handler = new Handler(Looper.getMainLooper());
        ReflectionHelpers.setField(LanvilioApi.instance(), "mHandler", handler);
        NativeInit.startInit(handler);
        ShadowLooper.idleMainLooper();
    }
}
