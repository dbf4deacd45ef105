/*
 * A caller sets the delay and repeat, calls start with a stream, adds frames and calls finish; the
 * stream stays the caller's and is never closed here. The first addFrame writes the logical screen
 * descriptor and the global colour table before its own frame, and each frame is then a graphic
 * control extension, an image descriptor and LZW data built from each pixel's palette index. The
 * bit buffer and the 255-byte sub-block are shared by writeCode, writeDataByte and writeBlock, and
 * writeImageData empties both at the end of each frame.
 */
package selvinex.gif;

import android.graphics.Bitmap;

import com.elredor.core.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes an animated GIF (GIF89a) frame by frame: start writes the header, each addFrame one
 * image, and finish the trailer. Every frame is reduced to one fixed palette of 6 red, 7 green
 * and 6 blue levels (252 colours), written once as the global colour table, and its palette
 * indices are LZW-compressed. The logical screen takes the size of the first frame.
 */
public class AnimatedGifEncoder {
	/**
	 * 6 x 7 x 6 = 252 colours, which fit the 256-entry table; green gets the extra level.
	 */
	private static final int RED_LEVELS = 6;
	private static final int GREEN_LEVELS = 7;
	private static final int BLUE_LEVELS = 6;
	
	/**
	 * The frame's palette indices are bytes, so the LZW codes start at 8 bits: 256 is the clear
	 * code, 257 the end code, and at most 4096 codes (12 bits) fit before the table is cleared.
	 */
	private static final int MINIMUM_CODE_SIZE = 8;
	private static final int CLEAR_CODE = 1 << MINIMUM_CODE_SIZE;
	private static final int END_CODE = CLEAR_CODE + 1;
	private static final int MAXIMUM_CODES = 4096;
	
	private OutputStream out = null;
	/**
	 * In hundredths of a second, as the format stores it. Read by each addFrame, so it applies to
	 * the frames added after it is set.
	 */
	private int delay = 0;
	/**
	 * -1 writes no NETSCAPE2.0 block, so the animation plays once. 0 loops forever, n loops n
	 * times. Written with the first frame.
	 */
	private int repeat = -1;
	private boolean firstFrame = true;
	
	// The bits of the compressed data not yet written, and the data sub-block being filled.
	private int bitBuffer = 0;
	private int bitCount = 0;
	private byte[] block = new byte[255];
	private int blockLength = 0;
	
	public void setDelay(int milliseconds) {
		// 45 ms rounds to 5 hundredths, so 50 ms is written.
		delay = Math.round(milliseconds / 10f);
	}
	
