/*
 * Runs conferences end to end through CallManager and YmsConferenceManager. setUp logs in as 1001
 * on yms.example, meetNow or joinById start a meeting that Calls.answer accepts, and Conference
 * then plays the other members joining, leaving, failing and asking to speak. Each callback of
 * interest is appended to heard as a short string, so a test asserts both which events arrived and
 * in what order. Much of each effect shows only after idleMainLooper, so steps are followed by it
 * before state is read.
 */
package com.lanvilio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvilio.common.data.CallParams;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.common.data.ConferenceMessage;
import com.lanvilio.common.data.ConferenceTimeInfo;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.MeetMember;
import com.lanvilio.common.data.ServicePropertiesInfo;
import com.lanvilio.common.listener.ConferenceListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nortaDex.MeetingDescript;
import nortaDex.TalkLogicEvent;
import standin.Calls;
import standin.Conference;
import standin.Engine;
import standin.Meetings;

/**
 * Conferences and their controls, engine side, through CallManager and YmsConferenceManager, the
 * members played by the run.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {
    private CallManager calls;
    private YmsConferenceManager conf;
    /**
     * Each recorded callback of both listeners appends one tagged line here. Tests compare the
     * whole list, so an unexpected extra event fails them.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Only the overridden callbacks record; all other CallAdapter callbacks behave as the adapter
     * defines them.
     */
    private final CallManager.CallAdapter callLsnr = new CallManager.CallAdapter() {
        @Override
        public void onCallFinished(CallSession session, int errorCode, int extraCode) {
            heard.add("finished");
        }

        @Override
        public void onConferenceUserConnected(boolean connected, String userId) {
            heard.add("connected " + connected + " " + userId);
        }

        @Override
        public void onConferenceInviteUserFailed(int code, String member) {
            heard.add("invite failed " + code + " " + member);
        }

        @Override
        public void onConferenceUserUpdate(int callID, int flags) {
            heard.add("update " + flags);
        }

        @Override
        public void OnConfDeleteFailed(int callId, int failedCode) {
            heard.add("finish failed " + failedCode);
        }

        @Override
        public void onConferenceCallIDReplaced(int newId, int oldId) {
            heard.add("replaced");
        }

        @Override
        public void onCallUpdateToConference() {
            heard.add("now a conference");
        }

        @Override
        public void onConferenceLecturerChange(boolean isLecture) {
            heard.add("lecturer " + isLecture);
        }

        @Override
        public void onConferenceRoleChange(int role) {
            heard.add("role " + role);
        }
    };
    private final ConferenceListener confLsnr = new ConferenceListener() {
        @Override
        public void resultLockConference(boolean result, int errorcode) {
            heard.add("lock " + result + " " + errorcode);
        }

        @Override
        public void confMemberRequestSpeaker(String extradata) {
            heard.add("asks to speak " + extradata);
        }
    };

    @Before
    public void setUp() {
        SdkStart.start();
        calls = CallManager.getInstance();
        conf = YmsConferenceManager.getInstance();
        calls.registerCallListener(callLsnr);
        NotifyManager.instance().registConferenceLsnr(confLsnr);
        // The login gives this side the number 1001, which members() shows as "me", and the server
        // yms.example, which ServicePropertiesInfo later reports as the IP call domain.
        CloudManager.getInstance().premiseLoginByAccount("1001", "pw", false, "yms.example", "");
        ShadowLooper.idleMainLooper();
    }

    /** The managers live on between tests: leave no call and no login behind. */
    @After
    public void tearDown() {
        calls.hangUp();
        CloudManager.getInstance().loginOut();
        ShadowLooper.idleMainLooper();
        calls.unregisterCallListener(callLsnr);
        NotifyManager.instance().unRegistConferenceLsnr(confLsnr);
    }

    /**
     * Builds a contact with the given name and a single number item of kind 0, the form the
     * meeting creation takes.
     */
    private static Contact contact(String name, String number) {
        Contact c = new Contact();
        c.setName(name);
        c.addNumberItem(new Contact.NumberItem(number, 0));
        return c;
    }

    /** A meeting now with the contacts (CallUtils.startMeeting's call), the server answering; its id. */
    private int meetNow(String... numbers) {
        List<Contact> contacts = new ArrayList<>();
        for (String number : numbers) {
            contacts.add(contact("", number));
        }
        CallParams params = CallParams.create();
        params.setCallType(CallParams.CALL_TYPE_CREATE_MEETING);
        params.setVideoCall(true);
        params.setMemberList(contacts);
        // call returns -1 when the meeting cannot be set up, as the failure test checks. Otherwise
        // answering and idling bring the call to talking.
        int callId = calls.call(params);
        Calls.answer(callId);
        ShadowLooper.idleMainLooper();
        return callId;
    }

    /** Joins the scheduled meeting 600100 by its id and password (CallUtils.joinMeetingById's call). */
    private int joinById(String password) {
        // Registers meeting 600100 with attendee pin 1234, running from now for 3600 seconds. The
        // time-info test reads back that span and the password.
        MeetingDescript d = new MeetingDescript();
        d.m_strSubject = "周会";
        d.m_strNumber = "600100";
        d.m_strOrganizerId = "2000";
        d.m_strAttendePin = "1234";
        long now = System.currentTimeMillis() / 1000;
        Meetings.put("m1", "s1", now, now + 3600, d);
        CallParams params = CallParams.create();
        params.setCallType(CallParams.CALL_TYPE_JOIN_MEETING_BY_ID);
        params.setNumber("600100");
        params.setPassword(password);
        params.setNickName("小赵");
        params.setOpenMic(true);
        int callId = calls.call(params);
        Calls.answer(callId);
        ShadowLooper.idleMainLooper();
        return callId;
    }

    /**
     * Lists each member as "name[ me] joinState" in the manager's order.
     */
    private List<String> members() {
        List<String> list = new ArrayList<>();
        for (MeetMember m : conf.getMeetingMemberList()) {
            list.add(m.name + (m.dataMe ? " me" : "") + " " + m.staJoin);
        }
        return list;
    }

    /**
     * Looks members up one by one by number. It returns null when no member has that number, which
     * tests use to show a member was dropped.
     */
    private MeetMember member(String number) {
        for (MeetMember m : conf.getMeetingMemberList()) {
            if (number.equals(m.number)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void aJoinOrMeetingThatFailsLeavesNoCall() {
        // The wrong pin 0000 fails the join: call gives -1 and no busy call is left.
        assertEquals(-1, joinById("0000"));
        assertFalse(calls.isBusy());

        // Without a login, creating a meeting fails in the same way.
        CloudManager.getInstance().loginOut();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, meetNow("1002"));
        assertFalse(calls.isBusy());
    }

    @Test
    public void inviteByIp() {
        int callId = meetNow();
        assertTrue(conf.inviteIp(callId, "127.0.0.1", "h323:", false));
        // Invite info reads as joined/invited: 0/1 until the address answers, then 1/1.
        assertEquals("0/1", calls.getInviteRequstInfo());

        Conference.join(callId, "127.0.0.1", "");
        ShadowLooper.idleMainLooper();
        assertEquals("1/1", calls.getInviteRequstInfo());
        // The member's uri is the given prefix followed by the address.
        assertEquals("h323:127.0.0.1", member("127.0.0.1").uri);
        assertEquals(MeetMember.JOIN_STATE_CONNECTED, member("127.0.0.1").staJoin);
    }

    @Test
    public void anInvitationThatFailsEndsTheRequest() {
        int callId = meetNow("1002", "1003");
        Conference.join(callId, "1002", "李四");
        // One invitee joins and the other fails with 40007. The failure is reported with that code
        // and the number, the count stays at 1/2, the request counts as over, and the failed
        // number is dropped from the members.
        Conference.inviteFails(callId, "1003", 40007);
        ShadowLooper.idleMainLooper();
        assertTrue(heard.contains("invite failed 40007 1003"));
        assertEquals("1/2", calls.getInviteRequstInfo());
        assertTrue(calls.isInviteRequestOver());
        assertNull(member("1003"));
    }

    @Test
    public void muteLockAndLayoutReadBackThroughTheGlobalInfo() {
        int callId = meetNow("1002");
        Conference.join(callId, "1002", "李四");
        ShadowLooper.idleMainLooper();
        MeetMember lisi = member("1002");

        // Three requests are sent. Their results show only after idling, read back through the
        // member and the conference-wide info.
        assertTrue(conf.disableMemberSpeaker(lisi.id, true));
        assertTrue(conf.lockConference(true));
        assertTrue(conf.modifyConferenceLayout(YmsConferenceManager.SIP_VIDEO_LAYER_EXCLUSIVE, lisi.uri));
        ShadowLooper.idleMainLooper();
        assertTrue(member("1002").audioMuteByServer);
        assertTrue(conf.getConfAllMute());
        assertTrue(conf.getConfLock());
        assertEquals("Exclusive", conf.getConfLayerType());

        // locked: one who was not invited stays out
        assertFalse(Conference.join(callId, "1009", "路人"));
    }

    @Test
    public void anAttendeesRequestsAreRefused() {
        // Joining by id makes this side an attendee. Lock is refused at once and finish returns a
        // negative code; both refusals also reach the listeners with Conference.ERROR_NOT_ALLOWED,
        // lock before finish, and the call goes on.
        joinById("1234");
        assertFalse(conf.lockConference(true));
        assertTrue(conf.finishConference(calls.getCacheSession().getId()) < 0);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("lock false " + Conference.ERROR_NOT_ALLOWED,
                "finish failed " + Conference.ERROR_NOT_ALLOWED), heard);
        assertFalse(conf.getConfLock());
        assertTrue(calls.isTalking());
    }

    @Test
    public void requestToSpeakAndItsAnswer() {
        int callId = joinById("1234");
        // Raising a hand sets isHandsUp and is reported as an update with UPDATE_SPEAK_APPLY. The
        // answer clears the hand and is reported with UPDATE_FLOOR added.
        calls.requestSpeak();
        ShadowLooper.idleMainLooper();
        assertTrue(calls.isHandsUp());

        Conference.answerSpeak(callId, true);
        ShadowLooper.idleMainLooper();
        assertFalse(calls.isHandsUp());
        assertEquals(Arrays.asList("update " + Conference.UPDATE_SPEAK_APPLY,
                "update " + (Conference.UPDATE_FLOOR | Conference.UPDATE_SPEAK_APPLY)), heard);

        // a member asks this side (a presenter) to speak
        int meeting = meetNowAfterHangingUp("1002");
        // This side creates a fresh meeting, so it is the presenter. The member's request is
        // reported with the member's name rather than its number and marks the member until
        // allowSpeakerRequest clears the mark, with no looper idle in between.
        Conference.join(meeting, "1002", "李四");
        Conference.requestSpeak(meeting, "1002");
        ShadowLooper.idleMainLooper();
        assertTrue(heard.contains("asks to speak 李四"));
        assertTrue(member("1002").requestSpeak);
        assertTrue(conf.allowSpeakerRequest(member("1002").id, true));
        assertFalse(member("1002").requestSpeak);
    }

    /**
     * Hangs up and lets the looper settle, so the new meeting starts with no call in progress.
     */
    private int meetNowAfterHangingUp(String... numbers) {
        calls.hangUp();
        ShadowLooper.idleMainLooper();
        return meetNow(numbers);
    }

    @Test
    public void messageListAfterJoins() {
        int callId = meetNow("1002");
        Conference.join(callId, "1002", "李四");
        Conference.join(callId, "1003", "王五");
        Conference.leave(callId, "1002");
        ShadowLooper.idleMainLooper();
        List<String> messages = new ArrayList<>();
        // The message list starts with the invitation, named by number because the invitee has not
        // joined yet, then the joins and the leave by member name. The first message carries the
        // header time. 李四 has left, so members holds this side and 王五, who joined without an
        // invitation.
        for (ConferenceMessage m : conf.getConferenceMsgList(-1)) {
            messages.add(m.getMsgType() + " " + m.getName());
        }
        assertEquals(Arrays.asList("invitedToConf 1002", "joinConf 李四", "joinConf 王五", "leaveConf 李四"), messages);
        assertTrue(conf.getConferenceMsgList(-1).get(0).isHeaderTime());
        assertEquals(Arrays.asList("1001 me CJS_CONNECTED", "王五 CJS_CONNECTED"), members());
    }

    @Test
    public void withoutAMeetingOwnSpeakingAndDescriptionUpdatesAreIgnored() {
        // disableMemberSpeak sends nothing to the listener with no call, nor during a plain
        // two-party call. Neither does a description update for a call already hung up, so heard
        // holds only "finished".
        calls.disableMemberSpeak(true);
        int callId = calls.call(CallParams.create("1002", CallParams.CALL_TYPE_AUTO, CallParams.PROTOCOL_AUTO, false,
                0, false, true, ""));
        Calls.answer(callId);
        ShadowLooper.idleMainLooper();
        calls.disableMemberSpeak(true);
        calls.hangUp();
        ShadowLooper.idleMainLooper();
        // the server's late word on the call that just ended
        Engine.listener(TalkLogicEvent.ConferenceEvent.class).OnConfDescriptUpdate(callId);
        assertEquals(Arrays.asList("finished"), heard);
    }

    @Test
    public void aMemberWhoJoinsAsTheMeetingEndsAndOneFoundByItsId() {
        int callId = meetNow("1002", "1003");
        Conference.join(callId, "1002", "李四");
        Conference.join(callId, "1003", "王五");
        ShadowLooper.idleMainLooper();
        // Members can also be found by id, and an unknown id gives null.
        assertEquals("王五", conf.getMeetingMember(member("1003").id).name);
        assertNull(conf.getMeetingMember("nobody"));

        heard.clear();
        // A leave and a rejoin happen just before the finish, with no idle in between. Once the
        // meeting has ended, nothing but "finished" is heard.
        Conference.leave(callId, "1002");
        Conference.join(callId, "1002", "李四");
        assertEquals(0, conf.finishConference(callId));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("finished"), heard);
    }

    @Test
    public void finishTheConference() {
        int callId = meetNow("1002");
        Conference.join(callId, "1002", "李四");
        ShadowLooper.idleMainLooper();
        heard.clear();

        // finish returns 0 on success. The meeting then ends for this side and refuses later
        // joins.
        assertEquals(0, conf.finishConference(callId));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("finished"), heard);
        assertFalse(calls.isBusy());
        assertFalse(Conference.join(callId, "1003", "王五"));
    }

    @Test
    public void upgradeACallToAConference() {
        // Starts with a plain call to 1002, for which isMeeting stays false until the upgrade.
        CallParams params = CallParams.create("1002", CallParams.CALL_TYPE_AUTO, CallParams.PROTOCOL_AUTO, false, 0,
                true, true, "");
        int callId = calls.call(params);
        ShadowLooper.idleMainLooper();
        Calls.answer(callId);
        ShadowLooper.idleMainLooper();
        assertFalse(calls.isMeeting());

        // Upgrading replaces the call id, reported as "replaced" before "now a conference". 1002
        // is already connected, while the newly invited 1003 waits in CJS_PREPARE.
        assertTrue(calls.upgradeTalkToConference(new ArrayList<>(Arrays.asList("1003")), true));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("replaced", "now a conference"), heard);
        assertTrue(calls.isMeeting());
        assertTrue(calls.getCacheSession().getId() != callId);
        assertEquals(Arrays.asList("1001 me CJS_CONNECTED", "1002 CJS_CONNECTED", "1003 CJS_PREPARE"), members());
    }

    @Test
    public void changesToThisSidesRoleAndLecturerAreTold() {
        meetNow();
        // This side's member id, taken from the meeting info, is the target of both changes.
        String me = calls.getCacheSession().getMeetingInfo().mMe.mId;
        heard.clear();
        // Each change is reported first as an update with flags 0, then through its own lecturer
        // or role callback.
        assertTrue(conf.setMemberLecturer(me, true));
        ShadowLooper.idleMainLooper();
        assertTrue(calls.isLecture());
        assertTrue(conf.modifyConfRole(me, MeetMember.ROLE_ATTENDEE));
        ShadowLooper.idleMainLooper();
        assertTrue(calls.isAttendee());
        assertEquals(Arrays.asList("update 0", "lecturer true", "update 0", "role 3"), heard);
        // an attendee now: its own requests are refused
        assertFalse(conf.setMemberLecturer(me, false));
    }

    @Test
    public void meetingInfoToShare() {
        int callId = joinById("1234");
        // The RTMP address is kept in the service properties, whose IP call domain is the login's
        // server. The booked span and the pin come from the meeting that joinById registered.
        assertTrue(conf.inviteRtmp(callId, "rtmp://live.example/600100", "", false));
        ShadowLooper.idleMainLooper();
        ServicePropertiesInfo info = conf.getServicePropertiesInfo(callId);
        assertEquals("rtmp://live.example/600100", info.getMeetingRtmpUrl());
        assertEquals("yms.example", info.getIpcallDomain().get(0).getDomain());
        ConferenceTimeInfo time = conf.getConferenceTimeInfo();
        assertTrue(time.isHasTime());
        assertEquals(3600, time.getBookEndTime() - time.getBookStartTime());
        assertEquals("1234", conf.getMeetingSession(callId).mJoinPassword);
    }
}
