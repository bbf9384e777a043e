/*
 * Robolectric tests of FileContentCapturer.LoadFile, which decodes an image file and passes its
 * pixels to the engine under the capturer's id; ShadowFileContentCapturer records what each id
 * received. One test compares the recorded width, height, pixel bytes and update count with a
 * bitmap saved as PNG. The other checks that a missing or undecodable file returns false and
 * records nothing.
 */
package org.webrtc.videoengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import standin.ShadowFileContentCapturer;

@RunWith(RobolectricTestRunner.class)
public class FileContentCapturerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadFileHandsTheImagePixelsToTheEngineOnce() throws Exception {
        // A 3×2 ARGB_8888 bitmap with two set pixels. copyPixelsToBuffer gives 3 × 2 × 4 = 24
        // bytes as the expected payload, and lossless PNG keeps them exact.
        Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        image.setPixel(1, 0, Color.argb(255, 10, 20, 30));
        image.setPixel(2, 1, Color.RED);
        File file = tmp.newFile("still.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(image.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        ByteBuffer pixels = ByteBuffer.allocate(image.getByteCount());
        image.copyPixelsToBuffer(pixels);

        assertTrue(new FileContentCapturer(42).LoadFile(file.getPath()));

        ShadowFileContentCapturer.Image got = ShadowFileContentCapturer.image(42);
        assertEquals(3, got.width);
        assertEquals(2, got.height);
        assertArrayEquals(pixels.array(), got.pixels);
        // One load hands the image over exactly once.
        assertEquals(1, got.updates);
    }

    @Test
    public void aMissingOrUndecodableFileGivesFalseAndNothingToTheEngine() throws Exception {
        FileContentCapturer capturer = new FileContentCapturer(7);
        assertFalse(capturer.LoadFile(new File(tmp.getRoot(), "none.png").getPath()));

        File text = tmp.newFile("text.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes("UTF-8"));
        }
        // Robolectric's BitmapFactory can otherwise produce a bitmap from invalid data;
        // disallowing that makes the text file fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertFalse(capturer.LoadFile(text.getPath()));
        // Neither failed load registered anything for id 7.
        assertNull(ShadowFileContentCapturer.image(7));
    }
}
