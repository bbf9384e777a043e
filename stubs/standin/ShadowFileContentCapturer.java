// Stand-in for the native engine (nortaDex), which cannot be had: the native side of
// FileContentCapturer, which takes a still image as a video source. It keeps the last image handed
// to each native capturer.
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.videoengine.FileContentCapturer;

import java.util.HashMap;
import java.util.Map;

@Implements(FileContentCapturer.class)
public class ShadowFileContentCapturer {

    /** An image as the engine got it: its size and its first byteCount pixel bytes. */
    public static class Image {
        public final int width;
        public final int height;
        public final byte[] pixels;
        /** How many times the capturer handed an image over. */
        public final int updates;

        Image(int width, int height, byte[] pixels, int updates) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
            this.updates = updates;
        }
    }

    private static final Map<Long, Image> images = new HashMap<>();

    @Implementation
    protected void OnFileImgDataUpdate(byte[] data, int byteCount, int width, int height, long capturer) {
        synchronized (images) {
            Image old = images.get(capturer);
            byte[] pixels = new byte[byteCount];
            System.arraycopy(data, 0, pixels, 0, byteCount);
            images.put(capturer, new Image(width, height, pixels, old == null ? 1 : old.updates + 1));
        }
    }

    /** The image the engine holds for a native capturer, or null. */
    public static Image image(long capturer) {
        synchronized (images) {
            return images.get(capturer);
        }
    }

    public static void reset() {
        synchronized (images) {
            images.clear();
        }
    }
}
