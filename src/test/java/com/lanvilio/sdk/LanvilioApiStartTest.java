/*
 * Starts the native engine the way the api's init does, and checks that the start happens only
 * once the main looper runs and only once. A NativeInit listener records each finish or error
 * callback. No call setting exists before the start; after it the engine is inited without error,
 * a call setting exists and the camera is available. A second startInit adds no callback.
 */
package com.lanvilio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.NativeInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The engine started as LanvilioApi.init starts it after its appKey check. */
@RunWith(RobolectricTestRunner.class)
public class LanvilioApiStartTest {

    @Test
    public void theEngineStartsOnceTheLooperRunsAndOnlyOnce() {
        LanvilioApi api = LanvilioApi.instance();
        final List<String> heard = new ArrayList<>();
        NativeInit.registerListener(new NativeInit.NativeInitListener() {
            @Override
            public void onInitFinish() {
                heard.add("finish");
            }

            @Override
            public void onNativeError(int arg) {
                heard.add("error " + arg);
            }
        });
        AppWrapper.getInstance().init(RuntimeEnvironment.getApplication());
        assertNull(api.getCallSetting());

        // startInit posts its work to the handler, so nothing is inited until the looper is idled.
        NativeInit.startInit(new Handler(Looper.getMainLooper()));
        assertFalse(NativeInit.isInited());
        ShadowLooper.idleMainLooper();
        assertTrue(NativeInit.isInited());
        assertFalse(NativeInit.isNativeError());
        assertNotNull(api.getCallSetting());
        // the front camera is opened at start
        assertTrue(CallManager.getInstance().isCameraAvailable());

        // a second start does nothing
        NativeInit.startInit(new Handler(Looper.getMainLooper()));
        ShadowLooper.idleMainLooper();
        // One entry in all, so the second start reported nothing.
        assertEquals(1, heard.size());
    }
}
