/*
 * Fires conference result notifications through Rpc.fireNotify and checks what NotifyManager
 * passes on to a ConferenceListener once the main looper has been drained. lsnr writes each
 * callback to heard as a short text, so the order and values of the calls are compared as one
 * list. The second test also shows three cases that produce no call: an unlisted egress value, an
 * unknown message name, and any notification sent after unRegistConferenceLsnr.
 */
package com.lanvilio.common;

import static org.junit.Assert.assertEquals;

import com.lanvilio.common.listener.ConferenceListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Rpc;

/**
 * Conference notifications from the engine, through NotifyManager to its listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyManagerTest {
    private final List<String> heard = new ArrayList<>();
    private final ConferenceListener lsnr = new ConferenceListener() {
        @Override
        public void resultModifyRole(boolean result, int errorcode, String strconfid) {
            heard.add("role " + result + " " + errorcode + " " + strconfid);
        }

        @Override
        public void resultLockConference(boolean result, int errorcode) {
            heard.add("lock " + result + " " + errorcode);
        }

        @Override
        public void resultMuteAll(boolean result, int errorcode) {
            heard.add("muteAll");
        }

        @Override
        public void resultUnmuteAll(boolean result, int errorcode) {
            heard.add("unmuteAll");
        }

        @Override
        public void resultEgressAudio(boolean result, int errorcode, String strconfid) {
            heard.add("egress " + result + " " + errorcode + " " + strconfid);
        }
    };

    @Before
    public void setUp() {
        SdkStart.start();
        NotifyManager.instance().registConferenceLsnr(lsnr);
    }

    @Test
    public void conferenceNotificationReachesTheListenerWithItsValues() {
        // The first number becomes the boolean result (1 is true); the error code and conference
        // id are passed through unchanged.
        Rpc.fireNotify("MSG_TALK_CONFERENCE_MODIFY_ROLE_RESULT", 1, 7, "conf-42");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("role true 7 conf-42"), heard);
    }

    @Test
    public void eachNotificationIsReadByItsOwnRule() {
        Rpc.fireNotify("MSG_TALK_CONFERENCE_LOCK_CONFERENCE_RESULT", 0, 5, "");
        // MUTE_ALL with result 1 goes to resultMuteAll, and with result 0 to resultUnmuteAll, as
        // the expected muteAll and unmuteAll entries show.
        Rpc.fireNotify("MSG_TALK_CONFERENCE_MUTE_ALL_RESULT", 1, 0, "");
        Rpc.fireNotify("MSG_TALK_CONFERENCE_MUTE_ALL_RESULT", 0, 0, "");
        // only results 0 and 1 are told
        Rpc.fireNotify("MSG_TALK_CONFERENCE_EGRESS_RESULT", 0, 2, "conf-42");
        // For egress, the third value is the one filtered: 2 is dropped, and 1 comes through as
        // the error code.
        Rpc.fireNotify("MSG_TALK_CONFERENCE_EGRESS_RESULT", 0, 1, "conf-42");
        // no data class of that name: dropped
        Rpc.fireNotify("MSG_TALK_CONFERENCE_NO_SUCH_RESULT", 1, 0, "");
        ShadowLooper.idleMainLooper();
        // Lock with result 0 arrives as false with code 5, and the unknown name adds nothing, so
        // four entries remain.
        assertEquals(Arrays.asList("lock false 5", "muteAll", "unmuteAll", "egress false 1 conf-42"), heard);

        NotifyManager.instance().unRegistConferenceLsnr(lsnr);
        Rpc.fireNotify("MSG_TALK_CONFERENCE_LOCK_CONFERENCE_RESULT", 1, 0, "");
        ShadowLooper.idleMainLooper();
        // Still four entries: the lock result fired after unregistering reaches no listener.
        assertEquals(4, heard.size());
    }
}
