/*
 * Drives CalllogManager with call records fed in through CallLogs, then checks how it groups them
 * by number, names them from the directory, searches and deletes them, and counts unread missed
 * calls. Records are added with call(), and the main looper is idled so that work the manager
 * posts to the main thread runs before anything is asserted. The manager is a shared singleton, so
 * setUp registers a counting listener and tearDown removes it.
 */
package com.lanvilio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvilio.common.data.CallLogGroup;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.data.Contact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import nortaDex.dataCallLog;
import standin.CallLogs;
import standin.Directory;

@RunWith(RobolectricTestRunner.class)
public class CalllogManagerTest {
    private final CalllogManager calllogs = CalllogManager.getInstance();
    /**
     * Counts onCalllogChanged calls. Tests zero it after their setup so that later asserts see
     * only the notifications of the step under test.
     */
    private int changes;
    private final CalllogManager.CalllogListener listener = new CalllogManager.CalllogListener() {
        @Override
        public void onCalllogChanged() {
            changes++;
        }
    };

    @Before
    public void setUp() {
        SdkStart.start();
        calllogs.registerListener(listener);
    }

    @After
    public void tearDown() {
        calllogs.unregisterListener(listener);
    }

    /**
     * Records one call in the engine log. Every record is a video stream, which the first test
     * relies on when it checks isVideoTalk. born reads back as createTime multiplied by 1000, so
     * 300 gives 300000.
     */
    private static void call(int type, String number, String name, long born) {
        dataCallLog log = new dataCallLog();
        log.m_iType = type;
        log.m_strNumber = number;
        log.m_strName = name;
        log.m_tickBorn = born;
        log.m_iStreamType = Calllog.STREAM_TYPE_VIDEO;
        CallLogs.add(log);
    }

    /**
     * Renders groups as "number name: type type;" so that a whole listing, with its group order
     * and each group's entries, compares as one string.
     */
    private static String numbers(List<CallLogGroup> groups) {
        StringBuilder sb = new StringBuilder();
        for (CallLogGroup group : groups) {
            sb.append(group.getNumber()).append(' ').append(group.getName()).append(':');
            for (Calllog log : group.getCallLogList()) {
                sb.append(' ').append(log.type);
            }
            sb.append(';');
        }
        return sb.toString();
    }

    @Test
    public void callLogsAreMergedByNumberAndSearchedByKey() {
        Directory.addContact("张三", "1001");
        Directory.addCloudContact("王五", "4004", false);
        call(Calllog.TYPE_INCOMING, "4004", "", 50);
        call(Calllog.TYPE_OUTGOING, "1001", "", 100);
        call(Calllog.TYPE_MISSCALL, "2002", "bob", 200);
        call(Calllog.TYPE_INCOMING, "1001", "", 300);
        ShadowLooper.idleMainLooper();

        List<CallLogGroup> all = calllogs.searchCallLogAll();
        // Groups come out newest first by their latest call: 1001 at 300, 2002 at 200, 4004 at 50.
        // Inside 1001 the incoming call at 300 prints 2 and comes before the outgoing call at 100,
        // which prints 1, as the TYPE_OUTGOING search below shows. A group's name comes from the
        // directory when the record has none, and from the record itself (bob) otherwise.
        assertEquals("1001 张三: 2 1;2002 bob: 4;4004 王五: 2;", numbers(all));
        assertEquals("1001", CalllogManager.getRecentNumber());
        Calllog last = all.get(0).getLastCalllog();
        assertEquals(300000L, last.createTime);
        assertTrue(last.isVideoTalk());
        assertEquals("张三", last.mContact.getName());
        assertEquals(Contact.TYPE_LOCAL, last.mContact.getType());
        Calllog cloud = all.get(2).getLastCalllog();
        assertEquals("王五", cloud.mContact.getName());
        assertEquals(Contact.TYPE_CLOUD, cloud.mContact.getType());

        // zs matches 张三 by the initials of its name, and an empty key with TYPE_MISSCALL keeps
        // every missed group.
        assertEquals("1001 张三: 2 1;", numbers(calllogs.searchCallLog(Calllog.TYPE_ALL, "zs")));
        assertEquals("2002 bob: 4;", numbers(calllogs.searchCallLog(Calllog.TYPE_MISSCALL, "")));
        assertEquals("1001 张三: 1;", numbers(calllogs.searchCallLog(Calllog.TYPE_OUTGOING)));
    }

    @Test
    public void deletingReachesTheListener() {
        call(Calllog.TYPE_OUTGOING, "1001", "alice", 100);
        call(Calllog.TYPE_INCOMING, "1001", "alice", 200);
        call(Calllog.TYPE_OUTGOING, "3003", "carol", 300);
        ShadowLooper.idleMainLooper();
        changes = 0;

        CallLogGroup alice = calllogs.searchCallLog(Calllog.TYPE_ALL, "alice").get(0);
        // Deletes only alice's newest entry, the incoming call at 200. Her group's latest time
        // drops to 100, so carol's group at 300 now leads.
        assertTrue(calllogs.delete(alice.getLastCalllog()));
        ShadowLooper.idleMainLooper();
        assertEquals(1, changes);
        assertEquals("3003 carol: 1;1001 alice: 1;", numbers(calllogs.searchCallLogAll()));

        assertTrue(calllogs.deleteCalllogGroup(calllogs.searchCallLog(Calllog.TYPE_ALL, "3003").get(0)));
        ShadowLooper.idleMainLooper();
        assertEquals(2, changes);
        assertEquals("1001 alice: 1;", numbers(calllogs.searchCallLogAll()));
        // getRecentNumber follows the newest group that remains, which is 1001 once 3003 is gone.
        assertEquals("1001", CalllogManager.getRecentNumber());
        // A null group is refused with false.
        assertFalse(calllogs.deleteCalllogGroup(null));
    }

    @Test
    public void missedCallsAreUnreadUntilMarkedRead() {
        call(Calllog.TYPE_MISSCALL, "2002", "bob", 100);
        call(Calllog.TYPE_MISSCALL, "2002", "bob", 200);
        ShadowLooper.idleMainLooper();
        assertTrue(calllogs.hasUnread());
        assertEquals(2, calllogs.getUnreadCount());
        changes = 0;

        calllogs.markAsRead();
        assertFalse(calllogs.hasUnread());
        assertEquals(1, changes);
        // A second markAsRead with nothing unread sends no notification, so changes stays 1.
        calllogs.markAsRead();
        assertEquals(1, changes);

        // The unread count starts again after marking read: only the new call at 300 counts.
        call(Calllog.TYPE_MISSCALL, "2002", "bob", 300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, calllogs.getUnreadCount());
    }
}
