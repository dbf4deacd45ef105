/*
 * Declares the one callback, which receives the reporting manager and the fix, on the main thread.
 */
package com.elredor.core.util;

import android.location.Location;

/**
 * Listens to the location fixes that the LocationManager reports.
 */
public interface LocationManagerListener {
	public void locationChanged(LocationManager locationManager, Location location);
}
