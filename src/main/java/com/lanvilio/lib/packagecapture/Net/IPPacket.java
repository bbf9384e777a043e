/*
 * The constructor reads an IP4Header from index 0, then a TCPHeader or UDPHeader chosen by the
 * protocol byte, each advancing the one shared buffer. Other protocols leave both transport
 * headers null and both flags false. To answer, a caller flips the stored addresses and ports with
 * swapSourceAndDestination, places the payload after the header area, then calls updateTCPBuffer
 * or updateUDPBuffer. The update call must match the parsed protocol because it reads that stored
 * header. Each update writes the IP header through fillIP4Header first and the transport header
 * second, and both checksums come from the one's-complement sum.
 */
package com.lanvilio.lib.packagecapture.Net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * IPv4包：解析IP头和TCP/UDP头，并按保存的头信息在缓冲区开头写出回复包的头。
 * 解析总从下标0开始，结束后backingBuffer的position停在传输层数据的开头，limit不变。
 */
public class IPPacket {
    private static final int IP4_HEADER_SIZE = 20;
    private static final int TCP_HEADER_SIZE = 20;
    private static final int UDP_HEADER_SIZE = 8;

    public IP4Header ip4Header;
    public TCPHeader tcpHeader;
    public UDPHeader udpHeader;
    /**
     * This is the same buffer that was passed in, not a copy; its position after parsing marks
     * where the payload begins.
     */
    public ByteBuffer backingBuffer;

    private boolean isTCP;
    private boolean isUDP;

    /**
     * Parsing starts at index 0 whatever the buffer's position was. getByAddress throws
     * UnknownHostException only for an address of illegal length, which four bytes never are.
     */
    public IPPacket(ByteBuffer buffer) throws UnknownHostException {
        buffer.position(0);
        this.ip4Header = new IP4Header(buffer);
        if (this.ip4Header.protocol == IP4Header.TCP) {
            this.tcpHeader = new TCPHeader(buffer);
            this.isTCP = true;
        } else if (this.ip4Header.protocol == IP4Header.UDP) {
            this.udpHeader = new UDPHeader(buffer);
            this.isUDP = true;
        }
        this.backingBuffer = buffer;
    }

    public boolean isTCP() {
        return isTCP;
    }

    public boolean isUDP() {
        return isUDP;
    }

    /**
     * 对调源、目的地址和端口，用于构造回复包
     */
    public void swapSourceAndDestination() {
        InetAddress address = ip4Header.destinationAddress;
        ip4Header.destinationAddress = ip4Header.sourceAddress;
        ip4Header.sourceAddress = address;

        if (isTCP) {
            int port = tcpHeader.destinationPort;
            tcpHeader.destinationPort = tcpHeader.sourcePort;
            tcpHeader.sourcePort = port;
        } else if (isUDP) {
            int port = udpHeader.destinationPort;
            udpHeader.destinationPort = udpHeader.sourcePort;
            udpHeader.sourcePort = port;
        }
    }

    /**
     * 在buffer开头写IP头和不带选项的TCP头，payloadSize字节的数据已在下标40处。
     * 结束后position为40。保存的TCP标志位不变。
     */
    public void updateTCPBuffer(ByteBuffer buffer, byte flags, long sequenceNum, long ackNum, int payloadSize) {
        // For a 100-byte payload, tcpLength is 120 and the IP total length is 140.
        int tcpLength = TCP_HEADER_SIZE + payloadSize;
        // The IP header goes first because the TCP checksum reads the addresses back from bytes 12
        // to 19.
        fillIP4Header(buffer, IP4Header.TCP, IP4_HEADER_SIZE + tcpLength);

        buffer.putShort(IP4_HEADER_SIZE, (short) tcpHeader.sourcePort);
        buffer.putShort(IP4_HEADER_SIZE + 2, (short) tcpHeader.destinationPort);
        // Only the low 32 bits of each number are written; values up to 0xFFFFFFFF held in the
        // long go out unchanged.
        buffer.putInt(IP4_HEADER_SIZE + 4, (int) sequenceNum);
        buffer.putInt(IP4_HEADER_SIZE + 8, (int) ackNum);
        // A data offset of 5 words (20 / 4) in the high nibble gives 0x50, meaning no options,
        // even if the parsed header had some.
        buffer.put(IP4_HEADER_SIZE + 12, (byte) ((TCP_HEADER_SIZE / 4) << 4));
        buffer.put(IP4_HEADER_SIZE + 13, flags);
        buffer.putShort(IP4_HEADER_SIZE + 14, (short) tcpHeader.window);
        // The checksum is zeroed before summing so stale bytes from the received packet do not
        // enter the sum; the urgent pointer is also cleared.
        buffer.putShort(IP4_HEADER_SIZE + 16, (short) 0);
        buffer.putShort(IP4_HEADER_SIZE + 18, (short) 0);
        // The sum covers the pseudo header and tcpLength bytes from index 20, so the payload must
        // already be in place.
        buffer.putShort(IP4_HEADER_SIZE + 16, transportChecksum(buffer, IP4Header.TCP, tcpLength));

        buffer.position(IP4_HEADER_SIZE + TCP_HEADER_SIZE);
    }

