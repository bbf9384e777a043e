/*
 * Tests the packet capture path in three parts. The first is CaptureController asking for VPN
 * consent and starting MainVpnService. The second is the service's tun read loop ending. The third
 * is CapturePacket writing IPv4 packets to pcap files that rotate at a size cap. ShadowBuilder
 * makes establish return whatever descriptor a test puts in ShadowBuilder.tun; packets built by
 * Packets.tcp and udp from the controller's VPN address go through capture, and read parses the
 * resulting files, checking the pcap header.
 */
package com.lanvilio.lib.packagecapture.Main;

import static com.lanvilio.lib.packagecapture.Net.Packets.ACK;
import static com.lanvilio.lib.packagecapture.Net.Packets.SYN;
import static com.lanvilio.lib.packagecapture.Net.Packets.tcp;
import static com.lanvilio.lib.packagecapture.Net.Packets.udp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.lanvilio.lib.packagecapture.Net.IPPacket;
import com.lanvilio.lib.packagecapture.Pcap.CapturePacket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureControllerTest.ShadowBuilder.class)
public class CaptureControllerTest {
    /**
     * There is no tun device here: establish hands out the file that a test puts in its place. The
     * JVM cannot parse addresses as Android does, so the address and route are only taken.
     */
    @Implements(VpnService.Builder.class)
    public static class ShadowBuilder {
        /**
         * The descriptor the next establish returns. It is static because Robolectric, not the
         * test, creates the shadow, and each test sets it before starting the service.
         */
        static ParcelFileDescriptor tun;
        @RealObject
        private VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            // Returns the real builder so that chained builder calls keep working.
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() {
            return tun;
        }
    }

    /**
     * One shared controller; its VPN address is the source of every packet built here, as a device
     * behind the tun would send it.
     */
    private final CaptureController controller = CaptureController.getCaptureController();
    private final String device = controller.getVpnAddress();
    private File dir;

