/*
 * Checks that CipherUtils.cipher and decipher invert each other for the same password, and that a
 * wrong password fails the padding check instead of giving other bytes.
 */
package com.elredor.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.BadPaddingException;

import org.junit.Test;

public class CipherUtilsTest {
	private static final byte[] DATA = "the framework's data".getBytes(StandardCharsets.UTF_8);

	@Test
	public void roundTripAndWrongPassword() throws Exception {
		byte[] ciphered = CipherUtils.cipher("password", DATA);
		assertFalse(Arrays.equals(DATA, ciphered));
		assertArrayEquals(DATA, CipherUtils.decipher("password", ciphered));
		assertThrows(BadPaddingException.class, () -> CipherUtils.decipher("wrong password", ciphered));
	}

	@Test
	public void keyIsTheFirst16BytesOfThePassword() throws Exception {
		// Only the first 16 bytes of the password count, so the 21-character password and its
		// 16-character prefix decipher alike.
		byte[] ciphered = CipherUtils.cipher("0123456789abcdefEXTRA", DATA);
		assertArrayEquals(DATA, CipherUtils.decipher("0123456789abcdef", ciphered));
	}
}
