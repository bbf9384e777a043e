package com.lanvilio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvilio.common.data.CallSetting;
import com.lanvilio.common.data.CodecSetting;
import com.lanvilio.common.data.H323Profile;
import com.lanvilio.common.data.SipProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {
    private final SettingsManager sm = SettingsManager.getInstance();
    private final List<String> heard = new ArrayList<>();
    private final SettingsManager.AccountStateListener lsnr = new SettingsManager.AccountStateListener() {
        @Override
        public void onAccountStateChanged(int account, int state, int err) {
            heard.add(account + ":" + state + ":" + err);
        }

        @Override
        public void onAccountNatInfoChaned(int account, int info) {
        }
    };

    @Before
    public void setUp() {
        SdkStart.start();
        sm.registerAccountListener(lsnr);
    }

    private SipProfile sip(String server, String user) {
        SipProfile p = sm.getSipProfile(0);
        p.isEnabled = true;
        p.server = server;
        p.port = 5237;
        p.userName = user;
        p.registerName = user;
        p.password = "secret";
        p.transPort = 1;
        return p;
    }

    @Test
    public void sipProfileIsStoredAndRegisters() {
        assertTrue(sm.setSipProfile(0, sip("sip.example", "1001")));
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("0:1:2", "0:2:2"), heard);
        SipProfile back = sm.getSipProfile(0);
        assertEquals("sip.example", back.server);
        assertEquals("1001", back.userName);
        assertEquals("1001", back.registerName);
        assertEquals("secret", back.password);
        assertEquals(5237, back.port);
        assertEquals(1, back.transPort);
        assertEquals(2, back.state);
        assertTrue(sm.isSipEnable());
    }

    @Test
    public void sipProfileWithoutServerFailsAndADisabledOneUnregisters() {
        sm.setSipProfile(0, sip("", "1001"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("0:3:2"), heard);
        assertEquals(3, sm.getSipProfile(0).state);
        assertFalse(sm.isSipEnable());

        SipProfile p = sip("sip.example", "1001");
        p.isEnabled = false;
        sm.setSipProfile(0, p);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("0:3:2", "0:5:2"), heard);
    }

    @Test
    public void h323ProfileIsStoredAndRegisters() {
        H323Profile p = sm.getH323Profile();
        p.isEnabled = true;
        p.h323Name = "room";
        p.extension = "2001";
        p.gatekeeperServer1 = "gk.example";
        p.gatekeeperServer1Port = 1719;
        p.gatekeeperUsername = "gkuser";
        p.gatekeeperPassword = "gkpass";
        p.gatekeeperVerify = true;
        p.isH460Active = true;
        p.dtmfType = 2;
        assertTrue(sm.setH323Profile(p));
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("0:1:1", "0:2:1"), heard);
        H323Profile back = sm.getH323Profile();
        assertEquals("room", back.h323Name);
        assertEquals("2001", back.extension);
        assertEquals("gk.example", back.gatekeeperServer1);
        assertEquals(1719, back.gatekeeperServer1Port);
        assertEquals("gkuser", back.gatekeeperUsername);
        assertEquals("gkpass", back.gatekeeperPassword);
        assertTrue(back.gatekeeperVerify);
        assertTrue(back.isH460Active);
        assertFalse(back.isH235EncryptEnabled);
        assertEquals(2, back.dtmfType);
        assertTrue(sm.isH323Enable());
    }

    @Test
    public void callSettingsRoundTripAndVideoQualityForcesTheBandwidths() {
        CallSetting cs = sm.getCallSetting();
        cs.videoQualityMode = 1;
        cs.downlinkBandwidth = 100;
        cs.uplinkBandwidth3G = 200;
        cs.callType = 2;
        cs.siteName = "大厅";
        assertTrue(sm.setCallSetting(cs));

        CallSetting back = sm.getCallSetting();
        assertEquals(1, back.videoQualityMode);
        assertEquals(1280, back.downlinkBandwidth);
        assertEquals(1280, back.uplinkBandwidth);
        assertEquals(1280, back.downlinkBandwidth3G);
        assertEquals(1280, back.uplinkBandwidth3G);
        assertEquals(2, back.callType);
        assertEquals("大厅", back.siteName);

        // another mode keeps the caller's bandwidths
        back.videoQualityMode = 3;
        back.downlinkBandwidth = 512;
        sm.setCallSetting(back);
        assertEquals(512, sm.getCallSetting().downlinkBandwidth);
        assertEquals(3, sm.getCallSetting().videoQualityMode);

        assertFalse(sm.isNoiceBlockEnable());
        assertTrue(sm.setNoiceBlockEnable(true));
        assertTrue(sm.isNoiceBlockEnable());
        assertTrue(sm.setNoiceBlockEnable(false));
        assertFalse(sm.isNoiceBlockEnable());
    }

    @Test
    public void codecSettingsGoBackToTheirSlotsByName() {
        List<CodecSetting> audio = sm.getAudioCodecSettings(0);
        assertEquals(9, audio.size());
        assertEquals("G.722.1C(48kb/s)", audio.get(0).name);
        assertEquals("ARES", audio.get(8).name);
        CodecSetting pcma = audio.get(6);
        assertEquals("PCMA", pcma.name);
        pcma.enable = true;
        pcma.priority = 3;
        pcma.para = "p";
        // order does not matter
        assertTrue(sm.setAudioCodecSettings(0, Arrays.asList(audio.get(8), pcma)));
        CodecSetting readPcma = sm.getAudioCodecSettings(0).get(6);
        assertTrue(readPcma.enable);
        assertEquals(3, readPcma.priority);
        assertEquals("p", readPcma.para);
        assertFalse(sm.getAudioCodecSettings(0).get(5).enable);

        List<CodecSetting> video = sm.getVideoCodecSettings(0);
        assertEquals(Arrays.asList("H264BP", "H264HP", "H263"),
                Arrays.asList(video.get(0).name, video.get(1).name, video.get(2).name));
        video.get(1).enable = true;
        video.get(1).priority = 2;
        sm.setVideoCodecSettings(0, video);
        assertTrue(sm.getVideoCodecSettings(0).get(1).enable);
        assertEquals(2, sm.getVideoCodecSettings(0).get(1).priority);
        assertFalse(sm.getVideoCodecSettings(0).get(0).enable);
    }
}
