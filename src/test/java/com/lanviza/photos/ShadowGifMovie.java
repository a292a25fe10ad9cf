/*
 * Gives Robolectric's Movie a decoder for GIF bytes. decodeByteArray checks the header and builds
 * a Movie reflectively. It then fills that Movie's shadow with the screen size and the summed
 * frame delays, which width, height and duration report. Playback calls succeed without drawing
 * anything.
 */
package com.lanviza.photos;

import android.graphics.Canvas;
import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test-side stand-in for the device's native GIF decoder behind android.graphics.Movie
 * (Robolectric has none and decodes nothing): reads a GIF's size and duration from its bytes.
 */
@Implements(Movie.class)
public class ShadowGifMovie {

    private int width;
    private int height;
    private int duration;

    @Implementation
    protected static Movie decodeByteArray(byte[] data, int offset, int length) {
        // Thirteen bytes cover the six-byte signature and version plus the seven-byte logical
        // screen descriptor read below. Shorter or non-GIF data yields null, as a failed decode
        // does.
        if (length < 13 || !new String(data, offset, 3).equals("GIF")) {
            return null;
        }
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        ShadowGifMovie shadow = Shadow.extract(movie);
        // Width and height are little-endian 16-bit values at offsets 6 to 9, so bytes 0x40 0x01
        // give 320.
        shadow.width = (data[offset + 6] & 0xFF) | (data[offset + 7] & 0xFF) << 8;
        shadow.height = (data[offset + 8] & 0xFF) | (data[offset + 9] & 0xFF) << 8;
        // the delays of the graphic control extensions, in 1/100 s
        for (int i = offset; i + 5 < offset + length; i++) {
            // Matches the extension introducer 0x21, the graphic control label 0xF9 and block size
            // 4. The delay sits two bytes on, little-endian, so 0x0A 0x00 adds 10 × 10 = 100 ms.
            if (data[i] == 0x21 && data[i + 1] == (byte) 0xF9 && data[i + 2] == 4) {
                shadow.duration += 10 * ((data[i + 4] & 0xFF) | (data[i + 5] & 0xFF) << 8);
            }
        }
        return movie;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        return duration;
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
    }
}
