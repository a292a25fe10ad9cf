package utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an animated, endlessly looping GIF89a: start, addFrame for each frame, finish. Every
 * frame is quantized to one fixed 3-3-2 bit palette of 256 colours and LZW-compressed.
 */
public class AnimatedGifEncoder {

	/**
	 * 5 hundredths is 50 ms per frame, so 20 frames per second.
	 */
	private static final int DELAY = 5; // per frame, in 1/100 s

	private OutputStream out;
	private boolean firstFrame;
	private int bitBuffer;
	private int bitCount;
	private int codeSize;

	public boolean start(OutputStream os) {
		out = os;
		firstFrame = true;
		// Only the signature goes here; the logical screen needs the first frame's size.
		return write("GIF89a".getBytes());
	}

	public boolean addFrame(Bitmap im) {
		int width = im.getWidth();
		int height = im.getHeight();
		int[] pixels = new int[width * height];
		im.getPixels(pixels, 0, width, 0, 0, width, height);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		if (firstFrame) {
			// logical screen of the first frame's size, with the global colour table
			writeShorts(frame, width, height);
			// 0xF7: a global table of 256 entries with 8-bit colour resolution. Background index 0
			// and aspect 0 follow.
			frame.write(0xF7);
			frame.write(0);
			frame.write(0);
			for (int i = 0; i < 256; i++) {
				// Index bits are rrrgggbb. For example, 255 maps to white and 0 to black.
				frame.write((i >> 5) * 255 / 7);
				frame.write(((i >> 2) & 7) * 255 / 7);
				frame.write((i & 3) * 255 / 3);
			}
			// NETSCAPE2.0 extension: loop forever
			frame.write(new byte[] { 0x21, (byte) 0xFF, 11 }, 0, 3);
			frame.write("NETSCAPE2.0".getBytes(), 0, 11);
			// Sub-block of 3: id 1, loop count 0 (forever), terminator.
			frame.write(new byte[] { 3, 1, 0, 0, 0 }, 0, 5);
			firstFrame = false;
		}
		// graphic control extension with the frame delay, then the image descriptor
		frame.write(new byte[] { 0x21, (byte) 0xF9, 4, 0 }, 0, 4);
		// Delay, then transparent index 0 and the block terminator. The packed byte 0 before them
		// sets no transparency.
		writeShorts(frame, DELAY, 0);
		frame.write(0x2C);
		writeShorts(frame, 0, 0, width, height);
		// No local colour table, not interlaced.
		frame.write(0);
		byte[] indexed = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Rounds each channel to the palette. For example, red 200 gives (1400 + 127) / 255 =
			// 5.
			indexed[i] = (byte) (((((p >> 16) & 0xFF) * 7 + 127) / 255) << 5
					| ((((p >> 8) & 0xFF) * 7 + 127) / 255) << 2 | ((p & 0xFF) * 3 + 127) / 255);
		}
		compress(frame, indexed);
		return write(frame.toByteArray());
	}

	public boolean finish() {
		// GIF trailer; nothing may be written after it.
		return write(new byte[] { 0x3B });
	}

	/**
	 * Flushes every chunk and reports an IOException as false instead of throwing.
	 */
	private boolean write(byte[] bytes) {
		try {
			out.write(bytes);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void writeShorts(ByteArrayOutputStream os, int... values) {
		for (int value : values) {
			os.write(value & 0xFF);
			os.write((value >> 8) & 0xFF);
		}
	}

	// LZW with 8-bit minimum code size; codes grow to 12 bits, then the table is cleared
	private void compress(ByteArrayOutputStream os, byte[] indexed) {
		// 256 is clear and 257 is end, so new codes start at 258.
		final int clear = 256;
		ByteArrayOutputStream codes = new ByteArrayOutputStream();
		Map<Integer, Integer> table = new HashMap<Integer, Integer>();
		int next = 258;
		codeSize = 9;
		bitBuffer = 0;
		bitCount = 0;
		writeCode(codes, clear);
		int prefix = indexed[0] & 0xFF;
		for (int i = 1; i < indexed.length; i++) {
			int k = indexed[i] & 0xFF;
			// The key is unique because prefix < 4096 and k < 256.
			Integer code = table.get(prefix << 8 | k);
			if (code != null) {
				prefix = code;
				continue;
			}
			// Widened before writing. With 9 bits, the first 10-bit code goes out once next is
			// 513.
			if (next > (1 << codeSize)) {
				codeSize++;
			}
			writeCode(codes, prefix);
			// A 12-bit table is full at 4096 codes: clear is sent and everything restarts at 9
			// bits.
			if (next < 4096) {
				table.put(prefix << 8 | k, next++);
			} else {
				writeCode(codes, clear);
				table.clear();
				next = 258;
				codeSize = 9;
			}
			prefix = k;
		}
		if (next > (1 << codeSize)) {
			codeSize++;
		}
		writeCode(codes, prefix);
		// the decoder has added one more entry by the time it reads the end code
		if (next >= (1 << codeSize) && codeSize < 12) {
			codeSize++;
		}
		writeCode(codes, clear + 1);
		// The last partial byte is padded with zero bits.
		if (bitCount > 0) {
			codes.write(bitBuffer);
		}
		// LZW minimum code size byte.
		os.write(8);
		byte[] data = codes.toByteArray();
		// Sub-blocks of at most 255 bytes, each led by its length. For example, 600 bytes give
		// 255, 255 and 90.
		for (int offset = 0; offset < data.length; offset += 255) {
			int length = Math.min(255, data.length - offset);
			os.write(length);
			os.write(data, offset, length);
		}
		os.write(0);
	}

	private void writeCode(ByteArrayOutputStream codes, int code) {
		// Codes are packed least significant bit first. At most 7 bits are pending plus 12, so an
		// int holds them.
		bitBuffer |= code << bitCount;
		bitCount += codeSize;
		while (bitCount >= 8) {
			codes.write(bitBuffer & 0xFF);
			bitBuffer >>>= 8;
			bitCount -= 8;
		}
	}
}
