package com.lanvilio.common.data;

/**
 * A SIP account as SettingsManager reads and writes it. state: -1 unknown, 0 disabled,
 * 1 registering, 2 registered, 3 failed, 4 unregistering, 5 unregistered, 6 registering at
 * startup. transPort 1 is TCP.
 */
public class SipProfile {
    public boolean isEnabled;
    public boolean isEnableOutbound;
    public int outboundPort;
    public String outboundServer;
    public String password;
    public int port;
    public String registerName;
    public String server;
    public int state;
    public int transPort;
    public String userName;
    public int natTraversalType;
    public boolean isStunEnabled;
    public String stunServer;
    public int stunPort;
    public int srtpType;
    public int dtmfType;
    public int dtmfInfoType;
    public boolean isBFCPEnabled;
    public int dtmfPayLoad;
    public boolean isRPortEnabled;
}
