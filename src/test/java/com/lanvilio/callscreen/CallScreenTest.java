package com.lanvilio.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvilio.common.CallManager;
import com.lanvilio.common.CalllogManager;
import com.lanvilio.common.SdkStart;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.sdk.IncomingListener;
import com.lanvilio.sdk.LanvilioApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nortaDex.LogicInterface;
import nortaDex.TalkData;
import standin.Calls;
import standin.Engine;

/**
 * The call screen started from LanvilioApi behind the licence check, with the stand-in playing
 * the far end; everything is done through the screens' own views.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    private Application app;
    private LanvilioApi api;
    private final List<ActivityController<CallActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // Created before the engine starts, so that it hears the start and registers its listeners.
        api = LanvilioApi.instance();
        SdkStart.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // a call that a failed test left on would keep the next one busy
        CallManager.getInstance().hangUp();
        idle();
        for (ActivityController<CallActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        idle();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** The call screen that the SDK asked to start. */
    private CallActivity screen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, intent).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int callId() {
        return CallManager.getInstance().getCacheSession().getId();
    }

    /** An outgoing call that the far end has answered, on its talking screen. */
    private CallActivity talk(String number, boolean video) {
        api.call(app, number, video);
        CallActivity screen = screen();
        Calls.answer(callId());
        idle();
        return screen;
    }

    static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aVideoCallRingsOutThenTalksWithItsTimer() throws InterruptedException {
        api.call(app, "1002");
        CallActivity screen = screen();
        assertEquals(app.getString(R.string.tk_ring_video_outgoing), text(screen, R.id.tk_ring_status));
        assertEquals("1002", text(screen, R.id.tk_ring_number));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tk_ring_cancel).getVisibility());

        Calls.answer(callId());
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videoPager).getVisibility());
        assertEquals("00:00:00", text(screen, R.id.call_timer));
        // the timer counts the call's real time from its establishment
        Thread.sleep(1100);
        idle(1);
        assertTrue(text(screen, R.id.call_timer).matches("00:00:0[1-9]"));
    }

    @Test
    public void anAudioCallShowsTheCallerAndItsSpeakerButtonTurnsToTheEarpiece() {
        CallActivity screen = talk("1003", false);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audioLayer).getVisibility());
        assertEquals("1003", text(screen, R.id.call_number));
        assertEquals(1, Calls.audioMode());

        screen.findViewById(R.id.switchSpeaker).performClick();
        assertEquals(AudioManager.MODE_IN_CALL, Calls.audioMode());
        assertFalse(Calls.noiseBlock());
    }

    @Test
    public void muteStopVideoSwitchCameraAndDtmfReachTheEngine() throws InterruptedException {
        CallActivity screen = talk("1004", true);
        int id = callId();

        screen.findViewById(R.id.mute).performClick();
        assertTrue(LogicInterface.getCallData(id).m_bMute);

        screen.findViewById(R.id.mute_video).performClick();
        // the video is stopped off the main thread, which then hears back
        for (int i = 0; i < 50 && Engine.getCameraState() != 2; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(2, Engine.getCameraState());

        // each tap opens the other camera once the engine has reported the last switch
        screen.findViewById(R.id.switchCamera).performClick();
        idle();
        String camera = Engine.camera();
        screen.findViewById(R.id.switchCamera).performClick();
        idle();
        assertNotEquals(camera, Engine.camera());
        assertNotNull(Engine.camera());

        screen.findViewById(R.id.dtmf).performClick();
        idle();
        View keys = screen.findViewById(R.id.tk_dtmf_keys);
        findByText(keys, "1").performClick();
        findByText(keys, "#").performClick();
        assertEquals("1#", Calls.digits(id));
        assertEquals("1#", text(screen, R.id.tk_dtmf_text));
    }

    @Test
    public void hangingUpShowsTheReasonAndDurationThenTheScreenCloses() throws InterruptedException {
        CallActivity screen = talk("1005", true);
        int id = callId();
        Thread.sleep(1100);
        screen.findViewById(R.id.hangup).performClick();
        idle();
        assertEquals(TalkData.CS_FINISHED, LogicInterface.getCallData(id).m_iCallState);
        assertEquals(app.getString(R.string.tk_hangup_by_me), text(screen, R.id.tk_hangup_reason));
        assertTrue(text(screen, R.id.tk_hangup_duration).matches(app.getString(R.string.tk_hangup_duration, "00:00:0[1-9]")));
        assertFalse(screen.isFinishing());

        idle(3);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDeclinedCallShowsItsErrorText() {
        api.call(app, "1006");
        CallActivity screen = screen();
        Calls.fail(callId(), 20003);
        idle();
        assertEquals(app.getString(R.string.tk_error_code_020003), text(screen, R.id.tk_hangup_reason));
    }

    @Test
    public void recallRedialsACallLog() {
        talk("1007", false);
        Calls.hangUp(callId());
        idle(3);
        Calllog log = CalllogManager.getInstance().searchCallLogAll().get(0).getLastCalllog();

        api.recall(app, log, true);
        CallActivity screen = screen();
        assertEquals(app.getString(R.string.tk_ring_video_outgoing), text(screen, R.id.tk_ring_status));
        TalkData redialled = LogicInterface.getCallData(callId());
        assertEquals("1007", redialled.m_strRemoteUserName);
        assertEquals(TalkData.CS_RINGBACK, redialled.m_iCallState);
    }

    @Test
    public void anIncomingCallIsHeardShownAndRefusedOrAnswered() {
        final List<String> heard = new ArrayList<>();
        api.addIncomingListener(new IncomingListener() {
            @Override
            public void onIncoming() {
                heard.add("incoming");
            }
        });

        int refused = Calls.ringIn("1008", "Bob", true);
        idle();
        assertEquals(1, heard.size());
        api.incoming(app);
        CallActivity screen = screen();
        assertEquals(app.getString(R.string.tk_ring_video_incoming), text(screen, R.id.tk_ring_status));
        assertEquals("Bob", text(screen, R.id.tk_ring_name));
        screen.findViewById(R.id.tk_ring_refuse).performClick();
        idle();
        assertEquals(TalkData.CS_FINISHED, LogicInterface.getCallData(refused).m_iCallState);
        assertNotNull(screen.findViewById(R.id.tk_hangup_reason));

        int answered = Calls.ringIn("1009", "Carol", false);
        idle();
        assertEquals(2, heard.size());
        api.incoming(app);
        screen = screen();
        assertEquals("Carol", text(screen, R.id.tk_ring_name));
        screen.findViewById(R.id.tk_ring_answer).performClick();
        idle();
        assertEquals(TalkData.CS_TALKING, LogicInterface.getCallData(answered).m_iCallState);
        assertNotNull(screen.findViewById(R.id.call_timer));
    }
}
