/*
 * Robolectric tests that drive the GIF extension through create, add and save, then inspect the
 * bytes that the save writes into a gallery entry. Each test first registers a stream for the
 * media/1 entry, so that it can capture what the save inserts. It then builds PNG data URLs from
 * pixel arrays and reads each frame's delay by walking the GIF's block structure. Finally it
 * decodes the whole file with the platform decoders. Before each test an app is launched and the
 * extension is initialised, and the app is left after the test.
 */
package selvinex.gif;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.elredor.EngineTrace;
import com.elredor.core.framework.LaunchedApp;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GifExportTest {
	private LaunchedApp launched;
	/**
	 * JUnit 4 makes a new test instance for every test method, so each test starts with its own
	 * extension and no ids left over from another test.
	 */
	private SelvinexGifJSExtension gif = new SelvinexGifJSExtension();

	@Before
	public void launch() {
		launched = new LaunchedApp();
		gif.init();
	}

	@After
	public void leave() {
		launched.leave();
	}

	/** A data URL of a PNG of the given pixels, 100 wide. */
	private static String png(int[] pixels) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The height is pixels.length / 100, so the array length must be a multiple of 100; for
		// example, 8000 pixels make a 100 by 80 bitmap.
		Bitmap.createBitmap(pixels, 100, pixels.length / 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		// NO_WRAP keeps the base64 text on one line, so the data URL contains no line breaks.
		return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	private static String png(int color) {
		int[] pixels = new int[100 * 80];
		Arrays.fill(pixels, color);
		return png(pixels);
	}

	/** What a save writes into the first gallery entry it inserts (media/1). */
	private ByteArrayOutputStream gallery() {
		ByteArrayOutputStream entry = new ByteArrayOutputStream();
		// The stream must be registered before save runs; the tests assume that the save inserts
		// its image as entry 1.
		Shadows.shadowOf(launched.activity.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), entry);
		return entry;
	}

	/** Each frame's delay (hundredths of a second), walking the GIF's blocks after its screen descriptor and table. */
	private static List<Integer> frameDelays(byte[] gif) {
		List<Integer> delays = new ArrayList<Integer>();
		int delay = 0;
		// Skips the 6-byte header and the 7-byte screen descriptor, whose packed byte 10 holds a
		// global colour table flag (0x80) and a size n; the table is 3 << (n + 1) bytes long, so n
		// = 7 gives 768 bytes and i = 781.
		int i = 13 + ((gif[10] & 0x80) != 0 ? 3 << ((gif[10] & 7) + 1) : 0);
		while (gif[i] != 0x3B) {
			// An image descriptor is 10 bytes; the 11th byte skipped here is the LZW minimum code
			// size, and its byte 9 holds the flag and size of the local colour table.
			if (gif[i] == 0x2C) {
				// A frame takes the delay of the last graphic control extension seen, because the
				// delay is never reset between frames.
				delays.add(delay);
				i += 11 + ((gif[i + 9] & 0x80) != 0 ? 3 << ((gif[i + 9] & 7) + 1) : 0);
			}
			else {
				// An extension starts with 0x21 and then a label; for 0xF9 the block size is at i
				// + 2, the flags are at i + 3, and the little-endian delay is at i + 4 and i + 5,
				// so the bytes 0x14 0x00 give 20.
				if (gif[i + 1] == (byte) 0xF9) delay = (gif[i + 4] & 0xFF) | (gif[i + 5] & 0xFF) << 8;
				i += 2;
			}
			while (gif[i] != 0) i += (gif[i] & 0xFF) + 1;
			i++;
		}
		return delays;
	}

	@Test
	public void savesAnAnimatedGifOfTheAddedFrames() throws Exception {
		// Noise makes a new LZW code for nearly every pixel, so the codes widen up to 12 bits and the table is cleared.
		int[] noise = new int[100 * 80];
		Random random = new Random(1);
		for (int i = 0; i < noise.length; i++) noise[i] = 0xFF000000 | random.nextInt(0x1000000);
		EngineTrace trace = new EngineTrace();
		ByteArrayOutputStream entry = gallery();
		gif.create("g", 10);
		gif.add("g", png(noise), 100);
		gif.add("g", png(Color.BLUE), 200);
		gif.save("g", 5);

		assertEquals(Arrays.asList("nativeSaveCallback(5, \"/external/images/media/1\")"), trace.calls("nativeSaveCallback"));
		byte[] bytes = entry.toByteArray();
		assertEquals("GIF89a", new String(bytes, 0, 6, "US-ASCII"));
		// The 100 ms and 200 ms given to add come out as 10 and 20 hundredths of a second.
		assertEquals(Arrays.asList(10, 20), frameDelays(bytes));
		Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(bytes));
		assertTrue(drawable instanceof AnimatedImageDrawable);
		assertEquals(AnimatedImageDrawable.REPEAT_INFINITE, ((AnimatedImageDrawable) drawable).getRepeatCount());
		Bitmap first = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(100, first.getWidth());
		assertEquals(80, first.getHeight());
		// At most 256 colours: each primary of each pixel lies near the original.
		for (int i = 0; i < noise.length; i++) {
			int pixel = first.getPixel(i % 100, i / 100);
			for (int shift = 0; shift < 24; shift += 8) {
				// Shifts 0, 8 and 16 cover blue, green and red but not alpha; each channel may
				// stray by at most 32 after the colours are reduced.
				assertTrue(i + ": " + Integer.toHexString(pixel), Math.abs((noise[i] >> shift & 0xFF) - (pixel >> shift & 0xFF)) <= 32);
			}
		}
	}

	@Test
	public void onlyImagesOfAKnownIdBecomeFrames() throws Exception {
		EngineTrace trace = new EngineTrace();
		ByteArrayOutputStream entry = gallery();
		gif.create("g", 10);
		gif.add("g", png(Color.GREEN), 100);
		// This and the next two inputs cannot be decoded as images, so they add no frames and the
		// save still succeeds.
		gif.add("g", "data:image/png;base64,AAAA", 100);
		gif.add("g", "data:image/png;base64,@@@@", 100);
		gif.add("g", "not an image", 100);
		gif.add("unknown", png(Color.RED), 100);
		// A save for an id that was never created still reports back, with the path "null".
		gif.save("unknown", 7);
		gif.save("g", 8);

		assertEquals(Arrays.asList("nativeSaveCallback(7, \"null\")", "nativeSaveCallback(8, \"/external/images/media/1\")"), trace.calls("nativeSaveCallback"));
		byte[] bytes = entry.toByteArray();
		assertEquals(Arrays.asList(10), frameDelays(bytes));
		// A solid colour survives the colour reduction exactly, so the pixel matches GREEN with no
		// tolerance.
		assertEquals(Color.GREEN, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(0, 0));
	}
}
