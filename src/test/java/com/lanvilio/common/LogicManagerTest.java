/*
 * Drives account requests through CloudManager and SettingsManager down to the engine and checks
 * the parsed answers. It also calls LogicTask directly to see how three cases come back: a failure
 * result, a request without a method, and a success handler that throws. setUp starts the engine
 * and registers a listener that adds "account:state" to heard on each account state change.
 * tearDown logs the shared CloudManager out and drains the main looper. Asynchronous effects are
 * read only after ShadowLooper.idleMainLooper has run the posted work.
 */
package com.lanvilio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvilio.common.data.SipProfile;
import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.request.Request;
import com.lanvilio.vcm.logic.response.GetSipLineStateResponse;
import com.lanvilio.vcm.logic.response.LoginInCloudAuthResponse;
import com.lanvilio.vcm.logic.util.LogicTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The account-side requests, through the managers, LogicManager and LogicTask to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class LogicManagerTest {
    /**
     * Shared instance that outlives each test, which is why tearDown logs it out.
     */
    private final CloudManager cloud = CloudManager.getInstance();
    private final SettingsManager settings = SettingsManager.getInstance();
    /**
     * Account state changes as "account:state"; ymsLoginWithoutAuthCodeIsRefused expects it to
     * stay empty.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // Starts the engine and drains the main looper, so each test begins with the engine
        // running.
        SdkStart.start();
        settings.registerAccountListener(new SettingsManager.AccountStateListener() {
            @Override
            public void onAccountStateChanged(int account, int state, int protocol) {
                heard.add(account + ":" + state);
            }

            @Override
            public void onAccountNatInfoChaned(int account, int info) {
            }
        });
    }

    /** CloudManager lives on between tests: leave it logged out, as the next test's engine is. */
    @After
    public void tearDown() {
        cloud.loginOut();
        // Runs the logout's posted work now, so it has finished before the next test's setUp.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void requestReachesTheEngineAndItsResponseIsParsed() {
        // Sets NAT traversal type 3 for account 1, the value getAccountNatInfo is expected to
        // return once logged in.
        Settings.Account.setNatTraversalType(1, 3);
        // no login yet: the engine knows no NAT for the account and answers a failure
        assertEquals(0, cloud.getAccountNatInfo());

        // The call must return true, but the login completes on the main looper, which is drained
        // before the NAT query.
        assertTrue(cloud.premiseLoginByAccount("800123", "pw", false, "yms.example", ""));
        ShadowLooper.idleMainLooper();
        assertEquals(3, cloud.getAccountNatInfo());
    }

    @Test
    public void failureResultIsNoSuccessAndEmptyAnswerIsNull() {
        // A method name the engine does not know still yields a parsed response object, whose
        // result ModelUtil.isSuccess reads as a failure.
        LoginInCloudAuthResponse failed = LogicTask.query(new Request("noSuchMethod"), LoginInCloudAuthResponse.class);
        assertNotNull(failed);
        assertFalse(ModelUtil.isSuccess(failed));

        // a request without a method gets no answer
        assertNull(LogicTask.query(new Model(), GetSipLineStateResponse.class));
        // isSuccess also accepts the null that query returns for a request without a method, and
        // reports false.
        assertFalse(ModelUtil.isSuccess(null));
    }

    @Test
    public void aTaskThatFailsIsToldSo() {
        final List<Integer> errors = new ArrayList<>();
        // The assert follows excute without draining the looper, so the call and its error report
        // must both complete inside excute.
        new LogicTask<GetSipLineStateResponse>() {
            @Override
            public void onSuccess(GetSipLineStateResponse response) {
                // A throwing success handler is turned into onError with LogicTask.ERROR_CALL; the
                // exception does not reach the test.
                throw new IllegalStateException("no line");
            }

            @Override
            public void onError(int error) {
                errors.add(error);
            }
        }.excute(new Request("getSipLineState"));
        assertEquals(Arrays.asList(LogicTask.ERROR_CALL), errors);
    }

    /**
     * Fills an enabled SIP profile for the given line with fixed credentials. The server decides
     * the outcome: a named server reads state 2 and an empty one reads state 3.
     */
    private SipProfile sip(int account, String server) {
        SipProfile p = settings.getSipProfile(account);
        p.isEnabled = true;
        p.server = server;
        p.userName = "1001";
        p.registerName = "1001";
        p.password = "secret";
        return p;
    }

    @Test
    public void sipStateIsTheRegisteredAccountsState() {
        settings.setSipProfile(0, sip(0, "sip.example"));
        settings.setSipProfile(2, sip(2, ""));
        // Drains the registrations posted by setSipProfile before their states are read.
        ShadowLooper.idleMainLooper();

        assertEquals(2, settings.getSipState(0));
        assertEquals(3, settings.getSipState(2));
        // no such line: the request fails
        assertEquals(-1, settings.getSipState(-1));
    }

    @Test
    public void ymsLoginWithoutAuthCodeIsRefused() {
        // An empty auth code is refused with false, and draining the looper afterwards shows that
        // no state change was posted.
        assertFalse(cloud.premiseLoginWithAuth("800123", "pw", "", false, "yms.example", ""));
        ShadowLooper.idleMainLooper();
        assertTrue(heard.isEmpty());
    }
}
