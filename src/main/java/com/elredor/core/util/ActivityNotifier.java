/*
 * Only registration methods are declared; how events reach the listeners is left to the
 * implementer.
 */
package com.elredor.core.util;

/**
 * Passes activity events on to the registered activity listeners.
 */
public interface ActivityNotifier {
	public void addActivityListener(ActivityListener listener);

	public void removeActivityListener(ActivityListener listener);

	public void removeAllActivityListeners();
}
