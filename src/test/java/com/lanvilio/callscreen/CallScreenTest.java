/*
 * End-to-end tests of CallActivity, the call screen the SDK asks to start. Each test dials, rings
 * in or recalls through LanvilioApi and opens the started screen with open() or talk(). It plays
 * the far end with Calls, taps the screen's views, and then checks both the views and the engine
 * state read back through LogicInterface, Calls and Engine. Work the screen posts or times runs
 * when the main looper is idled. Some checks also sleep in real time, because the timer counts
 * real time and the camera stop answers from another thread.
 */
package com.lanvilio.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.view.View;
import android.widget.CheckBox;

import com.lanvilio.common.CalllogManager;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.sdk.IncomingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import nortaDex.LogicInterface;
import nortaDex.TalkData;
import standin.Calls;
import standin.Engine;

/**
 * The call screen started from LanvilioApi behind the licence check, with the stand-in playing
 * the far end; everything is done through the screens' own views.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest extends CallScreenFixture {

    @Test
    public void aVideoCallRingsOutThenTalksWithItsTimer() throws InterruptedException {
        // Called without a video flag, and the ring status still reads as an outgoing video call.
        api.call(app, "1002");
        CallActivity screen = open().get();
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
        // The regex needs at least one second, which the 1.1 s sleep guarantees while leaving
        // slack.
        assertTrue(text(screen, R.id.call_timer).matches("00:00:0[1-9]"));
    }

    @Test
    public void anAudioCallShowsTheCallerAndItsSpeakerButtonTurnsToTheEarpiece() {
        CallActivity screen = talk("1003", false).get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audioLayer).getVisibility());
        assertEquals("1003", text(screen, R.id.call_number));
        assertEquals(1, Calls.audioMode());

        // The engine starts in audio mode 1, and one tap on the speaker button switches it to
        // MODE_IN_CALL without turning on noise blocking.
        screen.findViewById(R.id.switchSpeaker).performClick();
        assertEquals(AudioManager.MODE_IN_CALL, Calls.audioMode());
        assertFalse(Calls.noiseBlock());
    }

    @Test
    public void muteStopVideoSwitchCameraAndDtmfReachTheEngine() throws InterruptedException {
        CallActivity screen = talk("1004", true).get();
        int id = callId();

        screen.findViewById(R.id.mute).performClick();
        assertTrue(LogicInterface.getCallData(id).m_bMute);

        // The poll gives the camera up to 50 × 20 ms, one second, to reach state 2, idling after
        // each wait so the screen hears the result.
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
        // The camera is read after the first tap, so the comparison below covers only the second
        // tap.
        String camera = Engine.camera();
        screen.findViewById(R.id.switchCamera).performClick();
        idle();
        assertNotEquals(camera, Engine.camera());
        assertNotNull(Engine.camera());

        screen.findViewById(R.id.dtmf).performClick();
        idle();
        View keys = screen.findViewById(R.id.tk_dtmf_keys);
        // Each key tap both sends its digit to the engine and echoes it in tk_dtmf_text.
        findByText(keys, "1").performClick();
        findByText(keys, "#").performClick();
        assertEquals("1#", Calls.digits(id));
        assertEquals("1#", text(screen, R.id.tk_dtmf_text));
    }

    @Test
    public void aCameraMutedBeforeTheAnswerStaysStoppedAndAPlainCallShowsNoEncryptIcon() throws InterruptedException {
        api.call(app, "1013", true);
        CallActivity screen = open().get();
        // A camera muted before the answer must leave the mute button checked once the call talks;
        // this is polled the same way as above.
        Engine.setCameraMuted(true);
        Calls.answer(callId());
        idle();
        CheckBox button = (CheckBox) screen.findViewById(R.id.mute_video);
        for (int i = 0; i < 50 && !button.isChecked(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(button.isChecked());
        assertEquals(2, Engine.getCameraState());
        // a call that is not encrypted shows no encrypt icon
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.iconEncrypt).getVisibility());
    }

    @Test
    public void onTheNextCallTheFirstTapSwitchesTheCamera() {
        // the first call's talking screen is paused as it ends, which resets the camera
        talk("1011", true);
        // Three seconds cover the closing of the hang-up screen, so the second call starts from a
        // fresh talking screen.
        Calls.hangUp(callId());
        idle(3);
        CallActivity screen = talk("1012", true).get();
        String camera = Engine.camera();
        screen.findViewById(R.id.switchCamera).performClick();
        idle();
        assertNotEquals(camera, Engine.camera());
        assertNotNull(Engine.camera());
    }

    @Test
    public void hangingUpShowsTheReasonAndDurationThenTheScreenCloses() throws InterruptedException {
        CallActivity screen = talk("1005", true).get();
        int id = callId();
        // The wait makes the shown duration at least one second.
        Thread.sleep(1100);
        screen.findViewById(R.id.hangup).performClick();
        idle();
        assertEquals(TalkData.CS_FINISHED, LogicInterface.getCallData(id).m_iCallState);
        assertEquals(app.getString(R.string.tk_hangup_by_me), text(screen, R.id.tk_hangup_reason));
        assertTrue(text(screen, R.id.tk_hangup_duration).matches(app.getString(R.string.tk_hangup_duration, "00:00:0[1-9]")));
        // The hang-up screen stays up until about three seconds of looper time have passed.
        assertFalse(screen.isFinishing());

        idle(3);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDeclinedCallShowsItsErrorText() {
        api.call(app, "1006");
        CallActivity screen = open().get();
        // Failure code 20003 must map to the string named tk_error_code_020003.
        Calls.fail(callId(), 20003);
        idle();
        assertEquals(app.getString(R.string.tk_error_code_020003), text(screen, R.id.tk_hangup_reason));
    }

    @Test
    public void recallRedialsACallLog() {
        talk("1007", false);
        Calls.hangUp(callId());
        idle(3);
        // The first log group's last call is the one redialled; the test expects it to be the call
        // to 1007.
        Calllog log = CalllogManager.getInstance().searchCallLogAll().get(0).getLastCalllog();

        // Passing true redials as video, so the ring status reads as an outgoing video call and
        // the engine holds a ringback call to the same number.
        api.recall(app, log, true);
        CallActivity screen = open().get();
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

        // Each ringIn is heard once by the listener; api.incoming then asks for the screen, whose
        // refuse or answer button ends or connects that call.
        int refused = Calls.ringIn("1008", "Bob", true);
        idle();
        assertEquals(1, heard.size());
        api.incoming(app);
        CallActivity screen = open().get();
        assertEquals(app.getString(R.string.tk_ring_video_incoming), text(screen, R.id.tk_ring_status));
        assertEquals("Bob", text(screen, R.id.tk_ring_name));
        screen.findViewById(R.id.tk_ring_refuse).performClick();
        idle();
        assertEquals(TalkData.CS_FINISHED, LogicInterface.getCallData(refused).m_iCallState);
        assertNotNull(screen.findViewById(R.id.tk_hangup_reason));

        // The second call, audio this time, must still show the caller's name and reach the
        // talking state through the answer button.
        int answered = Calls.ringIn("1009", "Carol", false);
        idle();
        assertEquals(2, heard.size());
        api.incoming(app);
        screen = open().get();
        assertEquals("Carol", text(screen, R.id.tk_ring_name));
        screen.findViewById(R.id.tk_ring_answer).performClick();
        idle();
        assertEquals(TalkData.CS_TALKING, LogicInterface.getCallData(answered).m_iCallState);
        assertNotNull(screen.findViewById(R.id.call_timer));
    }
}
