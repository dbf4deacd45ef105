/*
 * GLSurfaceView calls these with itself as the view and with the coordinates from the MotionEvent
 * of the tap.
 */
package com.elredor.core.util;

import android.view.View;

/**
 * Listens to the taps on a view, with the position of the tap. A single tap is reported only once
 * it is sure not to be the first half of a double tap.
 */
public interface GestureListener {
	public void doubleTap(View view, float x, float y);

	public void singleTap(View view, float x, float y);
}
