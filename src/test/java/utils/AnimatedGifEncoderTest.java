/*
 * Encodes a two-frame GIF with AnimatedGifEncoder and reads it back with javax.imageio. It checks
 * the frame count, that every pixel of the noise frame returns unchanged, and the colour of the
 * flat frame.
 */
package utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimatedGifEncoderTest {

    @Test
    public void framesDecodeAsEncodedPastAFullCodeTable() throws Exception {
        // 10,000 pixels of random palette colours fill the 4096-entry LZW table more than once
        int[] noise = new int[100 * 100];
        // A fixed seed keeps the noise, and so the encoded bytes, the same on every run.
        Random random = new Random(7);
        for (int i = 0; i < noise.length; i++) {
            int c = random.nextInt(256);
            // Each byte is split 3-3-2 into red, green and blue levels scaled to 0..255, giving
            // 256 distinct colours that fit one GIF colour table exactly. For example, c = 181
            // gives 0xFFB6B655.
            noise[i] = 0xFF000000 | (c >> 5) * 255 / 7 << 16 | ((c >> 2) & 7) * 255 / 7 << 8 | (c & 3) * 255 / 3;
        }
        Bitmap first = Bitmap.createBitmap(noise, 100, 100, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        second.eraseColor(0xFF20C050); // quantized to the nearest palette colour

        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(gif);
        encoder.addFrame(first);
        encoder.addFrame(second);
        encoder.finish();

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(gif.toByteArray())));
        // Passing true lets the reader scan the whole stream to count the frames.
        assertEquals(2, reader.getNumImages(true));
        assertArrayEquals(noise, reader.read(0).getRGB(0, 0, 100, 100, null, 0, 100));
        assertEquals(0xFF24B655, reader.read(1).getRGB(50, 50));
    }
}
