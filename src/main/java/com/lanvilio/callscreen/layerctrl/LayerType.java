package com.lanvilio.callscreen.layerctrl;

import com.lanvilio.common.YmsConferenceManager;

/**
 * A conference layout offered by the layout control; tag is the engine's layout name.
 */
public class LayerType {
    public static final String TAG_1_AND_N = YmsConferenceManager.SIP_VIDEO_LAYER_SPEECHEXCITATION;
    public static final String TAG_AVERAGE = YmsConferenceManager.SIP_VIDEO_LAYER_EQUALITY;
    public static final String TAG_SINGLE_FULLSCREEN = YmsConferenceManager.SIP_VIDEO_LAYER_EXCLUSIVE;

    public String tag;
    public int iconDrawableRes;
    public boolean selected;
    public int textRes;
    public boolean arrowEnable;
}