	public void setFrameRate(float framesPerSecond) {
		// 30 frames per second gives 100 / 30 = 3.33, rounded to 3 hundredths, which plays at
		// about 33.3 frames per second.
		delay = Math.round(100f / framesPerSecond);
	}
	
	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}
	
	public void start(OutputStream out) throws IOException {
		this.out = out;
		// Reset so that the next frame after start writes a fresh screen descriptor.
		firstFrame = true;
		out.write("GIF89a".getBytes("US-ASCII"));
	}
	
	/**
	 * A null bitmap (an image that could not be decoded) adds no frame. A write failure is logged
	 * and leaves the file incomplete.
	 */
	public void addFrame(Bitmap bitmap) {
		if (bitmap == null) return;
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel, row after row, since the stride equals the width.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		
		try {
			if (firstFrame) {
				writeScreen(width, height);
				firstFrame = false;
			}
			
			// Graphic control extension: no disposal and no transparent colour, then the delay.
			out.write(0x21);
			out.write(0xF9);
			// The size of the block that follows, then its packed byte of 0.
			out.write(4);
			out.write(0);
			writeShort(delay);
			// The transparent colour index, unused because the flag in the packed byte is clear,
			// then the block terminator.
			out.write(0);
			out.write(0);
			
			// Image descriptor: the whole frame at the origin, no local colour table, not interlaced.
			out.write(0x2C);
			// Left and top are 0, and width and height are the frame's own, which may differ from
			// the screen size set by the first frame.
			writeShort(0);
			writeShort(0);
			writeShort(width);
			writeShort(height);
			out.write(0);
			
			byte[] indices = new byte[pixels.length];
			// Indices above 127 become negative bytes here, and writeImageData masks them back
			// with 0xFF.
			for (int i = 0; i < pixels.length; i++) indices[i] = (byte) paletteIndex(pixels[i]);
			writeImageData(indices);
		}
		catch (IOException e) {
			Log.log(Log.LogLevel.IDTK_LOG_ERROR, "Cannot write a GIF frame: " + e.getMessage(), e);
		}
	}
	
	public void finish() throws IOException {
		out.write(0x3B);
		out.flush();
	}
	
	/**
	 * The logical screen descriptor with the 256-entry global colour table (entries past the 252
	 * palette colours are black), then the loop count when one is set.
	 */
	private void writeScreen(int width, int height) throws IOException {
		writeShort(width);
		writeShort(height);
		// Global table present, 8 bits per primary, not sorted, 2^(7+1) entries.
		out.write(0xF7);
		out.write(0);
		out.write(0);
		for (int i = 0; i < 256; i++) {
			if (i < RED_LEVELS * GREEN_LEVELS * BLUE_LEVELS) {
				// The inverse of paletteIndex: index 228 gives red 5, green 3 and blue 0.
				int red = i / (GREEN_LEVELS * BLUE_LEVELS);
				int green = (i / BLUE_LEVELS) % GREEN_LEVELS;
				int blue = i % BLUE_LEVELS;
				// Levels are spread over 0 to 255: red 5 of 5 is 255, and green 3 of 6 is 3 * 255
				// / 6 = 127.
				out.write(red * 255 / (RED_LEVELS - 1));
				out.write(green * 255 / (GREEN_LEVELS - 1));
				out.write(blue * 255 / (BLUE_LEVELS - 1));
			}
			else {
				out.write(0);
				out.write(0);
				out.write(0);
			}
		}
		
		if (repeat >= 0) {
			out.write(0x21);
			out.write(0xFF);
			out.write(11);
			out.write("NETSCAPE2.0".getBytes("US-ASCII"));
			out.write(3);
			out.write(1);
			// The loop count of the NETSCAPE2.0 block; 0 loops forever.
			writeShort(repeat);
			out.write(0);
		}
	}
	
	/**
	 * The nearest level of each primary, which makes the index into the fixed palette.
	 */
	private static int paletteIndex(int color) {
		// Rounds each primary to its nearest level and drops alpha: for 0xFF8000, red is
		// (255*5+127)/255 = 5, green (128*6+127)/255 = 3 and blue 127/255 = 0, giving index
		// (5*7+3)*6+0 = 228.
		int red = (((color >> 16) & 0xFF) * (RED_LEVELS - 1) + 127) / 255;
		int green = (((color >> 8) & 0xFF) * (GREEN_LEVELS - 1) + 127) / 255;
		int blue = ((color & 0xFF) * (BLUE_LEVELS - 1) + 127) / 255;
		return (red * GREEN_LEVELS + green) * BLUE_LEVELS + blue;
	}
	
	/**
	 * LZW as GIF uses it: codes of a growing width, packed from the least significant bit, in
	 * sub-blocks of at most 255 bytes ended by an empty one. Each new string gets the next code;
	 * the width grows once that code no longer fits, and a full table is cleared.
	 */
	private void writeImageData(byte[] indices) throws IOException {
		// The minimum code size byte that precedes the data; the codes themselves start one bit
		// wider, at 9.
		out.write(MINIMUM_CODE_SIZE);
		
		HashMap<Integer, Integer> table = new HashMap<Integer, Integer>();
		int codeSize = MINIMUM_CODE_SIZE + 1;
		int nextCode = END_CODE + 1;
		// A clear code comes first so that a decoder begins from the initial table.
		writeCode(CLEAR_CODE, codeSize);
		
		// Needs a frame of at least one pixel; its first index starts the current string.
		int prefix = indices[0] & 0xFF;
		for (int i = 1; i < indices.length; i++) {
			int index = indices[i] & 0xFF;
			// The key is the prefix code times 256 plus the next byte, and prefix codes stay below
			// 4096, so two strings never share a key.
			Integer code = table.get((prefix << 8) | index);
			if (code != null) {
				// The longer string is already known, so it becomes the prefix and no code is
				// written yet.
				prefix = code;
				continue;
			}
			
			// The longest known string is written, and that string plus this byte gets the next
			// code.
			writeCode(prefix, codeSize);
			table.put((prefix << 8) | index, nextCode++);
			// Assigning code 512, for example, makes nextCode 513, which exceeds 1 << 9, so later
			// codes are written with 10 bits.
			if (nextCode > (1 << codeSize)) codeSize++;
			// Once code 4095 is assigned, a clear code is written at 12 bits and the table
			// restarts with 9-bit codes from 258.
			if (nextCode == MAXIMUM_CODES) {
				writeCode(CLEAR_CODE, codeSize);
				table.clear();
				codeSize = MINIMUM_CODE_SIZE + 1;
				nextCode = END_CODE + 1;
			}
			// The byte that could not extend the string starts the next one.
			prefix = index;
		}
		// The last pending string is written before the end code.
		writeCode(prefix, codeSize);
		writeCode(END_CODE, codeSize);
		
		// The final partial byte is padded with zero bits, and the buffer is reset so the next
		// frame starts on a byte boundary.
		if (bitCount > 0) writeDataByte(bitBuffer & 0xFF);
		bitBuffer = 0;
		bitCount = 0;
		if (blockLength > 0) writeBlock();
		// The empty sub-block that ends the image data.
		out.write(0);
	}
	
	private void writeCode(int code, int size) throws IOException {
		// Packs from the least significant bit: with 3 bits pending, a 9-bit code fills bits 3 to
		// 11, one byte is written and 4 bits remain; at most 7 plus 12 bits are ever held.
		bitBuffer |= code << bitCount;
		bitCount += size;
		while (bitCount >= 8) {
			writeDataByte(bitBuffer & 0xFF);
			bitBuffer >>>= 8;
			bitCount -= 8;
		}
	}
	
	private void writeDataByte(int value) throws IOException {
		block[blockLength++] = (byte) value;
		// A full 255-byte block is written at once, preceded by its length byte.
		if (blockLength == block.length) writeBlock();
	}
	
	private void writeBlock() throws IOException {
		out.write(blockLength);
		out.write(block, 0, blockLength);
		blockLength = 0;
	}
	
	private void writeShort(int value) throws IOException {
		// Little-endian, as the format stores it: 300 is written as 0x2C and then 0x01.
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
	}
}
