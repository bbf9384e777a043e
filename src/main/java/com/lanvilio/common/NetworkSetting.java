package com.lanvilio.common;

/**
 * Static NAT and port ranges. realAddress is the NAT address the engine found.
 */
public class NetworkSetting {
    public int mode;
    public String manualNatAddress;
    public String realAddress;
    public int udpStartPort;
    public int udpEndPort;
    public int tcpStartPort;
    public int tcpEndPort;
    public boolean isNetPacketEnabled;
}
