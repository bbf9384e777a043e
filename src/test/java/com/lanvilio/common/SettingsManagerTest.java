/*
 * Checks SettingsManager's SIP profile and codec settings for account 0. SIP changes are applied
 * through the main looper and reported to lsnr as "account:state:protocol". Codec lists are read,
 * edited in place, written back and read again to see which fields were kept. setUp starts the
 * engine and registers the listener.
 */
package com.lanvilio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvilio.common.data.CodecSetting;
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
        public void onAccountStateChanged(int account, int state, int protocol) {
            heard.add(account + ":" + state + ":" + protocol);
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
        p.userName = user;
        p.registerName = user;
        return p;
    }

    @Test
    public void sipProfileWithoutServerFailsAndADisabledOneUnregisters() {
        sm.setSipProfile(0, sip("", "1001"));
        ShadowLooper.idleMainLooper();
        // An enabled profile with no server is reported once, as state 3 over protocol 2. The
        // profile then keeps state 3 and isSipEnable is false.
        assertEquals(Arrays.asList("0:3:2"), heard);
        assertEquals(3, sm.getSipProfile(0).state);
        assertFalse(sm.isSipEnable());

        SipProfile p = sip("sip.example", "1001");
        p.isEnabled = false;
        sm.setSipProfile(0, p);
        ShadowLooper.idleMainLooper();
        // Disabling the profile, even with a server set, adds state 5 over the same protocol.
        assertEquals(Arrays.asList("0:3:2", "0:5:2"), heard);
    }

    @Test
    public void codecSettingsGoBackToTheirSlotsByName() {
        List<CodecSetting> audio = sm.getAudioCodecSettings(0);
        // The nine audio codecs sit in fixed slots: G.722.1C(48kb/s) first, ARES last and PCMA at
        // index 6.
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
        // Slot 5 was not in the list passed, and reads back disabled.
        assertFalse(sm.getAudioCodecSettings(0).get(5).enable);

        List<CodecSetting> video = sm.getVideoCodecSettings(0);
        assertEquals(Arrays.asList("H264BP", "H264HP", "H263"),
                Arrays.asList(video.get(0).name, video.get(1).name, video.get(2).name));
        video.get(1).enable = true;
        video.get(1).priority = 2;
        // The whole video list goes back with only H264HP enabled, at priority 2, and H264BP stays
        // disabled.
        sm.setVideoCodecSettings(0, video);
        assertTrue(sm.getVideoCodecSettings(0).get(1).enable);
        assertEquals(2, sm.getVideoCodecSettings(0).get(1).priority);
        assertFalse(sm.getVideoCodecSettings(0).get(0).enable);
    }
}
