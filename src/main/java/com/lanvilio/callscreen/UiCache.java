package com.lanvilio.callscreen;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The talking screen's menu state kept over a minimize; needLoad makes the next talking screen
 * apply it once. Released when the call ends.
 */
public class UiCache {
    private static UiCache sInstance;

    public AtomicBoolean needLoad = new AtomicBoolean(false);
    public boolean isMuteLocalVideo;
    public boolean isMuteAudio;
    public boolean isSpeakerOn;
    public boolean enableUnstableNetNotify = true;

    public synchronized static UiCache instance() {
        if (sInstance == null) {
            sInstance = new UiCache();
        }
        return sInstance;
    }

    public synchronized static void release() {
        sInstance = null;
    }
}