    /**
     * 在buffer开头写IP头和UDP头，payloadSize字节的数据已在下标28处。结束后position为28。
     */
    public void updateUDPBuffer(ByteBuffer buffer, int payloadSize) {
        // For a 50-byte payload, udpLength is 58 and the IP total length is 78.
        int udpLength = UDP_HEADER_SIZE + payloadSize;
        fillIP4Header(buffer, IP4Header.UDP, IP4_HEADER_SIZE + udpLength);

        buffer.putShort(IP4_HEADER_SIZE, (short) udpHeader.sourcePort);
        buffer.putShort(IP4_HEADER_SIZE + 2, (short) udpHeader.destinationPort);
        buffer.putShort(IP4_HEADER_SIZE + 4, (short) udpLength);
        buffer.putShort(IP4_HEADER_SIZE + 6, (short) 0);
        short checksum = transportChecksum(buffer, IP4Header.UDP, udpLength);
        // UDP中校验和0表示未计算，算出0时写成0xFFFF
        buffer.putShort(IP4_HEADER_SIZE + 6, checksum == 0 ? (short) 0xFFFF : checksum);

        buffer.position(IP4_HEADER_SIZE + UDP_HEADER_SIZE);
    }

    /**
     * Always writes a 20-byte header, with 0x45 meaning version 4 and 5 words. Length and protocol
     * come from the arguments, and the rest comes from the parsed header.
     */
    private void fillIP4Header(ByteBuffer buffer, short protocol, int totalLength) {
        buffer.put(0, (byte) (4 << 4 | IP4_HEADER_SIZE / 4));
        buffer.put(1, (byte) ip4Header.typeOfService);
        buffer.putShort(2, (short) totalLength);
        buffer.putInt(4, ip4Header.identificationAndFlagsAndFragmentOffset);
        buffer.put(8, (byte) ip4Header.TTL);
        buffer.put(9, (byte) protocol);
        // The checksum must be 0 while summing, and the addresses are written before the final sum
        // because the checksum covers them.
        buffer.putShort(10, (short) 0);
        putAddress(buffer, 12, ip4Header.sourceAddress);
        putAddress(buffer, 16, ip4Header.destinationAddress);
        // A folded sum of 0xB1E6 gives ~0xB1E6, whose low 16 bits are 0x4E19.
        buffer.putShort(10, (short) ~sum(buffer, 0, IP4_HEADER_SIZE, 0));
    }

    private static void putAddress(ByteBuffer buffer, int index, InetAddress address) {
        byte[] bytes = address.getAddress();
        for (int i = 0; i < bytes.length; i++) {
            buffer.put(index + i, bytes[i]);
        }
    }

    /**
     * 伪首部（源、目的地址，协议，长度）加传输层头和数据的校验和
     */
    private short transportChecksum(ByteBuffer buffer, short protocol, int length) {
        // The starting value stands for the pseudo header's zero-and-protocol word plus its length
        // word, e.g. 6 + 120 for a 120-byte TCP segment; bytes 12 to 19 add the two addresses.
        int sum = sum(buffer, 12, 8, protocol + length);
        // The second sum continues from the first over header and payload, and the complement is
        // cut to 16 bits.
        return (short) ~sum(buffer, IP4_HEADER_SIZE, length, sum);
    }

    /**
     * 16位反码求和，奇数长度时末字节补0
     */
    private static int sum(ByteBuffer buffer, int offset, int length, int sum) {
        // Bytes pair up big-endian, and an odd last byte becomes the high half, so AA BB CC adds
        // 0xAABB and 0xCC00.
        for (int i = 0; i < length; i += 2) {
            int word = (buffer.get(offset + i) & 0xFF) << 8;
            if (i + 1 < length) {
                word |= buffer.get(offset + i + 1) & 0xFF;
            }
            sum += word;
        }
        // Folding repeats because one fold can carry again: 0x1FFFF becomes 0x10000, then 0x0001.
        while ((sum >>> 16) != 0) {
            sum = (sum & 0xFFFF) + (sum >>> 16);
        }
        return sum;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("IPPacket{");
        sb.append(ip4Header);
        if (isTCP) {
            sb.append(", ").append(tcpHeader);
        } else if (isUDP) {
            sb.append(", ").append(udpHeader);
        }
        // This is counted from the buffer's current position, so it is the payload size only while
        // the position sits where parsing or an update left it.
        sb.append(", payloadSize=").append(backingBuffer.limit() - backingBuffer.position());
        sb.append('}');
        return sb.toString();
    }

