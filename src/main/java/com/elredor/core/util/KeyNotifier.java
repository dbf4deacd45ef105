/*
 * Uses the platform's View.OnKeyListener type, and removeAll clears every registration at once.
 */
package com.elredor.core.util;

import android.view.View;

/**
 * Passes key events on to the registered key listeners.
 */
public interface KeyNotifier {
	public void addOnKeyListener(View.OnKeyListener listener);

	public void removeOnKeyListener(View.OnKeyListener listener);

	public void removeAllOnKeyListeners();
}
