/*
 * Checks StringUtils' conversions between Latin-1 and UTF-8 bytes and its detection of an
 * encoding, using the same four-letter word in both encodings. These are plain JUnit tests and
 * need no Android runtime.
 */
package com.elredor.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class StringUtilsTest {
	/**
	 * The last byte is not valid UTF-8 on its own, so a UTF-8 decode of these bytes fails.
	 */
	private static final byte[] LATIN1 = { 'c', 'a', 'f', (byte) 0xE9 };
	private static final byte[] UTF8 = "caf\u00e9".getBytes(StandardCharsets.UTF_8);

	@Test
	public void ansiAndUnicodeRoundTrip() {
		assertArrayEquals(UTF8, StringUtils.fromAnsiToUnicode(LATIN1));
		assertArrayEquals(LATIN1, StringUtils.fromUnicodeToAnsi(UTF8));
	}

	@Test
	public void detectsTheEncodingAndFallsBackToIso88591() {
		// Detection answers a pair of the decoded string and the name of the charset it chose.
		assertArrayEquals(new String[] { "caf\u00e9", "UTF-8" }, StringUtils.stringWithDataDetectEncoding(UTF8));
		// Malformed UTF-8.
		assertArrayEquals(new String[] { "caf\u00e9", "ISO-8859-1" }, StringUtils.stringWithDataDetectEncoding(LATIN1));
		// Byte order marks: UTF-8's is dropped, UTF-16's picks UTF-16.
		assertArrayEquals(new String[] { "hi", "UTF-8" },
				StringUtils.stringWithDataDetectEncoding(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'h', 'i' }));
		assertArrayEquals(new String[] { "hi", "UTF-16" },
				StringUtils.stringWithDataDetectEncoding(new byte[] { (byte) 0xFF, (byte) 0xFE, 'h', 0, 'i', 0 }));
		// Empty input decodes to an empty string under the ISO-8859-1 fallback, not UTF-8.
		assertArrayEquals(new String[] { "", "ISO-8859-1" }, StringUtils.stringWithDataDetectEncoding(new byte[0]));
	}

	@Test
	public void stringWithDataAnswersNullForBadInputOrCharset() {
		// stringWithData answers null rather than throwing, both for bytes malformed in the
		// charset and for an unknown charset name.
		assertNull(StringUtils.stringWithData(LATIN1, "UTF-8"));
		assertNull(StringUtils.stringWithData(UTF8, "no-such-charset"));
	}
}
