/*
 * Public, mutable fields; ImageUtils fills them from an ARGB_8888 bitmap, four bytes per pixel.
 */
package com.elredor.core.util;

/**
 * An image's pixels with its width and height, as they are handed to the engine.
 */
public class ImageBytes {
	public byte[] pixels;
	public int width;
	public int height;

	public ImageBytes(byte[] pixels, int width, int height) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
	}
}
