/*
 * Drives the TCP relay threads end to end: each test puts device-side IP packets on the input
 * queue, the TCPNetOutput thread opens and writes loopback sockets for them, and the replies for
 * the device are taken from the output queue and checked byte by byte. Both threads share one
 * Selector and the connection blocks in TCPCtrlBlockPool, which a test looks up by key to wait for
 * a finished connect. The cases cover the handshake across sequence wrap, resets for unknown
 * flows, refused and pending connects, and resets from the server.
 */
package com.lanvilio.lib.packagecapture.TCP;

import static com.lanvilio.lib.packagecapture.Net.Packets.ACK;
import static com.lanvilio.lib.packagecapture.Net.Packets.FIN;
import static com.lanvilio.lib.packagecapture.Net.Packets.PSH;
import static com.lanvilio.lib.packagecapture.Net.Packets.RST;
import static com.lanvilio.lib.packagecapture.Net.Packets.SYN;
import static com.lanvilio.lib.packagecapture.Net.Packets.checksumsValid;
import static com.lanvilio.lib.packagecapture.Net.Packets.payload;
import static com.lanvilio.lib.packagecapture.Net.Packets.tcp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvilio.lib.packagecapture.Main.CaptureController;
import com.lanvilio.lib.packagecapture.Main.MainVpnService;
import com.lanvilio.lib.packagecapture.Net.IPPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The TCP threads as MainVpnService joins them, with the tun replaced by the two queues: the
 * device's packets go in, the replies for the device come out. The far end is a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class TCPNetTest {
    private static final String LOOPBACK = "127.0.0.1";
    private static final byte[] NONE = new byte[0];
    /**
     * Source address of every device packet and the destination every reply must carry, taken from
     * the capture controller.
     */
    private final String device = CaptureController.getCaptureController().getVpnAddress();
    /**
     * Packets from the device, taken by the TCPNetOutput thread in the order they were put.
     */
    private final LinkedBlockingQueue<IPPacket> input = new LinkedBlockingQueue<>();
    /**
     * Replies for the device, queued positioned after their last byte, which is why reply() flips
     * them before reading.
     */
    private final LinkedBlockingQueue<ByteBuffer> output = new LinkedBlockingQueue<>();
    private Selector selector;
    private TCPNetOutput netOutput;
    private TCPNetInput netInput;
    private ServerSocket server;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 keeps the accept queue short, which the
        // pending-connect test needs in order to fill it. The 5 s timeout makes accept() fail
        // instead of hanging.
        server = new ServerSocket(0, 1, InetAddress.getByName(LOOPBACK));
        server.setSoTimeout(5000);
        selector = Selector.open();
        MainVpnService vpn = Robolectric.buildService(MainVpnService.class).get();
        // TCPNetOutput gets both queues because it queues replies of its own, such as the SYN|ACK
        // and resets. TCPNetInput gets only the output queue and the same selector.
        netOutput = new TCPNetOutput(input, output, vpn, selector);
        netInput = new TCPNetInput(output, selector);
        netOutput.start();
        netInput.start();
    }

    @After
    public void tearDown() throws Exception {
        // Both threads are told to quit and are joined before the pool, the server and the
        // selector are closed, so no thread is still using them when they close.
        netOutput.quit();
        netInput.quit();
        netOutput.join();
        netInput.join();
        TCPCtrlBlockPool.closeAll();
        server.close();
        selector.close();
    }

    /**
     * Waits up to 5 s for the next reply, flips it for reading and checks its IP and TCP
     * checksums, so callers can read from offset 0 up to the reply's length.
     */
    private ByteBuffer reply() throws Exception {
        ByteBuffer b = output.poll(5, TimeUnit.SECONDS);
        assertNotNull("no reply for the device", b);
        b.flip();
        assertTrue("bad checksum", checksumsValid(b));
        return b;
    }

    /**
     * Checks fixed offsets: IPv4 with a 20-byte header (0x45), protocol 6, the loopback server as
     * source and the device as destination, then ports, sequence and ack numbers, a 20-byte TCP
     * header with no options (0x50) and the exact flags byte.
     */
    private void assertHeaders(ByteBuffer b, int fromPort, int toPort, int flags, long seq, long ack) throws Exception {
        assertEquals(0x45, b.get(0));
        assertEquals(6, b.get(9));
        assertArrayEquals(InetAddress.getByName(LOOPBACK).getAddress(), new byte[]{b.get(12), b.get(13), b.get(14), b.get(15)});
        assertArrayEquals(InetAddress.getByName(device).getAddress(), new byte[]{b.get(16), b.get(17), b.get(18), b.get(19)});
        // Ports and 32-bit numbers are read signed and masked to unsigned, so port 40000 (read as
        // -25536) and a sequence number such as 0xFFFFFFFF compare equal to the values passed in.
        assertEquals(fromPort, b.getShort(20) & 0xFFFF);
        assertEquals(toPort, b.getShort(22) & 0xFFFF);
        assertEquals(seq, b.getInt(24) & 0xFFFFFFFFL);
        assertEquals(ack, b.getInt(28) & 0xFFFFFFFFL);
        assertEquals(0x50, b.get(32));
        assertEquals(flags, b.get(33));
    }

    /** Data is written only once TCPNetInput (or the SYN path) has finished the connect. */
    private static void awaitConnected(String key) throws Exception {
        // Polls every 10 ms, at most 500 times (about 5 s), until the block has a selection key
        // whose channel reports connected. On timeout it returns without failing and leaves the
        // outcome to the assertions that follow. The key joins the server address, the device port
        // and the server port with colons.
        TCPCtrlBlock block = TCPCtrlBlockPool.getTCPCtrlBlock(key);
        for (int i = 0; i < 500 && (block.selectionKey == null || !((SocketChannel) block.selectionKey.channel()).isConnected()); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void synIsAnsweredWithSynAckAndDataFlowsBothWays() throws Exception {
        int port = server.getLocalPort();
        // The SYN carries an MSS option: the reply has none, and the payload starts after it. The
        // device's sequence numbers wrap past 2^32.
        byte[] mss = {2, 4, 0x05, (byte) 0xb4};
        // The SYN at 0xFFFFFFFE takes one sequence number, so the SYN|ACK must acknowledge
        // 0xFFFFFFFF.
        input.put(new IPPacket(tcp(device, 40000, LOOPBACK, port, 0xFFFFFFFEL, 0, SYN, mss, NONE)));
        Socket far = server.accept();
        far.setSoTimeout(5000);
        ByteBuffer synAck = reply();
        // The relay picks its own initial sequence number, so it is read here and later replies
        // are checked against mySeq + 1.
        long mySeq = synAck.getInt(24) & 0xFFFFFFFFL;
        assertHeaders(synAck, port, 40000, SYN | ACK, mySeq, 0xFFFFFFFFL);
        // 40 bytes: 20 of IP header and 20 of TCP header, with no payload.
        assertEquals(40, synAck.limit());

        awaitConnected(LOOPBACK + ":40000:" + port);
        // Completes the handshake from seq 0xFFFFFFFF and acknowledges the one sequence number the
        // SYN|ACK took.
        input.put(new IPPacket(tcp(device, 40000, LOOPBACK, port, 0xFFFFFFFFL, mySeq + 1, ACK, NONE, NONE)));
        // Four bytes at 0xFFFFFFFF end at 0xFFFFFFFF + 4 = 0x1_0000_0003, which wraps to 3, the
        // ack expected below.
        input.put(new IPPacket(tcp(device, 40000, LOOPBACK, port, 0xFFFFFFFFL, mySeq + 1, PSH | ACK, mss, "ping".getBytes())));
        byte[] got = new byte[4];
        InputStream in = far.getInputStream();
        assertEquals(4, in.read(got));
        assertArrayEquals("ping".getBytes(), got);
        // The relay's sequence is still mySeq + 1 because it has sent no data yet.
        assertHeaders(reply(), port, 40000, ACK, mySeq + 1, 3);

        far.getOutputStream().write("pong!".getBytes());
        ByteBuffer data = reply();
        // Data from the server goes out at mySeq + 1 with the ack unchanged at 3, and its payload
        // starts right after the 40 header bytes.
        assertHeaders(data, port, 40000, PSH | ACK, mySeq + 1, 3);
        assertArrayEquals("pong!".getBytes(), payload(data, 40));
        far.close();
    }

    @Test
    public void segmentOfUnknownConnectionGetsRst() throws Exception {
        int port = server.getLocalPort();
        // Port 40001 never sent a SYN, so no connection block exists for this flow.
        input.put(new IPPacket(tcp(device, 40001, LOOPBACK, port, 5000, 77, PSH | ACK, NONE, "abc".getBytes())));
        // The reset acknowledges 5000 plus the three payload bytes, which is 5003.
        ByteBuffer rst = reply();
        // The device takes a reset at the sequence number that its segment acknowledged.
        assertHeaders(rst, port, 40001, RST | ACK, 77, 5003);
        assertEquals(40, rst.limit());
    }

    @Test
    public void synToClosedPortGetsRstInItsOwnBuffer() throws Exception {
        int port = server.getLocalPort();
        // Closing the server frees its port, so the relay's connect to it is refused.
        server.close();
        input.put(new IPPacket(tcp(device, 40002, LOOPBACK, port, 9000, 0, SYN, NONE, NONE)));
        // A refusal seen only after the connect began follows the SYN|ACK already sent, and
        // then comes at the sequence number that the SYN|ACK leads the device to expect. Without
        // one, the device judges the reset by its ACK alone.
        ByteBuffer first = reply();
        // The reset is either the first reply, when the refusal comes before any SYN|ACK, or the
        // second, after one. The flags byte of the first reply tells which case applies.
        ByteBuffer rst = (first.get(33) & RST) != 0 ? first : reply();
        long seq = rst.getInt(24) & 0xFFFFFFFFL;
        if (rst != first) {
            // A SYN|ACK sent first must carry exactly those flags and no options.
            assertTrue(first.get(33) == (SYN | ACK) && first.limit() == 40);
            seq = (first.getInt(24) & 0xFFFFFFFFL) + 1;
        }
        // In either case the reset acknowledges 9001, which is the SYN at 9000 plus one.
        assertHeaders(rst, port, 40002, RST | ACK, seq, 9001);
        // No further reply may arrive within 200 ms.
        assertNull(output.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void dataWhileTheConnectIsPendingIsNotAcknowledgedAndItsRefusalResetsTheDevice() throws Exception {
        int port = server.getLocalPort();
        // The server's accept queue is filled, so the connect for the device stays pending.
        List<SocketChannel> queued = new ArrayList<>();
        // Each probe is a non-blocking connect. The loop stops at the first probe whose connect
        // has not finished after 100 ms, leaving the backlog full, so the relay's connect below
        // also waits.
        SocketChannel probe;
        do {
            probe = SocketChannel.open();
            probe.configureBlocking(false);
            probe.connect(new InetSocketAddress(LOOPBACK, port));
            // Every probe is kept open until the end of the test so that the queue stays full.
            queued.add(probe);
            Thread.sleep(100);
        } while (probe.finishConnect());
        input.put(new IPPacket(tcp(device, 40020, LOOPBACK, port, 100, 0, SYN, NONE, NONE)));
        // The first reply comes while the connect is still pending, and only its sequence number
        // is needed.
        long mySeq = reply().getInt(24) & 0xFFFFFFFFL;
        input.put(new IPPacket(tcp(device, 40020, LOOPBACK, port, 101, mySeq + 1, ACK, NONE, NONE)));
        input.put(new IPPacket(tcp(device, 40020, LOOPBACK, port, 101, mySeq + 1, PSH | ACK, NONE, "early".getBytes())));
        // 300 ms of silence shows that the five data bytes got no ACK while the connect waits.
        assertNull("data that reached no server was acknowledged", output.poll(300, TimeUnit.MILLISECONDS));

        // The connect's next SYN finds no server.
        server.close();
        // The reset carries RST alone, at mySeq + 1, and acknowledges 101, the SYN at 100 plus
        // one. The five bytes of "early" are not counted, which would have made the ack 106.
        assertHeaders(reply(), port, 40020, RST, mySeq + 1, 101);
        for (SocketChannel c : queued) {
            c.close();
        }
    }

    @Test
    public void serverResetReachesTheDeviceAtItsNextSequenceNumber() throws Exception {
        int port = server.getLocalPort();
        input.put(new IPPacket(tcp(device, 40011, LOOPBACK, port, 100, 0, SYN, NONE, NONE)));
        Socket far = server.accept();
        long mySeq = reply().getInt(24) & 0xFFFFFFFFL;
        awaitConnected(LOOPBACK + ":40011:" + port);
        input.put(new IPPacket(tcp(device, 40011, LOOPBACK, port, 101, mySeq + 1, ACK, NONE, NONE)));
        // Linger on with a zero timeout makes close() send a reset instead of a FIN.
        far.setSoLinger(true, 0);
        far.close();
        // The reset carries RST only, at mySeq + 1, and acknowledges 101 = 100 + 1 for the SYN.
        assertHeaders(reply(), port, 40011, RST, mySeq + 1, 101);
    }

    @Test
    public void dataAfterTheServerResetIsAnsweredWithRstOnly() throws Exception {
        int port = server.getLocalPort();
        input.put(new IPPacket(tcp(device, 40010, LOOPBACK, port, 100, 0, SYN, NONE, NONE)));
        Socket far = server.accept();
        long mySeq = reply().getInt(24) & 0xFFFFFFFFL;
        awaitConnected(LOOPBACK + ":40010:" + port);
        input.put(new IPPacket(tcp(device, 40010, LOOPBACK, port, 101, mySeq + 1, ACK, NONE, NONE)));
        far.setSoLinger(true, 0);
        far.close();
        // The write to the reset socket fails, or TCPNetInput sees the reset first: either way
        // the device gets an RST from the server's side, each reply in a buffer of its own. When
        // the failed write took the socket's error first, TCPNetInput then reads the end of the
        // stream and adds its FIN|ACK.
        input.put(new IPPacket(tcp(device, 40010, LOOPBACK, port, 101, mySeq + 1, PSH | ACK, NONE, "data".getBytes())));
        // ByteBuffer.equals compares remaining content, so an identity-based set is used to catch
        // the same buffer object being queued twice.
        Set<ByteBuffer> replies = Collections.newSetFromMap(new IdentityHashMap<ByteBuffer, Boolean>());
        // The first reply may take up to 5 s, and collecting stops after 500 ms in which nothing
        // new arrives.
        for (ByteBuffer b = output.poll(5, TimeUnit.SECONDS); b != null; b = output.poll(500, TimeUnit.MILLISECONDS)) {
            assertTrue("a buffer queued twice", replies.add(b));
        }
        int rsts = 0;
        for (ByteBuffer b : replies) {
            // Buffers are flipped only here, once all of them have been collected.
            b.flip();
            assertTrue(checksumsValid(b));
            assertEquals(port, b.getShort(20) & 0xFFFF);
            // Any reply without RST must be exactly FIN|ACK, and at least one RST must have come.
            if ((b.get(33) & RST) != 0) {
                rsts++;
            } else {
                assertEquals(FIN | ACK, b.get(33));
            }
        }
        assertTrue(rsts > 0);
    }
}
