/*
 * Public fields with no logic of their own. Only tcpStatus is volatile, so only its writes are
 * guaranteed visible to other threads without outside locking.
 */
package com.lanvilio.lib.packagecapture.TCP;

import com.lanvilio.lib.packagecapture.Net.IPPacket;

import java.nio.channels.SelectionKey;

/**
 * 功能：TCP控制块，一条设备侧TCP连接的状态
 * 状态：0 关闭，1 已回复SYN|ACK，2 已建立，4 设备先关闭（等最后的ACK），6 服务端关闭、已发FIN，7 FIN已被确认，8 设备的FIN未带ACK
 */
public class TCPCtrlBlock {
    public String key;
    // 本端（代设备侧的对端）的序号与确认号
    public long mySequenceNum, myAcknowledgementNum;
    // 设备侧建立连接时的序号与确认号
    public long theirSequenceNum, theirAcknowledgementNum;
    public volatile int tcpStatus;
    public boolean isPassiveDisConnect;
    public SelectionKey selectionKey;
    // 回复设备侧时用的模板包（源、目的已对调）
    public IPPacket referencePacket;

    /**
     * Parameters come as mySequenceNum, theirSequenceNum, myAcknowledgementNum,
     * theirAcknowledgementNum, which is not the field order; tcpStatus starts at 0.
     */
    public TCPCtrlBlock(String key, long mySequenceNum, long theirSequenceNum, long myAcknowledgementNum,
                        long theirAcknowledgementNum, IPPacket referencePacket) {
        this.key = key;
        this.mySequenceNum = mySequenceNum;
        this.theirSequenceNum = theirSequenceNum;
        this.myAcknowledgementNum = myAcknowledgementNum;
        this.theirAcknowledgementNum = theirAcknowledgementNum;
        this.referencePacket = referencePacket;
    }
}
