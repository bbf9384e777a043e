package com.lanvilio.common.data;

/**
 * Bandwidths in kb/s. videoQualityMode 0, 1 and 2 force all four to 768, 1280 and 2000.
 */
public class CallSetting {
    public int downlinkBandwidth;
    public int uplinkBandwidth;
    public int downlinkBandwidth3G;
    public int uplinkBandwidth3G;
    public int callType;
    public String siteName;
    public int videoQualityMode;
}
