/*
 * Checks screen capture and saving images to the device gallery. captureScreen returns an
 * ImageBytes at the screen's size with four bytes per pixel. captureScreenAsync reports that same
 * size, together with the id it was given, to the engine once the main looper runs. The gallery
 * test registers an output stream on Robolectric's content resolver shadow to capture what a save
 * writes.
 */
package com.elredor.core.framework;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.elredor.EngineTrace;
import com.elredor.core.util.ImageBytes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {
	private LaunchedApp launched;

	@Before
	public void launch() {
		launched = new LaunchedApp();
	}

	@After
	public void leave() {
		launched.leave();
	}

	@Test
	public void captureScreenHasTheScreenSize() {
		ImageBytes screen = NativeApplication.captureScreen();
		assertEquals(NativeApplication.getScreenWidth(), screen.width);
		assertEquals(NativeApplication.getScreenHeight(), screen.height);
		// Four bytes per pixel, so a 480 by 800 screen would give 1,536,000 bytes.
		assertEquals(screen.width * screen.height * 4, screen.pixels.length);
	}

	@Test
	public void captureScreenAsyncHandsTheEngineTheImage() {
		EngineTrace trace = new EngineTrace();
		NativeApplication.captureScreenAsync(7);
		// The engine callback only appears after the main looper is idled.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("nativeScreenCaptureCallback(" + NativeApplication.getScreenWidth() + "x"
				+ NativeApplication.getScreenHeight() + ", 7)"), trace.calls("nativeScreenCaptureCallback"));
	}

	@Test
	public void savesOnlyImagesToTheGallery() throws Exception {
		ShadowContentResolver resolver = Shadows.shadowOf(launched.activity.getContentResolver());
		ByteArrayOutputStream row = new ByteArrayOutputStream();
		// The stream is bound to row 1, the row the first save inserts; decoding its bytes shows
		// the saved image kept its width of 3 pixels.
		resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), row);
		File png = File.createTempFile("shot", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(NativeApplication.saveImageToGallery(png.getAbsolutePath()));
		assertEquals(3, BitmapFactory.decodeByteArray(row.toByteArray(), 0, row.size()).getWidth());
		// A successful save leaves its row in place.
		assertTrue(resolver.getDeletedUris().isEmpty());
		// Overwriting the file with text makes it undecodable, so the second save fails.
		Files.write(png.toPath(), "not an image".getBytes());
		assertFalse(NativeApplication.saveImageToGallery(png.getAbsolutePath()));
		assertEquals(2, resolver.getInsertStatements().size());
		// The failed save still inserted row 2, and that row is deleted again, so no empty entry
		// stays in the gallery.
		assertEquals(Arrays.asList(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2")), resolver.getDeletedUris());
	}
}
