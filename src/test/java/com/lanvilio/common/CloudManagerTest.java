package com.lanvilio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanvilio.common.data.CloudProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudManagerTest {
    private final CloudManager cloud = CloudManager.getInstance();
    private final List<String> heard = new ArrayList<>();
    private final List<Integer> flags = new ArrayList<>();

    @Before
    public void setUp() {
        SdkStart.start();
        SettingsManager.getInstance().registerAccountListener(new SettingsManager.AccountStateListener() {
            @Override
            public void onAccountStateChanged(int account, int state, int err) {
                heard.add(account + ":" + state + ":" + err);
            }

            @Override
            public void onAccountNatInfoChaned(int account, int info) {
            }
        });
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

    private void assertLoggedInAs(String number) {
        assertEquals(Arrays.asList("1:1:2", "1:2:2"), heard);
        CloudProfile profile = SettingsManager.getInstance().getCloudProfile();
        assertEquals(2, profile.state);
        assertEquals(number, profile.userNumber);
        assertTrue(profile.isEnabled);
        assertTrue(SettingsManager.getInstance().isCloudLogin());
        assertEquals(0, cloud.getCloudErrorCode());
        assertEquals(Arrays.asList(CloudManager.CloudAccountRegisterListener.FLAG_LOGIN_IN), flags);
    }

    @Test
    public void loginByAccountReportsOnAccountOneAndLogoutReportsIt() {
        assertTrue(cloud.loginByAccount("alice", "pw", true, "cloud.example"));
        ShadowLooper.idleMainLooper();
        assertLoggedInAs("alice");
        assertFalse(cloud.isUsingYmsAccount());

        assertTrue(cloud.loginOut());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("1:1:2", "1:2:2", "1:5:2"), heard);
        assertEquals(5, SettingsManager.getInstance().getCloudProfile().state);
        assertFalse(SettingsManager.getInstance().isCloudLogin());
        assertEquals(Arrays.asList(CloudManager.CloudAccountRegisterListener.FLAG_LOGIN_IN,
                CloudManager.CloudAccountRegisterListener.FLAG_LOGIN_OUT), flags);
    }

    @Test
    public void loginByPinCode() {
        assertTrue(cloud.loginByPinCode("852963", "cloud.example"));
        ShadowLooper.idleMainLooper();
        assertLoggedInAs("852963");
    }

    @Test
    public void premiseLoginUsesTheYmsAccount() {
        assertTrue(cloud.premiseLoginByAccount("10086", "pw", false, "yms.example", "proxy.example"));
        ShadowLooper.idleMainLooper();
        assertLoggedInAs("10086");
        assertTrue(cloud.isUsingYmsAccount());
        assertTrue(SettingsManager.getInstance().isUsingYMSAccount());
    }

    @Test
    public void loginWithoutServerFailsWithAnErrorCode() {
        assertFalse(cloud.loginByAccount("alice", "pw", false, ""));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("1:3:2"), heard);
        assertNotEquals(0, cloud.getCloudErrorCode());
        assertFalse(SettingsManager.getInstance().isCloudLogin());
        assertTrue(flags.isEmpty());
    }
}
