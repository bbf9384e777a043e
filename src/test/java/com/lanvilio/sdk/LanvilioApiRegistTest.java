/*
 * Registers SIP, cloud, YMS and H.323 accounts through the api and checks both the profiles read
 * back and the states the registration listener hears. Callbacks are posted to the main looper, so
 * assertHeard idles it before comparing and then clears the list, and each check sees only the
 * states heard since the previous one. SdkStart.start() brings the SDK up before each test.
 */
package com.lanvilio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanvilio.common.SdkStart;
import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.common.data.H323Profile;
import com.lanvilio.common.data.SipProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Engine;

/** Accounts registered through LanvilioApi behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class LanvilioApiRegistTest {
    private LanvilioApi api;
    /**
     * States heard by the listener, each as protocol name and number, in the order they were
     * posted.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        api = LanvilioApi.instance();
        SdkStart.start();
        // Each callback records its own protocol, so a state reported on the wrong callback shows
        // up in the list.
        api.addRegistListener(new RegistListener() {
            @Override
            public void onSipRegist(int state) {
                heard.add("sip " + state);
            }

            @Override
            public void onH323Regist(int state) {
                heard.add("h323 " + state);
            }

            @Override
            public void onCloudRegist(int state) {
                heard.add("cloud " + state);
            }
        });
    }

    /** The cloud account lives on between tests: leave it logged out, as the next test's engine is. */
    @After
    public void tearDown() {
        api.unregistCloud();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles the main looper first so that posted callbacks run, then compares the exact sequence
     * and clears it.
     */
    private void assertHeard(String... states) {
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(states), heard);
        heard.clear();
    }

    private void assertLoggedInAs(String number) {
        // Each successful login here is heard as cloud 1 then cloud 2 and leaves error code 0.
        assertHeard("cloud 1", "cloud 2");
        CloudProfile profile = api.getCloudProfile();
        assertEquals(number, profile.userNumber);
        assertTrue(profile.isLoged());
        assertEquals(0, api.getCloudLoginErrorCode());
    }

    @Test
    public void eachAccountRegistersAndItsStateIsHeard() {
        SipProfile sip = api.getSipProfile();
        sip.isEnabled = true;
        sip.server = "sip.example";
        sip.port = 5237;
        sip.userName = "1001";
        sip.registerName = "1001";
        sip.password = "secret";
        sip.transPort = 1;
        api.registerSip(sip);
        // Registration is heard as sip 1 then sip 2, and the profile read back keeps every field
        // set above, with state 2.
        assertHeard("sip 1", "sip 2");
        SipProfile back = api.getSipProfile();
        assertEquals(Arrays.asList("sip.example", 5237, "1001", "1001", "secret", 1, 2), Arrays.<Object>asList(
                back.server, back.port, back.userName, back.registerName, back.password, back.transPort, back.state));

        api.registerCloudByAccount("alice", "pw", "cloud.example");
        assertLoggedInAs("alice");
        // sipReload wakes the engine only while the line is neither registered nor idle
        api.sipReload();
        assertEquals(0, Engine.wakeUps());
        api.unregistCloud();
        // Logging out is heard once, as cloud 5, and the profile keeps state 5.
        assertHeard("cloud 5");
        assertEquals(5, api.getCloudProfile().state);

        // A pin code, a YMS account and a YMS account with authentication each log in as the
        // number given.
        api.registerCloudByPincode("852963", "cloud.example");
        assertLoggedInAs("852963");
        api.registerYms("10086", "pw", "yms.example", "proxy.example");
        assertLoggedInAs("10086");
        api.registerYmsWithAuth("800123", "pw", "yms.example", "", "6810");
        assertLoggedInAs("800123");

        api.registerCloudByAccount("alice", "pw", "");
        // An empty server address makes this login fail: only cloud 3 is heard, and a nonzero
        // error code is left.
        assertHeard("cloud 3");
        assertNotEquals(0, api.getCloudLoginErrorCode());
        // After the failed login, sipReload raises the wake count from 0 to 1.
        api.sipReload();
        assertEquals(1, Engine.wakeUps());
    }

    /** SIP and H.323 both report on account 0; the protocol tells them apart. */
    @Test
    public void h323StatesReachOnH323Regist() {
        H323Profile h323 = api.getH323Profile();
        h323.isEnabled = true;
        h323.h323Name = "room";
        h323.extension = "2001";
        h323.gatekeeperServer1 = "gk.example";
        h323.gatekeeperServer1Port = 1719;
        h323.gatekeeperUsername = "gkuser";
        h323.gatekeeperPassword = "gkpass";
        h323.gatekeeperVerify = true;
        h323.isH460Active = true;
        h323.dtmfType = 2;
        api.registerH323(h323);
        // States are heard only on onH323Regist. Every field set above reads back, and
        // isH235EncryptEnabled, never set, reads false.
        assertHeard("h323 1", "h323 2");
        H323Profile back = api.getH323Profile();
        assertEquals(Arrays.asList("room", "2001", "gk.example", 1719, "gkuser", "gkpass", true, true, false, 2),
                Arrays.<Object>asList(back.h323Name, back.extension, back.gatekeeperServer1, back.gatekeeperServer1Port,
                        back.gatekeeperUsername, back.gatekeeperPassword, back.gatekeeperVerify, back.isH460Active,
                        back.isH235EncryptEnabled, back.dtmfType));
    }
}
