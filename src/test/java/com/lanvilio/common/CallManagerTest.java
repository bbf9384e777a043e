/*
 * Tests CallManager with Robolectric, driving the far end through Calls and Engine and checking
 * the listener events, session state, call log and engine-side values. lsnr is registered on a
 * main-looper Handler, so its callbacks run only when the main looper is idled, which every step
 * does before asserting. lsnr writes each event name into heard and the event's session into last.
 * setUp starts the SDK and registers lsnr; tearDown unregisters it and hangs up so no call stays
 * on into the next test. talk() brings a call to established and clears heard, so later checks see
 * only events after that point.
 */
package com.lanvilio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.lanvilio.common.data.CallParams;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.data.CallSetting;
import com.lanvilio.common.data.CallStatistic;
import com.lanvilio.common.data.Calllog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nortaDex.LogicInterface;
import nortaDex.TalkData;
import standin.Calls;
import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class CallManagerTest {
    /**
     * The CallManager singleton, fetched after the SDK is started.
     */
    private CallManager cm;
    /**
     * Event names in the order they were delivered, such as "connecting" or "finished 0 by far
     * end".
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * The session of the latest event, overwritten on each event.
     */
    private CallSession last;
    /**
     * An adapter, so only the six callbacks below are recorded; any other callback leaves heard
     * and last unchanged.
     */
    private final CallManager.CallListener lsnr = new CallManager.CallAdapter() {
        @Override
        public void onConnecting(CallSession session) {
            hear("connecting", session);
        }

        @Override
        public void onRingback(CallSession session) {
            hear("ringback", session);
        }

        @Override
        public void onCallEstablished(CallSession session) {
            hear("established", session);
        }

        @Override
        public void onIncomingCall(CallSession session) {
            hear("incoming", session);
        }

        @Override
        public void onCallFailed(CallSession session, int errorCode, int extraCode) {
            // Only the error code goes into the text; extraCode is not recorded.
            hear("failed " + errorCode, session);
        }

        @Override
        public void onCallFinished(CallSession session, int errorCode, int extraCode) {
            // hangupByMe picks the ending, so a call ended here reads "finished 0 by me".
            hear("finished " + errorCode + (session.hangupByMe ? " by me" : " by far end"), session);
        }
    };

    private void hear(String event, CallSession session) {
        heard.add(event);
        last = session;
    }

    @Before
    public void setUp() {
        // The SDK is started before getInstance so the manager the tests use is ready.
        SdkStart.start();
        cm = CallManager.getInstance();
        // Callbacks are posted to the main looper, so heard stays unchanged until the next idle.
        cm.registerCallListener(lsnr, new Handler(Looper.getMainLooper()));
    }

    @After
    public void tearDown() {
        cm.unregisterCallListener(lsnr);
        // a call that a failed test left on would keep the next one busy
        cm.hangUp();
        idle();
    }

    private static void idle() {
        // Runs every task posted to the main looper so far, which delivers queued listener
        // callbacks.
        ShadowLooper.idleMainLooper();
    }

    private int call(String number, boolean video) {
        // The id comes back from cm.call: positive when placed, 0 when not placed, and -1 for a
        // meeting without a number.
        int id = cm.call(CallParams.create(number, CallParams.CALL_TYPE_AUTO, CallParams.PROTOCOL_AUTO, false, 0,
                video, true, ""));
        idle();
        return id;
    }

    private int talk(String number, boolean video) {
        int id = call(number, video);
        // The far end answers, so the call is established once the looper is idled.
        Calls.answer(id);
        idle();
        // Clears the connecting, ringback and established events, so index 0 is the next event.
        heard.clear();
        return id;
    }

    private static Calllog lastLog() {
        // The tests rely on the newest call's entry being first in the full search.
        return CalllogManager.getInstance().searchCallLogAll().get(0).getLastCalllog();
    }

    @Test
    public void outgoingAudioCallIsEstablishedAndFinishesWhenTheFarEndHangsUp() {
        int id = call("1001", false);
        assertTrue(id > 0);
        // Placing an outgoing call reports connecting and then ringback before any answer.
        assertEquals(Arrays.asList("connecting", "ringback"), heard);
        assertTrue(cm.isOutgoing());
        assertEquals(id, cm.getCacheSession().getId());

        Calls.answer(id);
        idle();
        // Index 2 follows the connecting and ringback events.
        assertEquals("established", heard.get(2));
        assertTrue(cm.isTalking());
        assertFalse(cm.isVideo());
        assertTrue(last.establishTimeMills > 0);
        assertEquals("1001", last.remoteUserName);

        Calls.hangUp(id);
        idle();
        // A far-end hangup ends with code 0 and hangupByMe false.
        assertEquals("finished 0 by far end", heard.get(3));
        assertEquals(id, last.getId());
        assertFalse(cm.isBusy());
        Calllog log = lastLog();
        assertEquals("1001", log.number);
        assertEquals(Calllog.TYPE_OUTGOING, log.type);
        assertEquals(Calllog.STREAM_TYPE_AUDIO, log.streamType);
    }

    @Test
    public void outgoingVideoCallIsEstablishedAndHungUpByMe() {
        int id = call("1002", true);
        Calls.answer(id);
        idle();
        assertEquals(Arrays.asList("connecting", "ringback", "established"), heard);
        assertTrue(cm.isVideo());
        assertTrue(last.isVideoTalking);

        // Hanging up here marks the session as ended by this side.
        cm.hangUp();
        idle();
        assertEquals("finished 0 by me", heard.get(3));
        assertFalse(cm.isBusy());
        assertEquals(Calllog.STREAM_TYPE_VIDEO, lastLog().streamType);
    }

    @Test
    public void aDeclinedCallReportsFailedWithItsErrorCode() {
        int id = call("1003", false);
        // The far end refuses with code 20003, which reaches onCallFailed, is kept as the last
        // error code and leaves a log entry of zero duration.
        Calls.fail(id, 20003);
        idle();
        assertEquals("failed 20003", heard.get(2));
        assertFalse(last.hangupByMe);
        assertEquals(20003, cm.getmLastErrorCode());
        assertFalse(cm.isBusy());
        assertEquals(0, lastLog().duration);

        // the line is free again
        assertTrue(call("1003", false) > 0);
        cm.hangUp();
        idle();
    }

    @Test
    public void anIncomingCallWhileIdleCanBeAnsweredOrRefused() {
        // The third argument marks the incoming call as video, and the name given is the display
        // name reported.
        int id = Calls.ringIn("2001", "前台", true);
        idle();
        assertEquals(Arrays.asList("incoming"), heard);
        assertTrue(cm.isIncoming());
        assertTrue(cm.isVideoIncoming());
        assertEquals("前台", last.getFitDisplayName());

        // Answering an incoming call returns true and establishes it as a video call.
        assertTrue(cm.answer());
        idle();
        assertEquals("established", heard.get(1));
        assertEquals(id, last.getId());
        assertTrue(last.isVideoTalking);
        Calls.hangUp(id);
        idle();
        assertEquals(Calllog.TYPE_INCOMING, lastLog().type);

        heard.clear();
        // A second incoming call, audio this time and without a name, is refused here; the log
        // keeps it as incoming, not missed.
        Calls.ringIn("2002", "", false);
        idle();
        cm.refuse();
        idle();
        assertEquals(Arrays.asList("incoming", "finished 0 by me"), heard);
        assertFalse(cm.isBusy());
        assertEquals("2002", lastLog().number);
        assertEquals(Calllog.TYPE_INCOMING, lastLog().type);
    }

    @Test
    public void audioPickupAnswersAVideoCallWithoutVideo() {
        int id = Calls.ringIn("2003", "", true);
        idle();
        // Answers with audio only even though the call offered video.
        assertTrue(cm.audioPickup());
        idle();
        assertEquals("established", heard.get(1));
        assertFalse(cm.isVideo());
        // nothing rings any more, so there is nothing to pick up
        assertFalse(cm.audioPickup());
        Calls.hangUp(id);
        idle();
    }

    @Test
    public void anIncomingCallWhileBusyIsRefusedAndMissed() {
        int id = talk("1004", false);
        CallSession session = cm.getCacheSession();

        // A second call ringing while talking produces no listener event and leaves the cached
        // session the same object with the same id.
        int second = Calls.ringIn("2004", "", false);
        idle();
        assertTrue(heard.isEmpty());
        assertSame(session, cm.getCacheSession());
        assertEquals(id, cm.getCacheSession().getId());
        assertTrue(cm.isTalking());
        // the engine was told to refuse it
        assertEquals(TalkData.CS_FINISHED, LogicInterface.getCallData(second).m_iCallState);
        // The refused call is logged as missed and counted as one unread entry.
        assertEquals(Calllog.TYPE_MISSCALL, lastLog().type);
        assertEquals(1, CalllogManager.getInstance().getUnreadCount());

        cm.hangUp();
        idle();
    }

    @Test
    public void anUnansweredIncomingCallThatTheFarEndDropsIsMissed() {
        int id = Calls.ringIn("2005", "", false);
        idle();
        // The far end drops before any answer, so the log marks a missed call.
        Calls.hangUp(id);
        idle();
        assertEquals(Arrays.asList("incoming", "finished 0 by far end"), heard);
        assertEquals(Calllog.TYPE_MISSCALL, lastLog().type);
        assertEquals(1, CalllogManager.getInstance().getUnreadCount());
    }

    @Test
    public void onlyAnEstablishedCallIsEndedByAnAddressChange() {
        // the last established call was made from an address this device no longer has
        cm.mIpAddress = "198.51.100.7";
        // A call that was never answered still finishes with code 0, even with the stored address
        // set.
        int id = Calls.ringIn("2009", "", false);
        idle();
        Calls.hangUp(id);
        idle();
        assertEquals("finished 0 by far end", heard.get(1));

        // Once a call is established, the same stored address makes the far-end hangup report code
        // 201.
        id = talk("1010", false);
        // the device moves to another network during the call
        cm.mIpAddress = "198.51.100.7";
        Calls.hangUp(id);
        idle();
        assertEquals(Arrays.asList("finished 201 by far end"), heard);
    }

    @Test
    public void aCallWhileBusyIsNotPlaced() {
        int id = talk("1005", false);
        // A second outgoing call while talking returns 0 and leaves the current session in place.
        assertEquals(0, call("1006", false));
        assertEquals(id, cm.getCacheSession().getId());
        cm.hangUp();
        idle();
    }

    @Test
    public void muteVideoMuteDtmfAndCameraReachTheEngineAndComeBack() throws InterruptedException {
        int id = talk("1007", true);

        cm.mute();
        // updateSession reads the mute state back after each change.
        assertTrue(cm.updateSession().isMute);
        cm.unMute();
        assertFalse(cm.updateSession().isMute);

        final List<Boolean> completed = new ArrayList<>();
        // Only the completion of enabling or disabling the local video is recorded; camera
        // availability changes are ignored.
        CallManager.CameraStateListener camera = new CallManager.CameraStateListener() {
            @Override
            public void onCameraStateChanged(boolean available) {
            }

            @Override
            public void onCompleteLocalVideoEnable(boolean enabled) {
                completed.add(enabled);
            }
        };
        cm.registerCameraStateListener(camera);
        cm.setLocalVideoEnabled(false);
        // it mutes off the main thread, then reports on it
        for (int i = 0; i < 500 && completed.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        cm.unregisterCameraStateListener(camera);
        // A single completion arrives, carrying true, and the camera then reads as muted and
        // unavailable.
        assertEquals(Arrays.asList(true), completed);
        assertTrue(cm.getCameraMuteState());
        assertFalse(cm.isCameraAvailable());

        cm.sendDTMF("5", true);
        cm.sendDTMF("#", false);
        // Both digits reach the call in order, while only the one sent with true shows in
        // Calls.tones.
        assertEquals("5#", Calls.digits(id));
        assertEquals("5", Calls.tones());

        assertEquals("front", Engine.camera());
        // The engine's camera goes from front to back.
        cm.switchCamera();
        assertEquals("back", Engine.camera());

        cm.setVolumn(150);
        // A volume of 150 arrives at the engine as 100.
        assertEquals(100, Calls.volume());

        cm.hangUp();
        idle();
        // the camera's mute belonged to the call
        assertTrue(cm.isCameraAvailable());
    }

    @Test
    public void statisticsFollowTheCallAndItsPath() throws InterruptedException {
        CallSetting setting = SettingsManager.getInstance().getCallSetting();
        // The quality mode is saved before the call starts, so the call uses it; the send
        // resolution below is 1920x1080.
        setting.videoQualityMode = 2;
        SettingsManager.getInstance().setCallSetting(setting);
        int id = talk("1008", true);
        // The path loses 12% from here on.
        Calls.setNetwork(id, 12, 30);
        // Muting makes the audio send bandwidth 0 in the statistics.
        cm.mute();

        final List<CallStatistic> updates = new ArrayList<>();
        final CountDownLatch updated = new CountDownLatch(1);
        // A one-element array lets the anonymous listener store the level; it is taken only on the
        // first update.
        final int[] level = new int[1];
        cm.registerCallStatisticListener(new CallManager.CallStatisticUpdateListener() {
            @Override
            public void onCallStatisticUpdated(CallStatistic callStatistic) {
                if (updates.isEmpty()) {
                    level[0] = cm.getCachedSignalLevel();
                }
                updates.add(callStatistic);
                updated.countDown();
            }

            @Override
            public void onNetworkUnstableChange(boolean unstable) {
            }
        });
        // Waits up to 10 s for the first update; the latch counts down on the first call to the
        // listener.
        assertTrue(updated.await(10, TimeUnit.SECONDS));
        CallStatistic s = updates.get(0);
        assertSame(s, cm.getCachedCallStatistic());
        assertEquals("1008", s.number);
        assertEquals("SIP", s.protocol);
        assertEquals(0, s.audioBandWidthSend);
        // The video send bandwidth is 2000 - 64 = 1936, and the receive side is 1936 * 88 / 100 =
        // 1703 in integer division after the 12% loss.
        assertEquals(2000 - 64, s.videoBandWidthSend);
        assertEquals((2000 - 64) * 88 / 100, s.videoBandWidthRecv);
        assertEquals(12, s.videoLostPercentRecv);
        assertEquals("1920x1080", s.videoResolutionSend);
        // 12% loss: level 2
        assertEquals(2, level[0]);

        cm.hangUp();
        idle();
    }

    @Test
    public void aRecallGoesOutOverTheProtocolOfTheCallItRepeats() {
        // a call this side made is redialled as it was
        cm.call(CallParams.create("1009", CallParams.CALL_TYPE_AUTO, CallParams.PROTOCOL_SIP, true, 0, false, true,
                ""));
        idle();
        assertEquals(CallParams.PROTOCOL_SIP, cm.getCacheSession().protocol);
        cm.hangUp();
        idle();

        // an incoming H.323 call is called back through its server; a SIP one on its account
        cm.call(CallParams.create("2006", CallParams.CALL_TYPE_AUTO, CallParams.PROTOCOL_H323, true, 0, false, false,
                null));
        idle();
        assertEquals(CallParams.PROTOCOL_H323, cm.getCacheSession().protocol);
        cm.hangUp();
        idle();
        // Account 1 is given in the params and kept on the session together with SIP.
        cm.call(CallParams.create("2007", CallParams.CALL_TYPE_AUTO, CallParams.PROTOCOL_SIP, true, 1, true, false,
                ""));
        idle();
        assertEquals(CallParams.PROTOCOL_SIP, cm.getCacheSession().protocol);
        assertEquals(1, cm.getCacheSession().accountId);
        cm.hangUp();
        idle();

        // no protocol: nothing is placed
        assertEquals(0, cm.call(CallParams.create("2008", CallParams.CALL_TYPE_AUTO, CallParams.PROTOCOL_AUTO, true,
                0, false, false, "")));
        assertFalse(cm.isBusy());
    }

    @Test
    public void joiningAMeetingCallsItThroughTheRequestLayer() {
        // A join-meeting call with video on.
        CallParams params = CallParams.create("9001", CallParams.CALL_TYPE_JOIN_MEETING, CallParams.PROTOCOL_AUTO,
                false, 0, true, true, "");
        // The subject ends up in the call log entry checked after hangup.
        params.setSubject("周会");
        int id = cm.call(params);
        idle();
        assertTrue(id > 0);
        // Joining reports the same connecting and ringback as a plain call.
        assertEquals(Arrays.asList("connecting", "ringback"), heard);
        assertEquals(id, last.getId());
        Calls.answer(id);
        idle();
        cm.hangUp();
        idle();
        // The log entry is a conference entry carrying the subject.
        assertEquals(Calllog.TYPE_CONFERENCE, lastLog().type);
        assertEquals("周会", lastLog().mSubject);

        // a meeting without a number cannot be joined
        params.setNumber("");
        // Without a number the call returns -1, unlike the 0 returned for a busy line or a missing
        // protocol.
        assertEquals(-1, cm.call(params));
        assertFalse(cm.isBusy());
    }
}
