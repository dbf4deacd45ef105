/*
 * Drains a stream into memory in 8192-byte chunks.
 */
package com.elredor.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class InputStreamUtils {

	private InputStreamUtils() {
		// Not instantiable
	}

	/**
	 * Reads the stream to its end and closes it, so callers may hand over a stream they opened
	 * only for this.
	 */
	public static byte[] loadDataFromInputStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			int read;
			// Only the bytes actually read are written, so a short final chunk adds no stale bytes
			// from the buffer.
			while ((read = inputStream.read(buffer)) != -1) {
				data.write(buffer, 0, read);
			}
		} finally {
			// The stream is closed in finally, so it is closed even when read throws, and the
			// exception still reaches the caller.
			inputStream.close();
		}
		return data.toByteArray();
	}
}
