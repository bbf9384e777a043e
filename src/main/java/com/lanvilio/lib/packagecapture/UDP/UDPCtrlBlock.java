/*
 * Public fields for one flow. The constructor sets only ipAndPort and the template packet, leaving
 * selectionKey and datagramChannel null and isCalled false until assigned.
 */
package com.lanvilio.lib.packagecapture.UDP;

import com.lanvilio.lib.packagecapture.Net.IPPacket;

import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;

/**
 * 一条UDP流的控制块
 */
public class UDPCtrlBlock {
    public String ipAndPort;
    // 回复设备侧时用的模板包（源、目的已对调）
    public IPPacket referencePacket;
    public SelectionKey selectionKey;
    public DatagramChannel datagramChannel;
    // 上次空闲检查后是否收发过数据；输出、输入两个线程都会写
    public volatile boolean isCalled;

    public UDPCtrlBlock(String ipAndPort, IPPacket referencePacket) {
        this.ipAndPort = ipAndPort;
        this.referencePacket = referencePacket;
    }
}
