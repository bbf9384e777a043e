/*
 * Builds IPv4 TCP and UDP packets in a ByteBufferPool buffer, flipped so the position is 0 and the
 * limit is the packet length. ip writes the 20-byte IPv4 header first, then tcp or udp adds its
 * own header and payload, with each checksum field left at 0. The remaining methods check the
 * packets the code under test sends back: their checksums and payload, and how many sockets the
 * process holds open.
 */
package com.lanvilio.lib.packagecapture.Net;

import com.lanvilio.lib.packagecapture.utils.ByteBufferPool;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * Test helper: builds device-side IPv4 packets as the tun delivers them (a pool buffer, flipped)
 * and checks the checksums of the replies.
 */
public class Packets {
    /**
     * TCP flag bits as they sit in the flags byte; combine them with |.
     */
    public static final int SYN = 2, RST = 4, ACK = 16, PSH = 8, FIN = 1;

    public static ByteBuffer tcp(String src, int srcPort, String dst, int dstPort, long seq, long ack,
                                 int flags, byte[] options, byte[] payload) throws Exception {
        ByteBuffer b = ip(src, dst, 6, 20 + options.length + payload.length);
        // The data offset byte holds the header length in 32-bit words in its high nibble: no
        // options gives 20/4 = 5, so 0x50. The window is 65535, and the final int is the checksum
        // and urgent pointer, both 0.
        b.putShort((short) srcPort).putShort((short) dstPort).putInt((int) seq).putInt((int) ack)
                .put((byte) ((20 + options.length) / 4 << 4)).put((byte) flags)
                .putShort((short) 65535).putInt(0).put(options).put(payload);
        b.flip();
        return b;
    }

    public static ByteBuffer udp(String src, int srcPort, String dst, int dstPort, byte[] payload) throws Exception {
        ByteBuffer b = ip(src, dst, 17, 8 + payload.length);
        // The UDP length counts its own 8-byte header, so a 5-byte payload gives 13.
        b.putShort((short) srcPort).putShort((short) dstPort).putShort((short) (8 + payload.length))
                .putShort((short) 0).put(payload);
        b.flip();
        return b;
    }

    private static ByteBuffer ip(String src, String dst, int protocol, int length) throws Exception {
        ByteBuffer b = ByteBufferPool.acquire();
        // 0x45 is version 4 with a five-word header, and the total length adds those 20 bytes. The
        // int carries identification 0x1234 with the don't-fragment flag, and TTL is 64.
        b.put((byte) 0x45).put((byte) 0).putShort((short) (20 + length)).putInt(0x12344000)
                .put((byte) 64).put((byte) protocol).putShort((short) 0)
                .put(InetAddress.getByName(src).getAddress()).put(InetAddress.getByName(dst).getAddress());
        return b;
    }

    /** True when the IPv4 header checksum and the TCP/UDP checksum (with its pseudo-header) add up. */
    public static boolean checksumsValid(ByteBuffer p) {
        int total = p.getShort(2) & 0xFFFF;
        int ipSum = sum(p, 0, 20, 0);
        // The pseudo-header sums the source and destination addresses (8 bytes from offset 12),
        // the protocol, and the segment length, which is total minus the 20-byte IP header.
        int pseudo = sum(p, 12, 8, (p.get(9) & 0xFF) + total - 20);
        // A correct ones'-complement sum that includes the stored checksum folds to 0xFFFF; total
        // must also equal limit, so the reply has no missing or extra bytes.
        return ipSum == 0xFFFF && sum(p, 20, total - 20, pseudo) == 0xFFFF && total == p.limit();
    }

    private static int sum(ByteBuffer p, int from, int length, int sum) {
        for (int i = 0; i < length; i++) {
            // Even offsets are the high byte of each 16-bit word, so an odd length ends with a
            // high byte padded by zero.
            sum += (p.get(from + i) & 0xFF) << (i % 2 == 0 ? 8 : 0);
        }
        // Folds carries back into the low 16 bits until none are left.
        while (sum >> 16 != 0) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }
        return sum;
    }

    /** How many sockets this process holds open. */
    public static int openSockets() {
        int sockets = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // On Linux, a socket descriptor's link target starts with "socket:".
                sockets += Files.readSymbolicLink(fd.toPath()).toString().startsWith("socket:") ? 1 : 0;
            } catch (IOException ignored) {
                // a descriptor closed while listing
            }
        }
        return sockets;
    }

    public static byte[] payload(ByteBuffer p, int headers) {
        // Copies everything after the given header length by absolute index, leaving the buffer's
        // position unchanged.
        byte[] bytes = new byte[p.limit() - headers];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = p.get(headers + i);
        }
        return bytes;
    }
}
