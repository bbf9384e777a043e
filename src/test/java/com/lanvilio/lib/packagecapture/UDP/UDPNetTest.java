/*
 * Runs the UDP relay threads end to end. Device datagrams go onto the input queue, UDPNetOutput
 * sends each one from a channel to a loopback DatagramSocket, and UDPNetInput builds an IPv4/UDP
 * packet for each datagram that comes back and queues it for the device. Both threads share a
 * Selector, and UDPCtrlBlockPool holds the per-flow state that tearDown closes. A second case
 * counts open sockets to check that a flow whose channel cannot connect leaves none behind.
 */
package com.lanvilio.lib.packagecapture.UDP;

import static com.lanvilio.lib.packagecapture.Net.Packets.checksumsValid;
import static com.lanvilio.lib.packagecapture.Net.Packets.openSockets;
import static com.lanvilio.lib.packagecapture.Net.Packets.payload;
import static com.lanvilio.lib.packagecapture.Net.Packets.udp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.VpnService;

import com.lanvilio.lib.packagecapture.Main.CaptureController;
import com.lanvilio.lib.packagecapture.Main.MainVpnService;
import com.lanvilio.lib.packagecapture.Net.IPPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The UDP threads as MainVpnService joins them, with the tun replaced by the two queues. The far
 * end is a loopback datagram socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UDPNetTest.ShadowProtectingVpnService.class)
public class UDPNetTest {
    /**
     * Robolectric protects stream sockets only; the JVM's DatagramSocket has no Android file
     * descriptor to hand to the real method. With no VPN on the host, every socket bypasses it.
     */
    @Implements(VpnService.class)
    public static class ShadowProtectingVpnService extends ShadowVpnService {
        /**
         * Reports every DatagramSocket as protected so that the relay goes on under Robolectric.
         */
        @Implementation
        protected boolean protect(DatagramSocket socket) {
            return true;
        }
    }

    private static final String LOOPBACK = "127.0.0.1";
    /**
     * Source address of device datagrams and the destination every reply must carry.
     */
    private final String device = CaptureController.getCaptureController().getVpnAddress();
    private final LinkedBlockingQueue<IPPacket> input = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<ByteBuffer> output = new LinkedBlockingQueue<>();
    private Selector selector;
    private UDPNetOutput netOutput;
    private UDPNetInput netInput;
    private DatagramSocket far;

    @Before
    public void setUp() throws Exception {
        // An ephemeral loopback port with a 5 s receive timeout, so receive() fails instead of
        // hanging.
        far = new DatagramSocket(0, InetAddress.getByName(LOOPBACK));
        far.setSoTimeout(5000);
        selector = Selector.open();
        VpnService vpn = Robolectric.buildService(MainVpnService.class).get();
        // Only UDPNetInput gets the output queue. UDPNetOutput gets the input queue, the service
        // and the shared selector.
        netOutput = new UDPNetOutput(input, vpn, selector);
        netInput = new UDPNetInput(output, selector);
        netOutput.start();
        netInput.start();
    }

    @After
    public void tearDown() throws Exception {
        // Both threads are stopped and joined before the pool, the socket and the selector close.
        netOutput.quit();
        netInput.quit();
        netOutput.join();
        netInput.join();
        UDPCtrlBlockPool.closeAll();
        far.close();
        selector.close();
    }

    @Test
    public void datagramIsSentAndTheReplyComesBackToTheDevice() throws Exception {
        int port = far.getLocalPort();
        input.put(new IPPacket(udp(device, 41000, LOOPBACK, port, "ping".getBytes())));
        DatagramPacket got = new DatagramPacket(new byte[100], 100);
        // The sender's address is the relay's channel, and the reply below is sent back to that
        // address.
        far.receive(got);
        assertArrayEquals("ping".getBytes(), Arrays.copyOf(got.getData(), got.getLength()));

        far.send(new DatagramPacket("pong!".getBytes(), 5, got.getSocketAddress()));
        ByteBuffer reply = output.poll(5, TimeUnit.SECONDS);
        assertNotNull("no reply for the device", reply);
        // The reply is queued positioned after its last byte, so it is flipped before reading.
        reply.flip();
        assertTrue("bad checksum", checksumsValid(reply));
        assertEquals(0x45, reply.get(0));
        assertEquals(17, reply.get(9));
        // 33 bytes: a 20-byte IPv4 header, an 8-byte UDP header and the 5 payload bytes.
        assertEquals(33, reply.limit());
        assertArrayEquals(InetAddress.getByName(LOOPBACK).getAddress(), new byte[]{reply.get(12), reply.get(13), reply.get(14), reply.get(15)});
        assertArrayEquals(InetAddress.getByName(device).getAddress(), new byte[]{reply.get(16), reply.get(17), reply.get(18), reply.get(19)});
        assertEquals(port, reply.getShort(20) & 0xFFFF);
        assertEquals(41000, reply.getShort(22) & 0xFFFF);
        // The UDP length field covers 8 header bytes plus 5 payload bytes, which is 13.
        assertEquals(13, reply.getShort(24));
        assertArrayEquals("pong!".getBytes(), payload(reply, 28));
    }

    @Test
    public void flowWhoseChannelCannotConnectLeavesNoSocketOpen() throws Exception {
        // The number of sockets open in this process before either flow starts.
        int sockets = openSockets();
        // No datagram channel connects to port 0. The next flow shows the first one handled.
        input.put(new IPPacket(udp(device, 41001, LOOPBACK, 0, "lost".getBytes())));
        input.put(new IPPacket(udp(device, 41002, LOOPBACK, far.getLocalPort(), "ping".getBytes())));
        // Blocks up to 5 s until the second flow's datagram arrives.
        far.receive(new DatagramPacket(new byte[100], 100));
        // Exactly one socket more than before: the channel of the second flow, whose flow is still
        // live.
        assertEquals("the channel that failed to connect is still open", sockets + 1, openSockets());
    }
}
