/*
 * Converts byte arrays between ISO-8859-1 and UTF-8, and decodes bytes to text by guessing the
 * encoding from a byte-order mark, with UTF-8 and then ISO-8859-1 as fallbacks. Every conversion
 * swallows exceptions and returns null instead, so callers must test for null.
 */
package com.elredor.core.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public final class StringUtils {
	
	private StringUtils() {
		// Not instantiable
	}
	
	/**
	 * Each input byte becomes one ISO-8859-1 character, which is re-encoded as UTF-8; for example,
	 * byte 0xE9 becomes the two bytes 0xC3 0xA9. Null input yields null.
	 */
	public static byte[] fromAnsiToUnicode(byte[] ansiInput) {
		byte[] unicodeOutput = null;
		try {
			unicodeOutput = new String(ansiInput, "ISO-8859-1").getBytes("UTF-8");
	    } catch(Exception ex) {
	    }
	    return unicodeOutput;
	}
	
	/**
	 * Invalid UTF-8 decodes to replacement characters, and getBytes writes '?' for them and for
	 * any other character with no ISO-8859-1 form.
	 */
	public static byte[] fromUnicodeToAnsi(byte[] unicodeInput) {
		byte[] ansiOutput = null;
		try {
			ansiOutput = new String(unicodeInput, "UTF-8").getBytes("ISO-8859-1");
	    } catch(Exception ex) {
	    }
	    return ansiOutput;
	}
	
	/**
	 * Prints signed decimals with no trailing newline, so bytes above 0x7F appear negative; for
	 * example, 0xFF prints -1.
	 */
	public static void showByteArray(byte[] byteArray) {
		for(byte b : byteArray) {
 		    System.out.print(b+" ");
		}
	}
	
	public static String stringWithData(byte[] byteArray, String encoding) {
		String string = null;
		try {
		    Charset charset = Charset.forName(encoding);
		    ByteBuffer inputBuffer = ByteBuffer.wrap(byteArray);
		    CharsetDecoder decoder = charset.newDecoder();
		    // REPORT makes bad or unmappable bytes throw instead of being replaced, so a null
		    // result means the bytes are not valid in that encoding or the charset name is
		    // unknown.
		    decoder.onMalformedInput(CodingErrorAction.REPORT);
		    decoder.onUnmappableCharacter(CodingErrorAction.REPORT);

		    CharBuffer parsed = decoder.decode(inputBuffer);

		    string = parsed.toString();
		} catch (Exception e){

	    }
		return string;
	}
	
	public static String[] stringWithDataDetectEncoding(byte[] byteArray) {
		String string = null;
		String encoding = "";
		
		// BOM tests run only for arrays longer than four bytes. UTF-32 marks are checked first
		// because FF FE 00 00 also begins with the UTF-16LE mark FF FE.
		if (byteArray.length > 4) {
			if (byteArray[0] == (byte) 0x00 && byteArray[1] == (byte) 0x00 && byteArray[2] == (byte) 0xFE && byteArray[3] == (byte) 0xFF) { //UTF-32BE (big endian)
				string = stringWithData(byteArray, "UTF-32");
				encoding = "UTF-32";
			} else if (byteArray[0] == (byte) 0xFF && byteArray[1] == (byte) 0xFE && byteArray[2] == (byte) 0x00 && byteArray[3] == (byte) 0x00) { //UTF-32LE
				string = stringWithData(byteArray, "UTF-32");
				encoding = "UTF-32";
			} else if (byteArray[0] == (byte) 0xFE && byteArray[1] == (byte) 0xFF) { //UTF-16BE (big endian)
				string = stringWithData(byteArray, "UTF-16");
				encoding = "UTF-16";
			} else if (byteArray[0] == (byte) 0xFF && byteArray[1] == (byte) 0xFE) { //UTF-16LE
				string = stringWithData(byteArray, "UTF-16");
				encoding = "UTF-16";
			}
		}
		
		// Reached when there is no BOM or the BOM-selected decode failed.
		if (string == null) { //UTF-8
			encoding = "UTF-8";
			string = stringWithData(byteArray, encoding);
			
			if (string != null && string.startsWith("\uFEFF")) { //BOM
				string = string.replaceFirst("\uFEFF", "");
			}
		}
		
		// ISO-8859-1 maps every byte value to a character, so this last attempt also covers
		// invalid UTF-8 and empty results. An empty array ends here as "" labeled ISO-8859-1.
		if (string == null || string.isEmpty()) { //ISO-8859-1
			encoding = "ISO-8859-1";
			string = stringWithData(byteArray, encoding);
		}
		
		if (string == null) {
			encoding = "Proprietary";
		} 
		
		// Element 0 is the text and element 1 the name of the encoding used.
		return new String[] {string, encoding};
	}
	
}
