/*
 * Robolectric tests for three utilities. ZipUtil.zip flattens plain files and a directory's
 * children into one archive, and returns false when the destination can't be written.
 * ThreadPool.post runs a Job's run on a worker thread and its finish on the main looper.
 * PerformanceTrack logs an error when a tracked span passes its limit and dumps each tag's longest
 * delay. Each test checks only observable results: archive entry names, the threads recorded from
 * inside the job, or lines captured by ShadowLog under the PerformanceTrack tag.
 */
package com.lanvilio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Log;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipPutsFilesAndDirectoryChildrenAtTheRoot() throws Exception {
        File a = write(tmp.newFile("a.log"), "one");
        File dir = tmp.newFolder("d");
        write(new File(dir, "b.log"), "two");
        File dest = new File(tmp.getRoot(), "out.zip");

        // The list includes a path that doesn't exist, yet zip must still return true, so an
        // unreadable input is skipped rather than failing the whole archive.
        assertTrue(ZipUtil.zip(Arrays.asList(a.getPath(), dir.getPath(), "/no/such/file"), dest.getPath()));
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(dest)) {
            zip.stream().forEach(e -> names.add(e.getName()));
        }
        // Entry order follows the file walk, so names are sorted before comparing. The folder "d"
        // adds no entry of its own, only b.log at the archive root.
        Collections.sort(names);
        assertEquals(Arrays.asList("a.log", "b.log"), names);

        // Both an empty destination and one whose parent folder doesn't exist must give false.
        assertFalse(ZipUtil.zip(Collections.singletonList(a.getPath()), ""));
        assertFalse(ZipUtil.zip(Collections.singletonList(a.getPath()), "/no/such/dir/out.zip"));
    }

    @Test
    public void threadPoolRunsInTheBackgroundAndFinishesOnTheMainThread() throws Exception {
        // One-element arrays act as holders because the anonymous Job can only capture effectively
        // final locals.
        final Thread[] threads = new Thread[2];
        final String[] result = new String[1];
        ThreadPool.post(new Job<String>("test") {
            @Override
            public String run() {
                threads[0] = Thread.currentThread();
                return "done";
            }

            @Override
            public void finish(String s) {
                threads[1] = Thread.currentThread();
                result[0] = s;
            }
        });
        // Polls for up to 100 rounds of 20 ms, about 2 s. The sleep gives the worker time to run,
        // and idling the main looper runs the queued finish on the main thread.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        }
        assertEquals("done", result[0]);
        assertTrue(threads[0] != Looper.getMainLooper().getThread());
        assertEquals(Looper.getMainLooper().getThread(), threads[1]);
    }

    @Test
    public void performanceTrackWarnsPastTheLimitAndKeepsEachTagsLongestDelay() throws Exception {
        PerformanceTrack.startTrack("slow");
        Thread.sleep(30);
        // The 30 ms sleep passes the 10 ms limit, so only "slow" logs an error. "fast" ends well
        // inside 1000 ms.
        PerformanceTrack.endTrackWithWarning("slow", 10);
        PerformanceTrack.startTrack("fast");
        PerformanceTrack.endTrackWithWarning("fast", 1000);
        PerformanceTrack.endTrack("fast");
        PerformanceTrack.dumpMaxDelayList();

        List<String> errors = new ArrayList<>();
        List<String> maxima = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PerformanceTrack")) {
            if (item.type == Log.ERROR) {
                // Trailing numbers change from run to run, so they are stripped before comparing,
                // e.g. "detect performance bug:slow 31" becomes "detect performance bug:slow".
                errors.add(item.msg.replaceAll(" \\d+$", ""));
            } else if (item.msg.startsWith("maxDelay ")) {
                maxima.add(item.msg.replaceAll(": \\d+$", ""));
            }
        }
        assertEquals(Collections.singletonList("detect performance bug:slow"), errors);
        // The dump lists one maxDelay line per tag, in the order the tags were first tracked, even
        // though "fast" was ended twice.
        assertEquals(Arrays.asList("maxDelay slow", "maxDelay fast"), maxima);
    }

    /**
     * Writes text to the file, closing the writer before returning, and returns the same File so
     * calls can be chained.
     */
    private static File write(File f, String text) throws Exception {
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }
}
