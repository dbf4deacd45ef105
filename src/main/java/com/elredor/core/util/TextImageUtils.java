/*
 * Renders text into ARGB_8888 bitmaps and returns their pixels, measures text and reports font
 * metrics; fonts loaded by loadFontURL are kept in a static cache. Drawing and measuring share one
 * path. refactorString pads empty lines, and newPaint builds the Paint from font, style bits,
 * alignment and outline width. computeTextProperty then uses splitString and
 * divideStringWithMaxWidth to cut the text into lines within the width and height limits. A width
 * of 0 turns off wrapping and makes the bitmap as wide as the widest line.
 */
package com.elredor.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elredor.core.framework.NativeApplication;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public final class TextImageUtils {

	/**
	 * Alignment codes that both computeX and newPaint compare against alignMode.
	 */
	private static final int ALIGNCENTER = 51;
	private static final int ALIGNLEFT = 49;
	private static final int ALIGNRIGHT = 50;

	/**
	 * Keyed by lower-cased name, so loadFontURL and newPaint match names case-insensitively. The
	 * cache is static and unsynchronized and is shared by all calls.
	 */
	private static HashMap<String, Typeface> fontMap = new HashMap<String, Typeface>();

	private static class TextProperty {
		int heightPerLine;
		String[] lines;
		int maxWidth;
		int totalHeight;

		TextProperty(int maxWidth, int heightPerLine, String[] lines) {
			super();
			this.maxWidth = maxWidth;
			this.heightPerLine = heightPerLine;
			// Example: 3 lines at 24 px each give a bitmap 72 px high.
			totalHeight = lines.length * heightPerLine;
			this.lines = lines;
		}
	}

	private TextImageUtils() {
		// Not instantiable
	}

	private static TextProperty computeTextProperty(String text, Paint paint,
			int width, int height) {
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// top is negative and bottom is positive, so this is the full vertical extent a line may
		// occupy.
		int heightPerLine = Math.abs(fontMetrics.top - fontMetrics.bottom);
		int maxWidth = 0;
		String[] lines = splitString(text, height, width, paint);

		// With zero width, the result fits the widest line, measured and rounded up.
		if (width == 0) {
			for (String line : lines) {
				int lineWidth = (int) Math.ceil(paint.measureText(line, 0,
						line.length()));
				if (lineWidth > maxWidth) {
					maxWidth = lineWidth;
				}
			}
		} else {
			maxWidth = width;
		}

		return new TextProperty(maxWidth, heightPerLine, lines);
	}

	/**
	 * The Paint's text align decides which edge sits at x. Right-aligned lines anchor at maxWidth
	 * and centered ones at half of it, for example 100 when maxWidth is 200; unknown modes give 0.
	 */
	private static int computeX(Paint paint, String line, int maxWidth,
			int alignMode) {
		int x = 0;
		switch (alignMode) {
		case ALIGNLEFT:
			break;
		case ALIGNRIGHT:
			x = maxWidth;
			break;
		case ALIGNCENTER:
			x = maxWidth / 2;
			break;
		default:
			break;
		}
		return x;
	}

	public static ImageBytes createTextBitmap(Context context, String text,
			String fontFamily, float fontSize, int fontProperties,
			int alignMode, int width, int height, float borderWidth, int color) {
		text = refactorString(text);
		Paint paint = newPaint(context, fontFamily, fontSize, fontProperties,
				alignMode, borderWidth, color);
		TextProperty textProperty = computeTextProperty(text, paint, width,
				height);
		Bitmap bmap = Bitmap.createBitmap(textProperty.maxWidth,
				textProperty.totalHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmap);
		// Starting at -top puts the first baseline low enough for the tallest glyph to reach row
		// 0; each later baseline is heightPerLine lower.
		int y = -paint.getFontMetricsInt().top;
		for (String line : textProperty.lines) {
			canvas.drawText(line,
					computeX(paint, line, textProperty.maxWidth, alignMode), y,
					paint);
			y += textProperty.heightPerLine;
		}

		// The result is null when ImageUtils.getPixels gives null.
		byte[] pixels = ImageUtils.getPixels(bmap);
		if (pixels == null) {
			return null;
		} else {

			return new ImageBytes(pixels, bmap.getWidth(), bmap.getHeight());
		}
	}

	/**
	 * Grows the span [start, i) one character at a time until its measured width reaches width,
	 * then closes a line. If a space lies after start, the line ends before that space and the
	 * next line begins at it; otherwise the break falls between characters. Example: width 100 and
	 * "aaa bbb", where "aaa bb" first measures 100, emits "aaa" and resumes measuring from index
	 * 3. Text left over after the loop becomes the last line.
	 */
	private static LinkedList<String> divideStringWithMaxWidth(Paint paint,
			String in, int width) {
		int i = 1;
		int lastIndex = 0;
		int start = 0;
		int len = in.length();
		int tempLen = 0;
		int spaceIndex = 0;
		LinkedList<String> lines = new LinkedList<String>();

		while (i <= len) {

			tempLen = (int) Math.ceil(paint.measureText(in, start, i));

			if (tempLen >= width) {

				String tempSubstring = in.substring(0, i);
				spaceIndex = tempSubstring.lastIndexOf(" ");
				// Only break at a space inside the current line
				if (spaceIndex > start) {
					lastIndex = spaceIndex;
					lines.add(in.substring(start, spaceIndex));
					i = lastIndex;
				} else {
					// An exact fit, or a single character wider than the width, keeps character i.
					// An overflow drops it, and it opens the next line.
					if (tempLen > width && i - 1 > start) {
						lines.add(in.substring(start, i - 1));
						lastIndex = i = i - 1;
					} else {
						lines.add(in.substring(start, i));
						lastIndex = i;
					}
				}
				start = lastIndex;
			}
			i = i + 1;
		}
		if (start < len) {

			lines.add(in.substring(start));
		}
		return lines;
	}

	public static float[] getFontMetrics(Context context, String fontFamily,
			int fontSize, int fontProperties) {
		// Alignment 0 and no border are passed, so only family, size and style affect the metrics.
		Paint paint = newPaint(context, fontFamily, fontSize, fontProperties,
				0, 0.0f, Color.WHITE);
		Paint.FontMetrics fm = paint.getFontMetrics();
		Rect xBounds = new Rect();
		Rect capBounds = new Rect();
		paint.getTextBounds("x", 0, 1, xBounds);
		paint.getTextBounds("A", 0, 1, capBounds);
		// In Android metrics ascent is negative and descent positive, so entries 0 and 1 are both
		// at most zero. The heights of "A" and "x" come from their drawn bounds, and the sixth
		// entry stays 0.
		float result[] = new float[6];
		// top
		result[0] = fm.ascent;
		// bottom
		result[1] = -fm.descent;
		// height
		result[2] = capBounds.height();
		// leading
		result[3] = fm.leading;
		// xHeight
		result[4] = xBounds.height();
		return result;
	}

	private static int getTypeFaceTypeFromFontProperties(int fontProperties) {
		// Bit 0 selects bold and bit 1 italic; for example, 3 gives BOLD_ITALIC and 0 gives
		// NORMAL. Other bits are ignored.
		boolean bold = (fontProperties & 1) > 0;
		boolean italic = (fontProperties & 2) > 0;
		if (bold && italic) {
			return Typeface.BOLD_ITALIC;
		} else if (bold) {
			return Typeface.BOLD;
		} else if (italic) {
			return Typeface.ITALIC;
		} else {
			return Typeface.NORMAL;
		}
	}

	/**
	 * The name defaults to the file name before its last dot, so "fonts/Foo.ttf" gives "Foo", or
	 * to the whole file name when it has no dot.
	 * Returns false when that name is already loaded or loading throws.
	 */
	public static boolean loadFontURL(int storageType, String fileURL, String name) {
		boolean loaded = false;

		// Without a given name, the file name without extension is used
		if (name == null || name.length() == 0) {
			File file = new File(fileURL);
			String fileName = file.getName();
			name = fileName.lastIndexOf(".") == -1 ? fileName : fileName.substring(0, fileName.lastIndexOf("."));
		}

		// Load font
		if (!fontMap.containsKey(name.toLowerCase())) {
			try {
				// App storage reads fileURL as an asset path through the application's activity;
				// any other storage type treats it as a filesystem path.
				if (FileSystem.storageType(storageType) == FileSystem.StorageType.APP_STORAGE) {
					Typeface tf = Typeface.createFromAsset(NativeApplication
							.getInstance().getActivity().getAssets(), fileURL);
					fontMap.put(name.toLowerCase(), tf);
				} else {
					Typeface tf = Typeface.createFromFile(fileURL);
					fontMap.put(name.toLowerCase(), tf);
				}
				loaded = true;

				// debugging
				Log.log(Log.LogLevel.IDTK_LOG_ERROR, "Font Loaded " + name);

			} catch (Exception e) {
				Log.log(Log.LogLevel.IDTK_LOG_ERROR,
						"Font Failed " + name + " " + e.getMessage());
				loaded = false;
			}
		}

		return loaded;
	}

	public static Dimension2D measureText(Context context, String text,
			String fontFamily, int fontSize, int fontProperties) {
		text = refactorString(text);
		Paint paint = newPaint(context, fontFamily, fontSize, fontProperties,
				0, 0.0f, Color.WHITE);
		// Width and height of 0 turn off wrapping and the line limit, so the width is the widest
		// line and the height is the line count times the line height.
		TextProperty textProperty = computeTextProperty(text, paint, 0, 0);

		return new Dimension2D(textProperty.maxWidth, textProperty.heightPerLine
				* textProperty.lines.length);
	}

	private static Paint newPaint(Context context, String fontFamily,
			float fontSize, int fontProperties, int alignMode,
			float borderWidth, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);
		// A positive border width draws glyph outlines of that thickness instead of filled glyphs.
		if (borderWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
		}

		try {
			// A cached font wins, and fontProperties are then ignored; otherwise a system family
			// of that name is created in the bold and italic style.
			if (fontMap.containsKey(fontFamily.toLowerCase())) {
				Typeface tf = fontMap.get(fontFamily.toLowerCase());
				paint.setTypeface(tf);
			} else {
				Typeface tf = Typeface.create(fontFamily.toLowerCase(),
						getTypeFaceTypeFromFontProperties(fontProperties));
				paint.setTypeface(tf);
			}
		} catch (Exception e) {
			// After any exception the family is retried in normal style.
			Typeface tf = Typeface.create(fontFamily.toLowerCase(),
					Typeface.NORMAL);
			paint.setTypeface(tf);
		}

		switch (alignMode) {
		case ALIGNLEFT:
			paint.setTextAlign(Paint.Align.LEFT);
			break;
		case ALIGNRIGHT:
			paint.setTextAlign(Paint.Align.RIGHT);
			break;
		case ALIGNCENTER:
			paint.setTextAlign(Paint.Align.CENTER);
			break;
		default:
			// Unknown modes center the text.
			paint.setTextAlign(Paint.Align.CENTER);
			break;
		}
		return paint;
	}

	

	/**
	 * Empty input becomes a single space. A newline at the start, or right after another newline,
	 * gets a space inserted before it, so no line is left empty. For example, "a\n\nb" becomes
	 * "a\n \nb" and splits into "a", " ", "b". lastIndex then jumps two places, past the inserted
	 * space and that newline.
	 */
	private static String refactorString(String stringWithFeeds) {
		if (stringWithFeeds.compareTo("") != 0) {
			StringBuilder sb = new StringBuilder(stringWithFeeds);
			int lastIndex = 0;
			int currIndex = sb.indexOf("\n");

			while (currIndex != -1) {
				if (currIndex == 0 || sb.charAt(currIndex - 1) == '\n') {
					sb.insert(lastIndex, " ");// Android doesn't recognizes
												// \n\n
					lastIndex = currIndex + 2;
				} else {
					lastIndex = currIndex + 1;
				}
				currIndex = sb.indexOf("\n", lastIndex);
				if (lastIndex > sb.length()) {
					break;
				} else if (currIndex == sb.length()) {
					break;
				}
			}
			return sb.toString();
		} else {
			return " ";
		}
	}

	/**
	 * maxLines is maxHeight / line height, for example 100 / 24 = 4. A maxHeight below one line
	 * gives 0, meaning no limit. split drops trailing empty strings, so trailing newlines add no
	 * lines.
	 */
	private static String[] splitString(String text, int maxHeight,
			int maxWidth, Paint paint) {
		String[] lines = text.split("\\n");
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int maxLines = maxHeight / (fm.descent - fm.ascent);

		// Wrapping applies only with a width limit. Collection stops once maxLines is reached, and
		// the trim below cuts a wrapped paragraph that pushed past the limit; for example, limit 4
		// with 3 lines plus a paragraph that wraps to 3 keeps 4.
		if (maxWidth != 0) {
			LinkedList<String> linesList = new LinkedList<String>();
			for (String line : lines) {
				float strWidth = (int) Math.ceil(paint.measureText(line));
				if (strWidth > maxWidth) {
					linesList
							.addAll(divideStringWithMaxWidth(paint, line,
									maxWidth));
				} else {
					linesList.add(line);
				}

				if (maxLines > 0) {
					if (linesList.size() >= maxLines) {
						break;
					}
				}
			}

			if (maxLines > 0) {
				if (linesList.size() > maxLines) {
					while (linesList.size() > maxLines) {
						linesList.removeLast();
					}
				}
			}

			lines = new String[linesList.size()];
			linesList.toArray(lines);
		} else if (maxLines > 0 && lines.length > maxLines) {
			LinkedList<String> linesList = new LinkedList<String>();
			for (int i = 0; i < maxLines; i++) {
				linesList.add(lines[i]);
			}
			lines = new String[linesList.size()];
			linesList.toArray(lines);
		}

		return lines;
	}

}
