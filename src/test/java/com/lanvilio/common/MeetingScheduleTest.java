package com.lanvilio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvilio.common.data.Meeting;
import com.lanvilio.common.data.MeetingMember;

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
import nortaDex.YMSMemberData;
import standin.Meetings;

/**
 * Scheduled meetings (job 10, engine side): the list with its details through
 * YmsConferenceManager, and the engine's meeting-change messages reaching its listeners.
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
    private final long now = System.currentTimeMillis() / 1000;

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

    private static MeetingDescript desc(String subject, String number, int creationMinutes, String... members) {
        MeetingDescript d = new MeetingDescript();
        d.m_strSubject = subject;
        d.m_strNumber = number;
        d.m_strOrganizer = "张三";
        d.m_strAttendePin = "1234";
        d.m_nCreationMinutesBeforeStart = creationMinutes;
        d.m_nReminderMinutesBeforeStart = 5;
        d.m_listMember = new YMSMemberData[members.length / 2];
        for (int i = 0; i < members.length / 2; i++) {
            YMSMemberData m = new YMSMemberData();
            m.m_strName = members[2 * i];
            m.m_strRole = members[2 * i + 1];
            m.m_strId = "id" + i;
            d.m_listMember[i] = m;
        }
        return d;
    }

    /** As LanvilioApi.getMeetingList: the schedule, then each meeting's details. */
    private List<Meeting> meetingList() {
        ArrayList<Meeting> list = conf.getMeetingScheduleInfoList();
        for (Meeting item : list) {
            Meeting meeting = conf.getMeetingDesc(item.getMeetingId(), item.getScheduledId());
            item.setMemberList(meeting.getMemberList());
            item.setNumber(meeting.getNumber());
            item.setAttendePin(meeting.getAttendePin());
        }
        return list;
    }

    @Test
    public void scheduleListWithDetails() {
        Meetings.put("m1", "s1", now + 7200, now + 10800, desc("周会", "600100", 10,
                "李四", "presenter", "王五", "attendee"));
        Meetings.put("m2", "s2", now - 300, now + 3300, desc("晨会", "600200", 10));
        Meetings.put("m3", "s3", now - 7200, now - 3600, desc("已结束", "600300", 10));

        List<Meeting> list = meetingList();
        assertEquals(2, list.size());
        Meeting started = list.get(0);
        assertEquals("晨会", started.getTitle());
        assertEquals(0, started.getState());
        assertTrue(started.isCanJoin());
        Meeting later = list.get(1);
        assertEquals("周会", later.getTitle());
        assertEquals("600100", later.getNumber());
        assertEquals("1234", later.getAttendePin());
        assertEquals((now + 7200) * 1000, later.getStartTime());
        assertEquals(1, later.getState());
        assertFalse(later.isCanJoin());
        List<String> members = new ArrayList<>();
        for (MeetingMember m : later.getMemberList()) {
            members.add(m.getName() + "/" + m.getRole());
        }
        assertEquals(Arrays.asList("李四/presenter", "王五/attendee"), members);
    }

    @Test
    public void eachMeetingChangeReachesTheListener() throws Exception {
        MeetingDescript d = desc("周会", "600100", 10);
        Meetings.put("m1", "s1", now + 600, now + 1200, d);
        Meetings.put("m1", "s1", now + 900, now + 1500, d);
        Meetings.put("m1", "s1", now + 900, now + 1500, desc("周会（改）", "600100", 10));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("MM_LIST_UPDATE m1 s1", "MM_SCHEDULE_UPDATE m1 s1",
                "MM_DESCRIPT_UPDATE m1 s1"), heard);

        // the list arms the start timer of the first meeting to come
        assertEquals(1, conf.getMeetingScheduleInfoList().size());
        heard.clear();
        ShadowLooper.idleMainLooper(1500, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("MM_DUE_NOTIFY m1 s1", "MM_START_CHANGE m1 s1",
                "MM_SCHEDULE_OUT_OF_DATA m1 s1"), heard);

        heard.clear();
        Meetings.remove("m1", "s1");
        Meetings.setService(true, false);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("MM_MEETING_REMOVEED m1 s1", "MM_SERVICE_REOUSRCE_UPDATE  "), heard);

        // logged out, the reload fails: the listener and the callback are told
        heard.clear();
        final String[] result = new String[1];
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
        assertEquals("reloadScheduleList faild", result[0]);
        assertEquals(Arrays.asList("fail"), heard);
    }

    @Test
    public void meetingSupportIsAskedOnlyWhenLoggedInAndFollowsTheService() {
        assertFalse(conf.isSupportMeeting());
        assertFalse(conf.isSupportSchedule());

        CloudManager.getInstance().premiseLoginByAccount("1001", "pw", false, "yms.example", "");
        ShadowLooper.idleMainLooper();
        assertTrue(conf.isSupportMeeting());
        assertTrue(conf.isSupportSchedule());

        Meetings.setService(false, true);
        assertFalse(conf.isSupportMeeting());
        assertTrue(conf.isSupportSchedule());
    }
}
