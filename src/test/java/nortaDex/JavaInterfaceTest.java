/*
 * Robolectric tests of JavaInterface, which hands the engine its address, folders and asset files,
 * and of TalkData's Parcelable round trip. The first test checks getIp against the machine's own
 * network interfaces, and checks where setWorkDir puts the work and native_crash folders. The
 * second builds an asset zip with a resources.xml listing, calls Init with a context that returns
 * those assets, and checks which existing files startSyncConfig overwrites.
 */
package nortaDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.lanvilio.common.SdkStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class JavaInterfaceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theEngineGetsThisMachinesAddressAndTheWorkAndLogFoldersSet() throws Exception {
        SdkStart.start();
        JavaInterface java = JavaInterface.getInstance();
        String ip = java.getIp();
        // An empty address is accepted only if no interface is up with a non-loopback IPv4
        // address. Otherwise the address must be non-loopback and belong to one of this machine's
        // interfaces.
        if (ip.isEmpty()) {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                    assertFalse(intf.isUp() && address instanceof Inet4Address && !address.isLoopbackAddress());
                }
            }
        } else {
            InetAddress address = InetAddress.getByName(ip);
            assertFalse(address.isLoopbackAddress());
            assertNotNull(NetworkInterface.getByInetAddress(address));
        }

        // setWorkDir is static and resolves the name under external storage, so "foo" gives
        // <external>/foo. The log path is foo/native_crash beneath it and must already exist as a
        // directory.
        JavaInterface.setWorkDir("foo");
        String external = Environment.getExternalStorageDirectory().getPath();
        assertEquals(external + "/foo", java.getWorkDir());
        File log = new File(JavaInterface.getLogPath());
        assertEquals(new File(external, "foo/native_crash"), log);
        assertTrue(log.isDirectory());
    }

    @Test
    public void syncReplacesOnlyTheNamedFoldersWhenNoReplaceIsGiven() throws Exception {
        // the engine's assets: "one" ends like "phone", and "ring" follows a forced folder
        File apk = tmp.newFile("assets.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Every dir has an empty replace attribute, so whether a folder is overwritten is
            // decided without it; here only config is.
            put(zip, "resources.xml", "<resources>"
                    + "<dir name=\"one\" path=\"\" replace=\"\"><file name=\"a.txt\"/></dir>"
                    + "<dir name=\"config\" path=\"\" replace=\"\"><file name=\"b.cfg\"/></dir>"
                    + "<dir name=\"ring\" path=\"\" replace=\"\"><file name=\"c.txt\"/></dir>"
                    + "</resources>");
            put(zip, "one/a.txt", "new");
            put(zip, "config/b.cfg", "new");
            put(zip, "ring/c.txt", "new");
        }
        // The zip's entries sit under assets/ as in an APK. The ContextWrapper returns this
        // AssetManager so that Init reads these files rather than the application's own.
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        JavaInterface java = JavaInterface.getInstance();
        java.Init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        }, new Handler(Looper.getMainLooper()));
        // Each target is pre-written with "mine", so a replaced file reads "new" and a kept one
        // still reads "mine".
        File work = new File(java.getWorkDir());
        File a = write(new File(work, "one/a.txt"));
        File b = write(new File(work, "config/b.cfg"));
        File c = write(new File(work, "ring/c.txt"));

        java.startSyncConfig();

        assertEquals("mine", read(a));
        assertEquals("new", read(b));
        assertEquals("mine", read(c));
    }

    @Test
    public void aTalkRecordKeepsItsStateThroughAParcel() {
        TalkData talk = new TalkData();
        talk.m_iCallID = 4;
        talk.m_iCallState = TalkData.CS_TALKING;
        talk.m_iProtocol = 2;
        talk.m_bShutdownByLocal = true;
        Parcel parcel = Parcel.obtain();
        talk.writeToParcel(parcel, 0);
        // The data position must be rewound to 0 before createFromParcel, since reading starts at
        // the current position. recycle comes only after the read.
        parcel.setDataPosition(0);
        TalkData read = TalkData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(4, read.m_iCallID);
        assertEquals(TalkData.CS_TALKING, read.m_iCallState);
        assertEquals(2, read.m_iProtocol);
        assertTrue(read.m_bShutdownByLocal);
    }

    /**
     * Prefixes "assets/" so AssetManager finds the file by its plain name. putNextEntry closes the
     * previous entry, and closing the stream closes the last one.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry("assets/" + name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Creates the parent folders first, since the work dir may not contain them yet.
     */
    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "mine".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