    @Before
    public void setUp() {
        // Every capture here goes to the default directory; each test starts with it empty.
        dir = new File(controller.getDirName());
        // listFiles gives null when the directory does not exist yet, which the loop condition
        // allows for.
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    @Test
    public void startServiceAsksForVpnConsentOrStartsTheService() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent consent = new Intent("consent");
        // A non-null prepare result means consent is needed, so startService should launch that
        // intent for a result instead of starting the service.
        ShadowVpnService.setPrepareResult(consent);
        assertTrue(CaptureController.getCaptureControllerAndSetActivity(activity).startService());
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertSame(consent, asked.intent);
        // The consent activity is launched with request code 0x0F, which onActivityResult is then
        // given back.
        assertEquals(0x0F, asked.requestCode);
        assertNull(shadow.getNextStartedService());

        // A cancelled consent starts nothing; RESULT_OK with the same request code starts
        // MainVpnService.
        controller.onActivityResult(asked.requestCode, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedService());
        controller.onActivityResult(asked.requestCode, Activity.RESULT_OK, null);
        assertEquals(MainVpnService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        // A null prepare result means consent is already held, so startService starts the service
        // directly.
        ShadowVpnService.setPrepareResult(null);
        controller.startService();
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(MainVpnService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void resetCaptureWithNoServiceRunningStartsItAtOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CaptureController.getCaptureControllerAndSetActivity(activity);
        ShadowVpnService.setPrepareResult(null);
        // resetCapture runs on a daemon thread, so a hang shows as a live thread after the 5 s
        // join instead of blocking the run; it must also start the service.
        Thread reset = new Thread(controller::resetCapture);
        reset.setDaemon(true);
        reset.start();
        reset.join(5000);
        assertFalse("resetCapture still waits for a loop that does not run", reset.isAlive());
        assertEquals(MainVpnService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void readLoopEndsWhenTheServiceIsDestroyedOrTheTunFails() throws Exception {
        // An idle tun: the loop runs until the service is destroyed.
        ShadowBuilder.tun = ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE);
        // Starts the service on the idle tun; mFinish stays false while its read loop runs.
        ServiceController<MainVpnService> service = Robolectric.buildService(MainVpnService.class).create().startCommand(0, 1);
        assertFalse(MainVpnService.mFinish);
        // destroy is expected to wait for the loop: mFinish must already be true when it returns,
        // and the service must have stopped itself.
        service.destroy();
        assertTrue("onDestroy returned while the read loop still ran", MainVpnService.mFinish);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // A tun that cannot be written: the reset answering this segment fails to go out.
        File file = File.createTempFile("tun", null);
        Files.write(file.toPath(), bytes(tcp(device, 40000, "127.0.0.1", 9, 5000, 77, ACK, new byte[0], "abc".getBytes())));
        ShadowBuilder.tun = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        service = Robolectric.buildService(MainVpnService.class).create().startCommand(0, 1);
        // The loop runs on its own thread, so this polls for mFinish up to 500 times, 10 ms apart.
        for (int i = 0; i < 500 && !MainVpnService.mFinish; i++) {
            Thread.sleep(10);
        }
        assertTrue("the failed loop never set mFinish", MainVpnService.mFinish);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void captureWritesRawIpPcapAndStopClosesIt() throws Exception {
        // startCapture opens a new file in the PacketCapture directory, named PackageCapture_
        // followed by a 17-digit stamp and .pcap.
        assertTrue(controller.startCapture());
        assertEquals("PacketCapture", dir.getName());
        File file = new File(dir, controller.getFileName());
        assertTrue(controller.getFileName().matches("PackageCapture_\\d{17}\\.pcap"));
        // capture returns the exact bytes it handed over, and the pcap records must match them
        // byte for byte.
        byte[] syn = capture(tcp(device, 40000, "127.0.0.1", 80, 1, 0, SYN, new byte[0], new byte[0]));
        byte[] datagram = capture(udp(device, 41000, "127.0.0.1", 53, "query".getBytes()));

        controller.stopCapture();
        // isOpen searches this process's descriptors for the file, so this confirms that
        // stopCapture closed it.
        assertFalse("the pcap file is still open", isOpen(file));
        // A packet captured after stop is not written: the file keeps its two records.
        capture(udp(device, 41000, "127.0.0.1", 53, "late".getBytes()));
        List<byte[]> records = read(file);
        assertEquals(2, records.size());
        assertArrayEquals(syn, records.get(0));
        assertArrayEquals(datagram, records.get(1));
    }

    @Test
    public void fileAtItsCapRotatesAndTwoFilesStay() throws Exception {
        // Each record is a 16-byte pcap record header plus a 40-byte SYN (20 IP plus 20 TCP, no
        // options or payload), 56 bytes in all.
        int record = 16 + 40;
        // The cap is the 24-byte file header plus two records, 136 bytes, so each file holds two
        // packets.
        controller.setMaxPacketSize(24 + 2 * record);
        assertTrue(controller.startCapture());
        List<byte[]> sent = new ArrayList<>();
        // Seven SYNs from ports 40000 to 40006, two per file, fill files of 2, 2, 2 and 1 packets.
        for (int i = 0; i < 7; i++) {
            sent.add(capture(tcp(device, 40000 + i, "127.0.0.1", 80, i, 0, SYN, new byte[0], new byte[0])));
            Thread.sleep(2); // file names are stamped to the millisecond
        }
        controller.stopCapture();

        File[] files = dir.listFiles();
        // Rotation keeps only two files: the last full one and the one still being written.
        assertEquals(2, files.length);
        File current = new File(dir, controller.getFileName());
        File full = files[0].equals(current) ? files[1] : files[0];
        // The full file sits exactly at the cap, 136 bytes.
        assertEquals(24 + 2 * record, full.length());
        List<byte[]> last = read(full);
        last.addAll(read(current));
        // Together the two files hold the last three packets, indexes 4, 5 and 6, in order.
        assertEquals(3, last.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(sent.get(4 + i), last.get(i));
        }
    }

    /** Hands a packet to the capture as the tun loop does: parsed, then a copy from its first byte. */
    private static byte[] capture(ByteBuffer packet) throws Exception {
        new IPPacket(packet);
        ByteBuffer copy = CapturePacket.clone(packet);
        // Rewinding the copy to 0 makes both the returned bytes and the captured record start at
        // the IP header.
        copy.position(0);
        byte[] bytes = bytes(copy);
        CapturePacket.catchPacket(copy);
        return bytes;
    }

    private static byte[] bytes(ByteBuffer packet) {
        byte[] bytes = new byte[packet.limit()];
        // Reads limit bytes from the current position, which is 0 for each caller here, through a
        // duplicate so the buffer's own position does not move.
        packet.duplicate().get(bytes);
        return bytes;
    }

    private static List<byte[]> read(File file) throws Exception {
        // The file is read little-endian: the magic a1b2c3d4, version 2.4, and at offset 20 the
        // link type 101 for raw IP.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0xa1b2c3d4, b.getInt());
        assertEquals(2, b.getShort());
        assertEquals(4, b.getShort());
        b.position(20);
        assertEquals("link type RAW", 101, b.getInt());
        List<byte[]> records = new ArrayList<>();
        while (b.hasRemaining()) {
            // Each record skips 8 bytes of timestamp, then reads the captured and original
            // lengths, which must be equal for an untruncated packet, then the data.
            b.position(b.position() + 8);
            byte[] data = new byte[b.getInt()];
            assertEquals(data.length, b.getInt());
            b.get(data);
            records.add(data);
        }
        return records;
    }

    private static boolean isOpen(File file) throws Exception {
        Path target = file.toPath().toRealPath();
        // Linux only: lists this process's open descriptors and compares each link target with the
        // file's real path.
        File[] fds = new File("/proc/self/fd").listFiles();
        for (File fd : fds) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(target)) {
                    return true;
                }
            } catch (Exception ignored) {
                // a descriptor closed while listing
            }
        }
        return false;
    }
}
