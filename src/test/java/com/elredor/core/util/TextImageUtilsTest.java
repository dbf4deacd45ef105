/*
 * Checks the rendering and measuring of text against Android Paint font metrics, under Robolectric
 * with the app launched for each test. createTextBitmap, statically imported from
 * NativeApplication, returns ImageBytes with a width, a height and four bytes per pixel.
 * measureText must report the same size the text renders at. getFontMetrics and
 * TextImageUtils.loadFontURL are checked on their own.
 */
package com.elredor.core.util;

import static com.elredor.core.framework.NativeApplication.*;
import static org.junit.Assert.*;

import android.graphics.Paint;

import com.elredor.core.framework.LaunchedApp;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextImageUtilsTest {
	private LaunchedApp launched;

	@Before
	public void launch() {
		launched = new LaunchedApp();
	}

	@After
	public void leave() {
		launched.leave();
	}

	/** Black left-aligned 20px sans-serif text; a width or height of 0 sets no limit. */
	private static ImageBytes text(String text, int width, int height) {
		// Positions as TextImageUtils takes them: font properties, alignment, width, height, border.
		return createTextBitmap(text, "sans-serif", 20, 0, 49, width, height, 0, 0, 0, 0, 1);
	}

	/**
	 * A default Paint at size 20 supplies the metrics that the expected line heights are built
	 * from.
	 */
	private static Paint.FontMetricsInt metrics() {
		Paint paint = new Paint();
		paint.setTextSize(20);
		return paint.getFontMetricsInt();
	}

	@Test
	public void textBitmapHasInkAndIsAsWideAsTheWidestLine() {
		ImageBytes one = text("Hi", 0, 0);
		Paint.FontMetricsInt fm = metrics();
		// One line is as tall as bottom minus top of the metrics.
		assertEquals(fm.bottom - fm.top, one.height);
		assertEquals(one.width * one.height * 4, one.pixels.length);
		int ink = 0;
		// Starting at index 3 and stepping by 4 counts the pixels whose fourth byte is non-zero.
		for (int i = 3; i < one.pixels.length; i += 4)
			ink += one.pixels[i] != 0 ? 1 : 0;
		assertTrue(ink > 10);
		ImageBytes two = text("i\nwide line", 0, 0);
		Dimension2D size = measureText("wide line", "sans-serif", 20, 0);
		assertEquals(size.width, two.width);
		// Two lines are twice one line tall, and the width is that of the widest line.
		assertEquals(2 * one.height, two.height);
		size = measureText("i\nwide line", "sans-serif", 20, 0);
		assertEquals(two.width, size.width);
		assertEquals(two.height, size.height);
		ImageBytes empty = text("", 0, 0);
		assertEquals(one.height, empty.height);
		// Empty text still renders one line tall with a non-zero width.
		assertTrue(empty.width > 0);
	}

	@Test
	public void textWrapsAtTheWidthAndIsCutToTheHeight() {
		int line = text("a", 0, 0).height;
		ImageBytes wrapped = text("aaaa bbbb cccc", 50, 0);
		// A 50-pixel limit puts each of the three words on its own line, and the bitmap takes
		// exactly the limit as its width.
		assertEquals(50, wrapped.width);
		assertEquals(3 * line, wrapped.height);
		Paint.FontMetricsInt fm = metrics();
		// This leaves room for two lines plus one pixel, which is less than three lines, so four
		// lines are cut to two.
		int twoLines = 2 * (fm.descent - fm.ascent) + 1;
		assertEquals(2 * line, text("a\nb\nc\nd", 0, twoLines).height);
		assertEquals(2 * line, text("a\nb\nc\nd", 50, twoLines).height);
		assertEquals(2 * line, text("aaaa bbbb cccc", 50, twoLines).height);
		// Narrower than a letter, each letter gets a line; lower than a line, the height sets no limit.
		assertEquals(2 * line, text("ab", 1, 0).height);
		// A height of 5 is below one line, so it sets no limit and both lines are kept.
		assertEquals(2 * line, text("a\nb", 0, 5).height);
	}

	@Test
	public void fontMetrics() {
		// Only the signs and the order of entries 0, 1, 2 and 4 are asserted.
		float[] m = getFontMetrics("sans-serif", 20, 0);
		assertTrue(m[0] < 0);
		assertTrue(m[1] < 0);
		assertTrue(0 < m[4] && m[4] < m[2]);
	}

	@Test
	public void loadsAFontFileOnceByName() {
		// An absolute path to the font in the test resources.
		String path = new File(getClass().getResource("CutiveMono.ttf").getPath()).getAbsolutePath();
		assertTrue(TextImageUtils.loadFontURL(FileSystem.StorageType.INTERNAL_STORAGE.ordinal(), path, null));
		// Loading the same file again, this time with a name, answers false.
		assertFalse(TextImageUtils.loadFontURL(FileSystem.StorageType.INTERNAL_STORAGE.ordinal(), path, "CUTIVEMONO"));
		// The loaded font is monospaced, the default one is not.
		assertEquals(measureText("iiii", "CutiveMono", 20, 0).width, measureText("MMMM", "cutivemono", 20, 0).width);
		assertNotEquals(measureText("iiii", "sans-serif", 20, 0).width, measureText("MMMM", "sans-serif", 20, 0).width);
		// A path to a file that does not exist answers false.
		assertFalse(TextImageUtils.loadFontURL(FileSystem.StorageType.INTERNAL_STORAGE.ordinal(), path + "x", "other"));
	}
}
