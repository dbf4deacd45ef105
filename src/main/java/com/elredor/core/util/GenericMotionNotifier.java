/*
 * Uses the platform's View.OnGenericMotionListener type directly, and removeAll clears every
 * registration at once.
 */
package com.elredor.core.util;

import android.view.View;

/**
 * Passes generic motion events on to the registered generic motion listeners.
 */
public interface GenericMotionNotifier {
	public void addOnGenericMotionListener(View.OnGenericMotionListener listener);

	public void removeOnGenericMotionListener(View.OnGenericMotionListener listener);

	public void removeAllOnGenericMotionListeners();
}
