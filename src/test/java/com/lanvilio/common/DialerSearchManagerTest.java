/*
 * Checks keypad search across call logs, local contacts and cloud contacts. setUp adds a local
 * contact with two numbers and an outgoing call to 1002, and search() runs DialerSearchManager's
 * task and renders its results as "type name number;". Cloud entries appear only once logged in,
 * after the call logs and local contacts.
 */
package com.lanvilio.common;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.SearchResult;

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
public class DialerSearchManagerTest {
    private List<SearchResult> results;

    @Before
    public void setUp() {
        SdkStart.start();
        Directory.addContact("张三", "1001", "6001");
        dataCallLog log = new dataCallLog();
        log.m_iType = Calllog.TYPE_OUTGOING;
        log.m_strNumber = "1002";
        log.m_strName = "bob";
        CallLogs.add(log);
        ShadowLooper.idleMainLooper();
    }

    /** CloudManager lives on between tests: leave it logged out, as the next test's engine is. */
    @After
    public void tearDown() {
        CloudManager.getInstance().loginOut();
        ShadowLooper.idleMainLooper();
    }

    private static void login() {
        CloudManager.getInstance().loginByAccount("alice", "pw", false, "cloud.example");
        ShadowLooper.idleMainLooper();
    }

    /**
     * Blocks on the task, then idles the main looper so the onSuccess callback has stored results
     * before they are read.
     */
    private String search(String key) throws Exception {
        AsyncTask task = DialerSearchManager.getInstance().search(key, new DialerSearchManager.CallBack<List<SearchResult>>() {
            @Override
            public void onSuccess(List<SearchResult> list) {
                results = list;
            }
        });
        task.get();
        ShadowLooper.idleMainLooper();
        StringBuilder sb = new StringBuilder();
        for (SearchResult result : results) {
            sb.append(result.type).append(' ').append(result.name).append(' ').append(result.number).append(';');
        }
        return sb.toString();
    }

    @Test
    public void keypadSearchFindsCallLogsContactsAndCloudContacts() throws Exception {
        Directory.addCloudContact("王五", "1003", false);
        Directory.addCloudContact("云会议室", "1009", true);
        // Before login, the cloud contacts 1003 and 1009 are not found even though they match the
        // key.
        assertEquals("1 bob 1002;4 张三 1001;", search("100"));

        login();
        // After login the cloud contacts follow the call log and the local match. Each result
        // converts back to a contact, and the room keeps TYPE_VMR.
        assertEquals("1 bob 1002;4 张三 1001;512 王五 1003;520 云会议室 1009;", search("100"));
        assertEquals("张三", results.get(1).toContact().getName());
        assertEquals("王五", results.get(2).toContact().getName());
        assertEquals(Contact.TYPE_VMR, results.get(3).toContact().getType());
        // An empty key lists the call log and both numbers of 张三, but no cloud contact.
        assertEquals("1 bob 1002;4 张三 1001;4 张三 6001;", search(""));
    }

    @Test
    public void keypadSearchFindsTheOrgTree() throws Exception {
        // The directory is seeded from the directory.json test resource, and the keys 200 and 900
        // find its members and its room.
        Directory.seed(getClass().getResource("/directory.json").getPath());
        login();
        assertEquals("512 张三 2001;512 李四 2002;", search("200"));
        assertEquals("520 云会议室 9001;", search("900"));
    }
}
