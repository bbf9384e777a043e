/*
 * Exercises the api over call settings, noise blocking, scheduled meetings, meeting calls, the
 * organisation directory, call logs and log zipping. Each test fills the engine's side through the
 * Meetings, Calls, Conference, Directory and CallLogs classes, then reads the result back through
 * the api. It idles the main looper first so that posted callbacks and timers run. Managers and
 * the cloud login outlive a test, so tearDown hangs up, logs out and destroys every screen the
 * test built.
 */
package com.lanvilio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.callscreen.R;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.SdkStart;
import com.lanvilio.common.YmsConferenceManager;
import com.lanvilio.common.data.CallLogGroup;
import com.lanvilio.common.data.CallSetting;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.MeetMember;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.common.data.MeetingMember;
import com.lanvilio.common.data.OrgNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import nortaDex.MeetingDescript;
import nortaDex.YMSMemberData;
import nortaDex.dataCallLog;
import standin.CallLogs;
import standin.Calls;
import standin.Conference;
import standin.Directory;
import standin.Meetings;

/** Call settings, meetings, the directory, call logs and log files through LanvilioApi behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class LanvilioApiTest {
    private LanvilioApi api;
    private final List<String> heard = new ArrayList<>();
    /**
     * Every activity controller the test builds, destroyed in tearDown so that no screen outlives
     * its test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        api = LanvilioApi.instance();
        SdkStart.start();
    }

    /** The managers live on between tests: leave no call and no login behind. */
    @After
    public void tearDown() {
        // Hangs up and logs out first and idles so their callbacks run. Then each screen goes
        // through pause, stop and destroy, and the looper is idled once more for whatever that
        // posts.
        CallManager.getInstance().hangUp();
        api.unregistCloud();
        idle();
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * One entry per contact, each ended by ';'. An OrgNode gives its node id and type, and any
     * other contact gives its name. So "rd 1;t1 5;" is node rd of type 1, then t1 of type 5.
     */
    private static String names(List<? extends Contact> list) {
        StringBuilder sb = new StringBuilder();
        for (Contact c : list) {
            sb.append(c instanceof OrgNode ? ((OrgNode) c).getNodeId() + " " + c.getType() : c.getName()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void callSettingsAndNoiseBlockRoundTrip() {
        CallSetting cs = api.getCallSetting();
        cs.videoQualityMode = 1;
        cs.downlinkBandwidth = 100;
        cs.uplinkBandwidth3G = 200;
        cs.callType = 2;
        cs.siteName = "大厅";
        // Video quality mode 1 overrides the bandwidths given: 100 and 200 both come back as 1280,
        // as do the two left unset.
        assertTrue(api.setCallSetting(cs));
        CallSetting back = api.getCallSetting();
        // video quality 1 forces every bandwidth
        assertEquals(Arrays.asList(1, 1280, 1280, 1280, 1280, 2, "大厅"), Arrays.<Object>asList(back.videoQualityMode,
                back.downlinkBandwidth, back.uplinkBandwidth, back.downlinkBandwidth3G, back.uplinkBandwidth3G,
                back.callType, back.siteName));
        // another mode keeps the caller's bandwidths
        back.videoQualityMode = 3;
        back.downlinkBandwidth = 512;
        api.setCallSetting(back);
        assertEquals(512, api.getCallSetting().downlinkBandwidth);
        assertEquals(3, api.getCallSetting().videoQualityMode);

        // Noise blocking starts off, and each set reports success and reads back.
        assertFalse(api.isNoiceBlockEnable());
        assertTrue(api.setNoiceBlockEnable(true));
        assertTrue(api.isNoiceBlockEnable());
        assertTrue(api.setNoiceBlockEnable(false));
        assertFalse(api.isNoiceBlockEnable());
    }

    /**
     * Builds a meeting description with attendee pin 1234, creation 10 minutes and reminder 5
     * minutes before start, and one attendee per name given, in order.
     */
    private static MeetingDescript desc(String subject, String number, String... members) {
        MeetingDescript d = new MeetingDescript();
        d.m_strSubject = subject;
        d.m_strNumber = number;
        d.m_strAttendePin = "1234";
        d.m_nCreationMinutesBeforeStart = 10;
        d.m_nReminderMinutesBeforeStart = 5;
        d.m_listMember = new YMSMemberData[members.length];
        for (int i = 0; i < members.length; i++) {
            d.m_listMember[i] = new YMSMemberData();
            d.m_listMember[i].m_strName = members[i];
            d.m_listMember[i].m_strRole = "attendee";
        }
        return d;
    }

    @Test
    public void scheduledMeetingsAreListedWithDetailsAndTheirChangesHeard() {
        api.addMeetingListener(new MeetingListener() {
            @Override
            public void onMeetingDelete(String meetID, String scheduleID) {
                heard.add("delete " + meetID);
            }

            @Override
            public void onMeetingDetailUpdate(String meetID, String scheduleID) {
                heard.add("detail " + meetID);
            }

            @Override
            public void onMeetingEnd(String meetID, String scheduleID) {
                heard.add("end " + meetID);
            }

            @Override
            public void onMeetingStart(String meetID, String scheduleID) {
                heard.add("start " + meetID);
            }

            @Override
            public void onMeetingListUpdate() {
                heard.add("list");
            }
        });
        // Times are in seconds. m1 starts in 10 minutes, m2 started 5 minutes ago and runs for an
        // hour, and m3 ended an hour ago.
        long now = System.currentTimeMillis() / 1000;
        Meetings.put("m1", "s1", now + 600, now + 1200, desc("周会", "600100", "李四", "王五"));
        Meetings.put("m2", "s2", now - 300, now + 3300, desc("晨会", "600200"));
        Meetings.put("m3", "s3", now - 7200, now - 3600, desc("已结束", "600300"));

        List<Meeting> list = api.getMeetingList();
        // The ended m3 is left out. m2, already running, comes first and can be joined.
        assertEquals(2, list.size());
        assertEquals("晨会", list.get(0).getTitle());
        assertTrue(list.get(0).isCanJoin());
        Meeting later = list.get(1);
        // m1 keeps its number and pin, reports state 1, and lists its members in the order given.
        assertEquals(Arrays.asList("m1", "周会", "600100", "1234", 1), Arrays.<Object>asList(later.getMeetingId(),
                later.getTitle(), later.getNumber(), later.getAttendePin(), later.getState()));
        List<String> members = new ArrayList<>();
        for (MeetingMember m : later.getMemberList()) {
            members.add(m.getName());
        }
        assertEquals(Arrays.asList("李四", "王五"), members);

        // Putting m1 again with a new subject and no members changes its details.
        Meetings.put("m1", "s1", now + 600, now + 1200, desc("周会（改）", "600100"));
        // the reminder, the start the list armed, and the end
        ShadowLooper.idleMainLooper(1500, TimeUnit.SECONDS);
        Meetings.remove("m2", "s2");
        idle();
        // 1500 s of looper time passes m1's start at +600 and its end at +1200, so both are heard
        // before m2's removal.
        assertEquals(Arrays.asList("list", "list", "list", "detail m1", "start m1", "list", "end m1", "delete m2"), heard);
    }

    private Activity activity() {
        // A plain activity taken through setup, used to start call screens from. Its controller is
        // kept for tearDown.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The call screen that the SDK asked to start, its call answered by the conference server; its name. */
    private String answeredScreen(Activity from) {
        // Takes the intent the SDK asked the activity to start and builds the call screen from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, intent).setup();
        screens.add(screen);
        idle();
        // The ring name is read before the call is answered.
        String name = ((TextView) screen.get().findViewById(R.id.tk_ring_name)).getText().toString();
        // Answers the cached session's call by id, then idles so that the answer reaches the call
        // manager.
        Calls.answer(CallManager.getInstance().getCacheSession().getId());
        idle();
        return name;
    }

    private static List<String> members() {
        List<String> list = new ArrayList<>();
        for (MeetMember m : YmsConferenceManager.getInstance().getMeetingMemberList()) {
            // Each member as name and join state, in the conference manager's order.
            list.add(m.name + " " + m.staJoin);
        }
        return list;
    }

    private static Contact contact(String number) {
        Contact c = new Contact();
        // A contact holding just the one number given.
        c.addNumberItem(new Contact.NumberItem(number, 0));
        return c;
    }

    @Test
    public void meetingsAreCreatedJoinedAndInvitedToFromTheCallScreen() {
        CallManager calls = CallManager.getInstance();
        api.registerYms("1001", "pw", "yms.example", "");
        long now = System.currentTimeMillis() / 1000;
        // m1 starts now, so it is listed and can be joined at once.
        Meetings.put("m1", "s1", now, now + 3600, desc("周会", "600100"));
        idle();

        Activity home = activity();
        api.joinMeeting(home, api.getMeetingList().get(0));
        // The call screen shows the meeting's title, and the call carries the meeting's number.
        assertEquals("周会", answeredScreen(home));
        assertTrue(calls.isMeeting());
        assertEquals("600100", calls.getCacheSession().getMeetingInfo().mNumber);
        calls.hangUp();
        idle();

        // Joining by number and pin as 小赵 makes the caller an attendee and the only member,
        // connected.
        api.joinMeetingById(home, "600100", "1234", "小赵", "yms.example", true, true, "");
        answeredScreen(home);
        assertTrue(calls.isAttendee());
        assertEquals(Arrays.asList("小赵 CJS_CONNECTED"), members());
        calls.hangUp();
        idle();

        // Meeting now with 1002 and 1003 makes the caller the creator, and 1004 is invited
        // afterwards.
        api.meetNow(home, new ArrayList<>(Arrays.asList(contact("1002"), contact("1003"))));
        answeredScreen(home);
        int callId = calls.getCacheSession().getId();
        assertTrue(calls.isMeetCreator());
        api.meetInvite(new String[]{"1004"});
        Conference.join(callId, "1002", "李四");
        Conference.join(callId, "1004", "赵六");
        idle();
        // Three were invited (1002, 1003, 1004) and two joined, so the invite info reads 2/3.
        assertEquals("2/3", calls.getInviteRequstInfo());
        // The caller 1001 comes first and the others follow in the order they were invited. 1003
        // never joined, so it is still preparing and shows as its number.
        assertEquals(Arrays.asList("1001 CJS_CONNECTED", "李四 CJS_CONNECTED", "1003 CJS_PREPARE", "赵六 CJS_CONNECTED"),
                members());
    }

    @Test
    public void theDirectoryIsBrowsedAndSearchedWithVmrLeftOutWhenAsked() throws Exception {
        // Seeds the directory from a test resource, then adds two cloud contacts. 云会议室 gets the
        // flag that a true argument to the cloud search below leaves out.
        Directory.seed(getClass().getResource("/directory.json").getPath());
        Directory.addCloudContact("王五", "4004", false);
        Directory.addCloudContact("云会议室", "9001", true);

        // With true the vmr node is left out of the root's children. With false it appears between
        // rd and t1.
        OrgNode root = api.getOrgRoot(true);
        assertEquals("总部", root.getName());
        assertEquals("rd 1;t1 5;", names(root.getChildren()));
        assertEquals("rd 1;vmr 1;t1 5;", names(api.getOrgRoot(false).getChildren()));
        assertEquals("s1 2;s2 2;d1 4;", names(api.getOrgChildNode(true, "rd")));
        // An unknown uid such as nobody is skipped, and the others come back in the order asked.
        List<OrgNode> byUid = api.getOrgNodeByUid(new ArrayList<>(Arrays.asList("d1", "nobody", "rd", "v1", "t1", "s1")));
        assertEquals("d1 4;rd 1;v1 3;t1 5;s1 2;", names(byUid));
        // Index 1 is rd, whose parent is root, and index 4 is t1, named 张三.
        assertEquals("root", byUid.get(1).getParentId());
        assertEquals("张三", byUid.get(4).getName());
        // org search: each matching org, then its children
        assertEquals("rd 1;s1 2;s2 2;d1 4;", names(api.searchOrgContact("研发", false)));
        assertEquals("rd 1;s1 2;s2 2;d1 4;vmr 1;v1 3;", names(api.searchOrgContact("", false)));
        // With true the search keeps the org vmr but drops its child v1 of type 3.
        assertEquals("rd 1;s1 2;s2 2;d1 4;vmr 1;", names(api.searchOrgContact("", true)));

        assertEquals("王五;云会议室;", names(api.searchCloudContact("", false)));
        assertEquals("王五;", names(api.searchCloudContact("", true)));
        // The key yhy finds 云会议室 and not 王五.
        assertEquals("云会议室;", names(api.searchCloudContact("yhy", false)));
    }

    @Test
    public void callLogsAreSearchedByKeyAndTheirChangesHeard() {
        api.addCalllogListener(new CalllogListener() {
            @Override
            public void onCalllogChanged() {
                heard.add("changed");
            }
        });
        // Two logs share number 1001 and name alice. Their times 100, 200 and 300 come from the
        // loop index.
        String[][] logs = {{"1001", "alice"}, {"2002", "bob"}, {"1001", "alice"}};
        for (int i = 0; i < logs.length; i++) {
            dataCallLog log = new dataCallLog();
            log.m_iType = Calllog.TYPE_OUTGOING;
            log.m_strNumber = logs[i][0];
            log.m_strName = logs[i][1];
            log.m_tickBorn = 100 * (i + 1);
            CallLogs.add(log);
        }
        idle();
        // Each added log is heard once, after the looper runs.
        assertEquals(Arrays.asList("changed", "changed", "changed"), heard);

        // Logs are grouped by number: the key ali matches one group, 1001, holding both alice
        // logs.
        List<CallLogGroup> alice = api.searchCallLog("ali");
        assertEquals(1, alice.size());
        assertEquals("1001", alice.get(0).getNumber());
        assertEquals(2, alice.get(0).getCallLogList().size());
        // A key can match the number as well: 200 finds 2002.
        assertEquals("2002", api.searchCallLog("200").get(0).getNumber());
        // An empty key returns every group, two here, and an unknown key returns none.
        assertEquals(2, api.searchCallLog("").size());
        assertTrue(api.searchCallLog("999").isEmpty());
    }

    @Test
    public void logFilesAreZippedOrEmptyWhenTheyCannotBe() throws Exception {
        // no SDK folder yet: the zip cannot be written
        assertEquals("", api.compressLogFile());

        File logs = new File(Constant.LANVILIO_LOGCAT_LOG_PATH);
        File crashes = new File(Constant.LANVILIO_NATIVE_LOG_PATH);
        // Both log folders are created fresh. mkdirs returns false when a folder already exists,
        // and that fails the test.
        assertTrue(logs.mkdirs() && crashes.mkdirs());
        try (FileWriter w = new FileWriter(new File(logs, "app.log"))) {
            w.write("log");
        }
        try (FileWriter w = new FileWriter(new File(crashes, "crash.txt"))) {
            w.write("crash");
        }
        // On success the zip's path is returned.
        assertEquals(Constant.LANVILIO_LOGCAT_ZIP_PATH, api.compressLogFile());
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(Constant.LANVILIO_LOGCAT_ZIP_PATH)) {
            // Entry names are collected and sorted, so zip order does not matter. Each file sits
            // at the top level under its own name.
            zip.stream().forEach(e -> entries.add(e.getName()));
        }
        Collections.sort(entries);
        assertEquals(Arrays.asList("app.log", "crash.txt"), entries);
    }
}
