/*
 * Checks YmsConferenceManager against the engine's meeting schedule in four cases: a reload while
 * logged out, the start timer of a scheduled meeting, a schedule entry without a description, and
 * the reported meeting and schedule support. setUp starts the engine and registers lsnr, which
 * adds "msgID meetID scheduleID" to heard for each meeting change and "fail" for a failed reload.
 * tearDown unregisters lsnr, logs out and drains the looper. Entries are added and removed through
 * Meetings, with start and end times in seconds since the epoch.
 */
package com.lanvilio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvilio.common.data.Meeting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nortaDex.MeetingDescript;

import standin.Meetings;

/**
 * Scheduled meetings, engine side, beside what LanvilioApiTest takes: a failed reload of the
 * schedule, and whether the service offers meetings.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingScheduleTest {
    private YmsConferenceManager conf;
    private final List<String> heard = new ArrayList<>();
    private final YmsConferenceManager.MeetingListener lsnr = new YmsConferenceManager.MeetingListener() {
        @Override
        public void onYMSMeetingChanged(String msgID, String meetID, String scheduleID) {
            heard.add(msgID + " " + meetID + " " + scheduleID);
        }

        @Override
        public void onGetScheduleFail() {
            heard.add("fail");
        }
    };

    @Before
    public void setUp() {
        SdkStart.start();
        conf = YmsConferenceManager.getInstance();
        conf.registerMeetingListener(lsnr);
    }

    @After
    public void tearDown() {
        conf.unregisterMeetingListener(lsnr);
        CloudManager.getInstance().loginOut();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aReloadWhileLoggedOutFails() throws Exception {
        // the listener and the callback are told
        final String[] result = new String[1];
        // The answer arrives only after some delay, so the loop below alternates 20 ms sleeps with
        // draining the looper, and gives up after 100 rounds.
        conf.reloadScheduleList(new CallBack<Void, String>() {
            @Override
            public void onSuccess(Void v) {
                result[0] = "ok";
            }

            @Override
            public void onFailure(String error) {
                result[0] = error;
            }

            @Override
            public Releasable getReleasable() {
                return null;
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // One reload reports twice: the callback gets the failure text and the listener hears
        // onGetScheduleFail.
        assertEquals("reloadScheduleList faild", result[0]);
        assertEquals(Arrays.asList("fail"), heard);
    }

    @Test
    public void theStartTimerNamesTheScheduleAndAMeetingGoneFromItKeepsItsIds() {
        // Meeting times are in seconds, so the millisecond clock is divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        // The meeting starts in 600 s and ends in 1200 s, and getMeetingScheduleInfoList lists it
        // at once.
        Meetings.put("m1", "s1", now + 600, now + 1200, new MeetingDescript());
        assertEquals(1, conf.getMeetingScheduleInfoList().size());
        // Advances the looper clock by 601 s, one second past the start, so the start timer fires
        // with the meeting and schedule ids.
        ShadowLooper.idleMainLooper(601, TimeUnit.SECONDS);
        assertTrue(heard.contains("MM_START_CHANGE m1 s1"));

        // After removal, getMeetingDesc still returns a Meeting, not null, carrying the ids it was
        // asked for.
        Meetings.remove("m1", "s1");
        Meeting gone = conf.getMeetingDesc("m1", "s1");
        assertEquals(Arrays.asList("m1", "s1"), Arrays.asList(gone.getMeetingId(), gone.getScheduledId()));
    }

    @Test
    public void aScheduleWithoutADescriptionIsNotJoinable() {
        long now = System.currentTimeMillis() / 1000;
        // This meeting is already running (it started 600 s ago and ends in 600 s) but has no
        // description; the manager reports state 0 and not joinable.
        Meetings.put("m2", "s2", now - 600, now + 600, null);
        Meeting meeting = conf.getMeetingDesc("m2", "s2");
        assertEquals(0, meeting.getState());
        assertFalse(meeting.isCanJoin());
    }

    @Test
    public void meetingSupportIsAskedOnlyWhenLoggedInAndFollowsTheService() {
        // Before login, both kinds of support read false.
        assertFalse(conf.isSupportMeeting());
        assertFalse(conf.isSupportSchedule());

        CloudManager.getInstance().premiseLoginByAccount("1001", "pw", false, "yms.example", "");
        ShadowLooper.idleMainLooper();
        assertTrue(conf.isSupportMeeting());
        assertTrue(conf.isSupportSchedule());

        // Turns meeting support off and keeps schedule support on; the manager follows at once,
        // without another login.
        Meetings.setService(false, true);
        assertFalse(conf.isSupportMeeting());
        assertTrue(conf.isSupportSchedule());
    }
}
