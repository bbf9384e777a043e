/*
 * Robolectric tests of AudioFraming's device loop. A shadowed AudioRecord yields counting samples,
 * the Speaker shadow captures the shorts written to an AudioTrack, and ShadowAudioFraming both
 * feeds far-end samples and collects what the engine sent. Each test calls create and then start,
 * polls with waitFor until audio flows, and ends with stop. Together they cover the direction of
 * the data, the listener callbacks, the speaker switch, failure when a frame is too large, start
 * and stop from different threads, a refused second start, and restoring the audio mode.
 */
package nortaDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lanvilio.common.SdkStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ShadowAudioFraming;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioFramingTest.Speaker.class)
public class AudioFramingTest {

    /** Robolectric's AudioTrack takes no short samples: this one keeps what it was given to play. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /**
         * Static and shared by every AudioTrack and test, so setUp clears it. It is synchronized
         * because the playback thread appends while the test thread reads its size.
         */
        static final List<Short> played = Collections.synchronizedList(new ArrayList<Short>());
        /**
         * Volatile so the test thread sees the AudioTrack most recently written to, which the
         * play-state and state checks inspect.
         */
        static volatile AudioTrack track;
        @RealObject
        AudioTrack real;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            track = real;
            for (int i = 0; i < size; i++) {
                played.add(data[offset + i]);
            }
            // Returning size reports every sample as written, so the caller never sees a short
            // write.
            return size;
        }
    }

    /** A microphone that says 1, 2, 3, ..., one 8 ms frame at a time. */
    private final AtomicInteger spoken = new AtomicInteger();
    /**
     * getInstance returns the same engine to every test, so state left by one test carries into
     * the next.
     */
    private final AudioFraming framing = AudioFraming.getInstance();

    @Before
    public void setUp() {
        SdkStart.start();
        Speaker.played.clear();
        // Each microphone read sleeps 8 ms, one frame at 125 frames a second, then fills the
        // buffer with the next counter values. Samples reaching the far end should therefore run
        // 1, 2, 3 without a gap.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(8);
                } catch (InterruptedException e) {
                    // An interrupted read returns no samples instead of throwing.
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) spoken.incrementAndGet();
                }
                return size;
            }
        });
    }

    @Test
    public void framingCarriesTheMicrophoneToTheFarEndAndTheFarEndToTheSpeaker() throws Exception {
        final List<String> told = Collections.synchronizedList(new ArrayList<String>());
        framing.setLsnr(new AudioFramingListner() {
            @Override
            public void onBeforeFramingDev() {
                told.add("before");
            }

            @Override
            public void onEndFramingDev() {
                told.add("end");
            }
        });
        // Queued before create, so the first samples played are 7, -7, 9, and the fourth played
        // sample is 0.
        ShadowAudioFraming.farEndSays(new short[]{7, -7, 9});
        // 16000 Hz at 125 frames a second gives 128 samples, or 256 bytes, per frame.
        assertTrue(framing.create(16000, 125));
        assertTrue(framing.start(false));
        // m_SIZ_buffer is compared against counts of shorts, so this waits for at least two
        // frames' worth of output.
        waitFor(() -> Speaker.played.size() >= 2 * framing.m_SIZ_buffer);

        short[] heard = ShadowAudioFraming.heardByFarEnd();
        assertTrue(heard.length >= 2 * framing.m_SIZ_buffer);
        // Each sample sent must equal its index plus one, which shows no microphone frame was
        // dropped, repeated or reordered on its way out.
        for (int i = 0; i < heard.length; i++) {
            assertEquals(i + 1, heard[i]);
        }
        assertEquals(Arrays.asList((short) 7, (short) -7, (short) 9, (short) 0), new ArrayList<Short>(Speaker.played).subList(0, 4));
        // While running, only onBeforeFramingDev has fired; onEndFramingDev comes with stop.
        assertEquals(Collections.singletonList("before"), told);

        // the talking screen's speaker switch
        framing.rest();
        // rest stops the same AudioTrack, and work sets it playing again. Both are checked on the
        // last track the shadow saw.
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, Speaker.track.getPlayState());
        framing.work();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, Speaker.track.getPlayState());

        assertTrue(framing.stop());
        assertEquals(Arrays.asList("before", "end"), told);
    }

    @Test
    public void startFailsWhenAFrameDoesNotFitTheDevices() {
        // one frame a second: 32000 bytes, more than the microphone's minimum buffer
        assertFalse(framing.create(16000, 1));
        // start after a failed create also fails, and nothing reaches the far end.
        assertFalse(framing.start(false));
        assertEquals(0, ShadowAudioFraming.heardByFarEnd().length);
    }

    @Test
    public void theEngineMayStartAndStopFromDifferentThreads() throws Exception {
        ExecutorService starter = Executors.newSingleThreadExecutor();
        ExecutorService stopper = Executors.newSingleThreadExecutor();
        assertTrue(framing.create(16000, 125));
        // at init, silence without devices
        assertTrue(starter.submit(() -> framing.start(true)).get());
        // Start and stop are submitted on two different single-thread executors, so the engine is
        // started on one thread and stopped on another.
        waitFor(() -> ShadowAudioFraming.heardByFarEnd().length > 0);
        assertTrue(stopper.submit(framing::stop).get());
        // start(true) sends only zeros and never reads the microphone, so spoken stays 0.
        for (short s : ShadowAudioFraming.heardByFarEnd()) {
            assertEquals(0, s);
        }
        assertEquals(0, spoken.get());

        // The same instance then restarts with devices from the starter thread; a microphone read
        // proves the devices are live.
        assertTrue(starter.submit(() -> framing.start(false)).get());
        waitFor(() -> spoken.get() > 0);
        assertTrue(stopper.submit(framing::stop).get());
        starter.shutdown();
        stopper.shutdown();
    }

    @Test
    public void aSecondStartLeavesTheRunningSessionsDevicesToIt() throws Exception {
        assertTrue(framing.create(16000, 125));
        assertTrue(framing.start(false));
        waitFor(() -> Speaker.played.size() > 0);
        AudioTrack speaker = Speaker.track;
        // A second start while running returns false.
        assertFalse(framing.start(false));
        int played = Speaker.played.size();
        waitFor(() -> Speaker.played.size() > played);
        // The running session keeps writing to the same AudioTrack it opened.
        assertTrue(speaker == Speaker.track);
        assertTrue(framing.stop());
        // stop releases the session's track, and a released AudioTrack reports
        // STATE_UNINITIALIZED.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, speaker.getState());
    }

    @Test
    public void theDumpMayBeStartedAndStoppedFromDifferentThreads() throws Exception {
        ExecutorService starter = Executors.newSingleThreadExecutor();
        // Passes if starting FramingDump on a worker thread and stopping it on the test thread
        // raises no exception.
        starter.submit(() -> FramingDump.getInstance().start()).get();
        FramingDump.getInstance().stop();
        starter.shutdown();
    }

    @Test
    public void aSessionLeavesTheAudioModeAsItFoundIt() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The mode is set before the session, so the check after stop shows it was put back to
        // this value.
        audio.setMode(AudioManager.MODE_IN_CALL);
        assertTrue(framing.create(16000, 125));
        assertTrue(framing.start(false));
        waitFor(() -> Speaker.played.size() > 0);
        assertTrue(framing.stop());
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
    }

    /**
     * Polls every 10 ms and fails with "timed out" after 5 s. The condition is checked before any
     * sleep, so one that already holds returns at once.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
