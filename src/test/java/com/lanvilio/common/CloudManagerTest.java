/*
 * Checks which account-state flags CloudManager's register listener receives: none for a failed
 * login, and FLAG_LOGIN_IN then FLAG_LOGIN_OUT, in that order, for a login followed by a logout.
 */
package com.lanvilio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The logins themselves are LanvilioApiRegistTest's; here what CloudManager makes of their states. */
@RunWith(RobolectricTestRunner.class)
public class CloudManagerTest {
    private final CloudManager cloud = CloudManager.getInstance();
    /**
     * Holds flags in the order they are delivered. Idling the main looper after each call lets
     * queued notifications arrive before the list is checked.
     */
    private final List<Integer> flags = new ArrayList<>();

    @Before
    public void setUp() {
        SdkStart.start();
        cloud.registerAccountListener(new CloudManager.CloudAccountRegisterListener() {
            @Override
            public void onCloudRegisterStateChanged(int flag) {
                flags.add(flag);
            }
        });
    }

    /** CloudManager lives on between tests: leave it logged out, as the next test's engine is. */
    @After
    public void tearDown() {
        cloud.loginOut();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginAndLogoutAreToldAndAFailedLoginIsNeither() {
        // With false and an empty server name the login is refused at once, and after idling no
        // flag has been delivered.
        assertFalse(cloud.loginByAccount("alice", "pw", false, ""));
        ShadowLooper.idleMainLooper();
        assertTrue(flags.isEmpty());

        assertTrue(cloud.loginByAccount("alice", "pw", true, "cloud.example"));
        ShadowLooper.idleMainLooper();
        assertTrue(cloud.loginOut());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(CloudManager.CloudAccountRegisterListener.FLAG_LOGIN_IN,
                CloudManager.CloudAccountRegisterListener.FLAG_LOGIN_OUT), flags);
    }
}
