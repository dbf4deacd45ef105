/*
 * Fifteen callbacks cover launch, activation, suspension, resizing, orientation, a tick, returned
 * content and touches.
 */
package com.elredor.core.util;

import android.content.Intent;

/**
 * Listens to the native application's life cycle: the events that are passed on to the engine.
 */
public interface ApplicationLifeCycleListener {
	public void applicationActivated();

	public void applicationActivatingFromSuspension();

	public void applicationFinished();

	/**
	 * Takes the same three values as ActivityListener.onActivityResult.
	 */
	public void applicationHandleContent(int requestCode, int resultCode, Intent data);

	public void applicationLaunched(int width, int height);

	public void applicationOrientationChanged(int oldOrientation);

	public void applicationOrientationChanging(int newOrientation);

	public void applicationResized(int width, int height);

	public void applicationSuspended();

	public void applicationSuspending();

	public void applicationTick();

	/**
	 * A single touch gives its index and position, while the plural callbacks carry parallel
	 * arrays in which entry i of each array belongs to the same touch.
	 */
	public void applicationTouchBegins(int touchIndex, float x, float y);

	public void applicationTouchEnds(int touchIndex, float x, float y);

	public void applicationTouchesCancelled(int[] touchIndexes, float[] xs, float[] ys);

	public void applicationTouchesMoved(int[] touchIndexes, float[] xs, float[] ys);
}
