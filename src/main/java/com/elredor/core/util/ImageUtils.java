/*
 * Turns image files and bitmaps into raw pixel bytes. A file is decoded into a Bitmap, and a
 * Bitmap is converted to ARGB_8888 when needed, then copied into a byte array wrapped with its
 * size. Every failure ends in null rather than an exception.
 */
package com.elredor.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class ImageUtils {

	private ImageUtils() {
		// Not instantiable
	}

	/**
	 * Four bytes a pixel, R G B A (alpha premultiplied, as ARGB_8888 keeps them), row after row
	 * from the top. Returns null when the pixels cannot be read.
	 */
	public static byte[] getPixels(Bitmap bitmap) {
		try {
			if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
				// This makes a copy in the required format and leaves the caller's bitmap as it
				// is.
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
			}
			// Four bytes per pixel, so a 100 by 50 bitmap gives 20000 bytes.
			ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
			bitmap.copyPixelsToBuffer(buffer);
			return buffer.array();
		} catch (Exception e) {
			Log.log(Log.LogLevel.IDTK_LOG_ERROR, "Could not read the pixels of the bitmap.", e);
		} catch (OutOfMemoryError e) {
			Log.log(Log.LogLevel.IDTK_LOG_ERROR, "Not enough memory to read the pixels of the bitmap.", e);
		}
		return null;
	}

	/**
	 * Returns null when there is no bitmap or its pixels cannot be read.
	 */
	public static ImageBytes fromBitmapToImageBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		byte[] pixels = getPixels(bitmap);
		if (pixels == null) {
			return null;
		}
		return new ImageBytes(pixels, bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * Returns null when the file is missing or does not decode as an image.
	 */
	public static Bitmap loadBitmapFromFile(String absolutePath) {
		try (FileInputStream stream = new FileInputStream(absolutePath)) {
			return BitmapFactory.decodeStream(stream);
		} catch (IOException e) {
			return null;
		}
	}
}
