/*
 * Two public, mutable ints with no checks, so any value, even a negative one, is kept as given.
 */
package com.elredor.core.util;

/**
 * A width and a height, in pixels.
 */
public class Dimension2D {
	public int width;
	public int height;

	public Dimension2D(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
