package com.lanvilio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeInitTest {

    @Test
    public void engineStartFinishesInitOnceTheLooperRuns() {
        final List<String> heard = new ArrayList<>();
        NativeInit.registerListener(new NativeInit.NativeInitListener() {
            @Override
            public void onInitFinish() {
                heard.add("finish " + NativeInit.isInited());
            }

            @Override
            public void onNativeError(int arg) {
                heard.add("error " + arg);
            }
        });
        AppWrapper.getInstance().init(RuntimeEnvironment.getApplication());
        assertNull(SettingsManager.getInstance().getCallSetting());

        NativeInit.startInit(new Handler(Looper.getMainLooper()));
        assertFalse(NativeInit.isInited());
        ShadowLooper.idleMainLooper();

        assertTrue(NativeInit.isInited());
        assertFalse(NativeInit.isNativeError());
        assertEquals(1, heard.size());
        assertEquals("finish true", heard.get(0));
        // the front camera is opened at start
        assertTrue(CallManager.getInstance().isCameraAvailable());

        // a second start does nothing
        NativeInit.startInit(new Handler(Looper.getMainLooper()));
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
    }
}
