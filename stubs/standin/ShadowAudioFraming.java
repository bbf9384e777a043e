// Stand-in for the native engine (nortaDex), which cannot be had: AudioFraming's native
// framingDSP. Each microphone frame goes to the far end; the far end's samples come back to play.
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;

import nortaDex.AudioFraming;

/**
 * The far end is played by the run: {@link #farEndSays(short[])} queues what it says, and
 * {@link #heardByFarEnd()} gives what the microphone sent it. A frame with nothing queued plays
 * silence.
 */
@Implements(AudioFraming.class)
public class ShadowAudioFraming {
    private static final ArrayDeque<Short> fromFarEnd = new ArrayDeque<>();
    private static short[] toFarEnd = new short[0];
    private static int sent;

    @Implementation
    protected static synchronized boolean framingDSP(short[] mic, short[] spk, int siz) {
        if (sent + siz > toFarEnd.length) {
            short[] grown = new short[Math.max(2 * toFarEnd.length, sent + siz)];
            System.arraycopy(toFarEnd, 0, grown, 0, sent);
            toFarEnd = grown;
        }
        System.arraycopy(mic, 0, toFarEnd, sent, siz);
        sent += siz;
        for (int i = 0; i < siz; i++) {
            Short sample = fromFarEnd.poll();
            spk[i] = sample == null ? 0 : sample;
        }
        return true;
    }

    /** Queues samples from the far end, played in the next frames. */
    public static synchronized void farEndSays(short[] samples) {
        for (short s : samples) {
            fromFarEnd.add(s);
        }
    }

    /** All the microphone samples sent to the far end so far. */
    public static synchronized short[] heardByFarEnd() {
        short[] copy = new short[sent];
        System.arraycopy(toFarEnd, 0, copy, 0, sent);
        return copy;
    }

    public static synchronized void reset() {
        fromFarEnd.clear();
        toFarEnd = new short[0];
        sent = 0;
    }
}
