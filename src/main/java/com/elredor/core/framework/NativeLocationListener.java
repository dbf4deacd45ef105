/*
 * Forwards each location fix to the engine as latitude, longitude, altitude, accuracy and fix
 * time, all read from the Location inside the runnable handed to NativeApplication.processEvent.
 */
package com.elredor.core.framework;

import android.location.Location;

import com.elredor.core.util.LocationManager;
import com.elredor.core.util.LocationManagerListener;

/**
 * Hands the location fixes that the LocationManager reports to the engine.
 */
public class NativeLocationListener implements LocationManagerListener {
	@Override
	public void locationChanged(final LocationManager locationManager, final Location location) {
		NativeApplication.getInstance().processEvent(new Runnable() {
			@Override
			public void run() {
				// getTime is the fix's time in milliseconds since the epoch.
				nativeLocationChanged(location.getLatitude(), location.getLongitude(), location.getAltitude(),
						location.getAccuracy(), location.getTime());
			}
		});
	}

	private native void nativeLocationChanged(double latitude, double longitude, double altitude, float accuracy, long timestamp);
}
