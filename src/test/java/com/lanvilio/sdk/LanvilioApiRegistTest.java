package com.lanvilio.sdk;

import static org.junit.Assert.assertEquals;

import com.lanvilio.common.SdkStart;
import com.lanvilio.common.data.H323Profile;
import com.lanvilio.common.data.SipProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LanvilioApiRegistTest {

    /** SIP and H.323 both report on account 0; the protocol tells them apart. */
    @Test
    public void sipAndH323StatesReachTheirOwnCallbacks() {
        LanvilioApi api = LanvilioApi.instance();
        SdkStart.start();
        final List<String> heard = new ArrayList<>();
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

        H323Profile h323 = api.getH323Profile();
        h323.isEnabled = true;
        h323.h323Name = "room";
        h323.gatekeeperServer1 = "gk.example";
        api.registerH323(h323);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("h323 1", "h323 2"), heard);

        heard.clear();
        SipProfile sip = api.getSipProfile();
        sip.isEnabled = true;
        sip.server = "sip.example";
        sip.userName = "1001";
        sip.registerName = "1001";
        api.registerSip(sip);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("sip 1", "sip 2"), heard);
    }
}
