/*
 * Converts the YuvImage's NV21 bytes over the requested rectangle to RGB pixels of a
 * BufferedImage, then writes that as JPEG through ImageIO. The result is ImageIO's, which is false
 * when no JPEG writer is found.
 */
package com.lanviza.photos;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Test-side stand-in for the device's native JPEG encoder behind YuvImage.compressToJpeg
 * (Robolectric has none and writes nothing): NV21 to JPEG with javax.imageio.
 */
@Implements(YuvImage.class)
public class ShadowNv21Jpeg {

    @RealObject
    private YuvImage yuvImage;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) throws IOException {
        byte[] data = yuvImage.getYuvData();
        int width = yuvImage.getWidth();
        int height = yuvImage.getHeight();
        BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int luma = data[y * width + x] & 0xFF;
                // NV21 stores the full Y plane first, then one interleaved V,U pair per 2×2 block.
                // For width 4 and pixel (3,1), the luma index is 7 and the pair starts at 8 + 0 +
                // 2 = 10.
                int chroma = width * height + (y >> 1) * width + (x & ~1);
                int v = (data[chroma] & 0xFF) - 128;
                int u = (data[chroma + 1] & 0xFF) - 128;
                // Full-range conversion; a value past 0..255, such as 200 + 1.402 × 100 = 340.2,
                // is clamped to 255.
                int r = clamp(luma + 1.402 * v);
                int g = clamp(luma - 0.344 * u - 0.714 * v);
                int b = clamp(luma + 1.772 * u);
                image.setRGB(x - rect.left, y - rect.top, r << 16 | g << 8 | b);
            }
        }
        return ImageIO.write(image, "jpg", stream);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
