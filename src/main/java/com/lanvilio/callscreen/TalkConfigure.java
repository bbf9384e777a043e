package com.lanvilio.callscreen;

/**
 * The host's switches for the call screen, handed over through LanvilioApi.initTalkConfig. A
 * HIDE flag lets that item hide together with the video menu; with the flag off it stays shown.
 */
public class TalkConfigure {
    public boolean IS_ALLOW_AUDIO_AUTO_SCREEN_ORIENTATION;

    public boolean IS_ALLOW_VIDEO_PORTRAIT_HIDE_CAMERA;
    public boolean IS_ALLOW_VIDEO_PORTRAIT_HIDE_NAME;
    public boolean IS_ALLOW_VIDEO_PORTRAIT_HIDE_TIMER;
    public boolean IS_ALLOW_VIDEO_PORTRAIT_HIDE_TOGGLE_SCREEN;
    public boolean IS_ALLOW_VIDEO_PORTRAIT_HIDE_SYSTEM;

    public boolean IS_ALLOW_VIDEO_LANDSCAP_HIDE_CAMERA;
    public boolean IS_ALLOW_VIDEO_LANDSCAP_HIDE_NAME;
    public boolean IS_ALLOW_VIDEO_LANDSCAP_HIDE_TIMER;
    public boolean IS_ALLOW_VIDEO_LANDSCAP_HIDE_TOGGLE_SCREEN;
    public boolean IS_ALLOW_VIDEO_LANDSCAP_HIDE_LOCK_SCREEN;
    public boolean IS_ALLOW_VIDEO_LANDSCAP_HIDE_SYSTEM;
    public boolean IS_ALLOW_VIDEO_LANDSCAP_HIDE_NAVIGATION_BAR;

    public boolean IS_ENABLE_AUDIO_PROXIMITY_SPEAKER_OFF;
    public boolean IS_ENABLE_AUTO_BRIGHTNESS_MODE;
    public boolean IS_ENABLE_SHARE_CONFERENCE;
    public boolean IS_ENABLE_SINGLE_MODE;
}
