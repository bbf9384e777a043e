package com.lanvilio.callscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.lanvilio.common.CallManager;
import com.lanvilio.common.SdkStart;
import com.lanvilio.sdk.LanvilioApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.Calls;

/**
 * The talking screen follows the device: its keys come through the call activity's key
 * listeners, and the headset through the notifier fed by the system broadcast (a class of its own,
 * since the notifiers live as long as the process).
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreenDeviceTest {

    @Test
    public void theVolumeKeysAndAPluggedHeadsetReachTheEngine() {
        LanvilioApi api = LanvilioApi.instance();
        SdkStart.start();
        Application app = RuntimeEnvironment.getApplication();
        api.call(app, "1010", false);
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ShadowLooper.idleMainLooper();
        Calls.answer(CallManager.getInstance().getCacheSession().getId());
        ShadowLooper.idleMainLooper();

        int volume = Calls.volume();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(volume - 1, Calls.volume());

        assertEquals(1, Calls.audioMode());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertEquals(AudioManager.MODE_IN_CALL, Calls.audioMode());
    }
}