    public static class IP4Header {
        public static final short TCP = 6;
        public static final short UDP = 17;

        public int headerLength;
        public short typeOfService;
        public int totalLength;
        public int identificationAndFlagsAndFragmentOffset;
        public short TTL;
        public short protocol;
        public InetAddress sourceAddress;
        public InetAddress destinationAddress;

        /**
         * Reads from the buffer's current position, but the final position(headerLength) jump is
         * absolute, which is right only because IPPacket starts the header at index 0. IHL counts
         * 4-byte words, so 0x45 gives 5 * 4 = 20.
         */
        IP4Header(ByteBuffer buffer) throws UnknownHostException {
            byte versionAndIHL = buffer.get();
            this.headerLength = (versionAndIHL & 0x0F) << 2;
            this.typeOfService = (short) (buffer.get() & 0xFF);
            this.totalLength = buffer.getShort() & 0xFFFF;
            this.identificationAndFlagsAndFragmentOffset = buffer.getInt();
            this.TTL = (short) (buffer.get() & 0xFF);
            this.protocol = (short) (buffer.get() & 0xFF);
            buffer.getShort(); // 首部校验和

            byte[] address = new byte[4];
            buffer.get(address, 0, 4);
            this.sourceAddress = InetAddress.getByAddress(address);
            address = new byte[4];
            buffer.get(address, 0, 4);
            this.destinationAddress = InetAddress.getByAddress(address);
            // 跳过IP选项
            buffer.position(headerLength);
        }

        @Override
        public String toString() {
            return "IP4Header{headerLength=" + headerLength
                    + ", totalLength=" + totalLength + ", TTL=" + TTL + ", protocol=" + protocol
                    + ", source=" + sourceAddress.getHostAddress()
                    + ", destination=" + destinationAddress.getHostAddress() + '}';
        }
    }

    public static class TCPHeader {
        public static final int FIN = 0x01;
        public static final int SYN = 0x02;
        public static final int RST = 0x04;
        public static final int PSH = 0x08;
        public static final int ACK = 0x10;

        public int sourcePort;
        public int destinationPort;
        public long sequenceNumber;
        public long acknowledgementNumber;
        public int headerLength;
        public byte flags;
        public int window;

        TCPHeader(ByteBuffer buffer) {
            int start = buffer.position();
            this.sourcePort = buffer.getShort() & 0xFFFF;
            this.destinationPort = buffer.getShort() & 0xFFFF;
            this.sequenceNumber = buffer.getInt() & 0xFFFFFFFFL;
            this.acknowledgementNumber = buffer.getInt() & 0xFFFFFFFFL;
            // The data offset in the high nibble is multiplied by 4: 0x80 gives 8 * 4 = 32 bytes,
            // 12 of them options.
            this.headerLength = ((buffer.get() & 0xF0) >> 4) << 2;
            this.flags = buffer.get();
            this.window = buffer.getShort() & 0xFFFF;
            // 跳过校验和、紧急指针和TCP选项
            buffer.position(start + headerLength);
        }

        public boolean isFIN() {
            return (flags & FIN) == FIN;
        }

        public boolean isSYN() {
            return (flags & SYN) == SYN;
        }

        public boolean isRST() {
            return (flags & RST) == RST;
        }

        public boolean isACK() {
            return (flags & ACK) == ACK;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("TCPHeader{");
            sb.append("sourcePort=").append(sourcePort);
            sb.append(", destinationPort=").append(destinationPort);
            sb.append(", sequenceNumber=").append(sequenceNumber);
            sb.append(", acknowledgementNumber=").append(acknowledgementNumber);
            sb.append(", headerLength=").append(headerLength);
            sb.append(", window=").append(window);
            sb.append(", flags=");
            if (isFIN()) sb.append(" FIN");
            if (isSYN()) sb.append(" SYN");
            if (isRST()) sb.append(" RST");
            if ((flags & PSH) == PSH) sb.append(" PSH");
            if (isACK()) sb.append(" ACK");
            sb.append('}');
            return sb.toString();
        }
    }

    public static class UDPHeader {
        public int sourcePort;
        public int destinationPort;
        public int length;

        UDPHeader(ByteBuffer buffer) {
            // Reads exactly 8 bytes, leaving the position at the payload; length here includes
            // those 8 bytes.
            this.sourcePort = buffer.getShort() & 0xFFFF;
            this.destinationPort = buffer.getShort() & 0xFFFF;
            this.length = buffer.getShort() & 0xFFFF;
            buffer.getShort(); // 校验和
        }

        @Override
        public String toString() {
            return "UDPHeader{sourcePort=" + sourcePort + ", destinationPort=" + destinationPort
                    + ", length=" + length + '}';
        }
    }
}
