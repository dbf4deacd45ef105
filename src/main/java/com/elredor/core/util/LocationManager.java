/*
 * Registers one LocationListener with Android's location service for the GPS and network
 * providers, and passes each fix on to the registered LocationManagerListeners. init with an
 * activity must come first; until then, and after end, every public method except adding and
 * removing listeners and the lifecycle overrides throws IllegalStateException. startListening and
 * stopListening set running, and the onPause, onStop and onResume overrides use
 * activityStoppedListening to stop listening while the activity is hidden and to start again
 * afterwards. The listener list is guarded by this object's lock, and notification runs on a copy
 * taken under that lock.
 */
package com.elredor.core.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Hands the location fixes of Android's location service (GPS and network providers) to its
 * listeners.
 */
public class LocationManager extends ActivityAdapter {

	/**
	 * Both providers are tried in this order, and one the device lacks is skipped rather than
	 * failing the call.
	 */
	private static final String[] PROVIDERS = {
			android.location.LocationManager.GPS_PROVIDER,
			android.location.LocationManager.NETWORK_PROVIDER };

	/**
	 * Whether it's running currently or not
	 */
	private boolean running = false;

	/**
	 * The source of the location service; null before init and after end, when the public methods
	 * refuse to run.
	 */
	private Activity activity = null;

	/**
	 * Android's location service
	 */
	private android.location.LocationManager locationManager;

	/**
	 * list of location manager listeners
	 */
	private ArrayList<LocationManagerListener> locationManagerListeners = new ArrayList<LocationManagerListener>();

	/**
	 * true if the manager was initialized
	 */
	private boolean initialized = false;

	/**
	 * Used to stop listening when pause and back to listening when resume
	 */
	private boolean activityStoppedListening = false;

	/**
	 * The listener that receives the fixes from Android's location service.
	 */
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Runs on the main thread because startListening passes the main looper, and a fix
			// from either provider takes the same path.
			notifyLocationChanged(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private void notifyLocationChanged(Location location) {
		// Retrieve an array with all the registered location manager listeners.
		LocationManagerListener[] listeners = toLocationManagerListenerArray();

		// Notify the location manager listeners of this event.
		for (LocationManagerListener listener : listeners) {
			// Listeners are called outside the lock on the copy, so one may add or remove
			// listeners inside locationChanged without upsetting this loop.
			listener.locationChanged(this, location);
		}
	}

	/**
	 * Returns a fail proof shallow copy of the registered location manager listeners.
	 */
	private LocationManagerListener[] toLocationManagerListenerArray() {
		LocationManagerListener[] listeners;

		// Synchronize its use.
		synchronized (this) {
			// Sized exactly, so toArray fills this array and returns it instead of allocating
			// another.
			listeners = new LocationManagerListener[locationManagerListeners.size()];
			listeners = locationManagerListeners.toArray(listeners);
		}

		return listeners;
	}

	/**
	 * Adds the given location manager listener to this notifier if it is not present.
	 */
	public void addLocationManagerListener(LocationManagerListener listener) {
		// Synchronize its use.
		synchronized (this) {
			if (listener == null) {
				throw new NullPointerException("The given listener cannot be null.");
			}

			// contains uses equals, so a listener already present, or one equal to it, is not
			// added again and gets each fix only once.
			if (!locationManagerListeners.contains(listener)) {
				locationManagerListeners.add(listener);
			}
		}
	}

	/**
	 * End the location manager
	 * (listening is not stopped here)
	 */
	public void end() {
		if (!initialized) {
			throw new IllegalStateException("Trying to end a non initialized "
					+ getClass().getName() + " instance.");
		}

		// The service reference in locationManager is kept, so stopListening after a later init
		// can still remove updates requested earlier.
		activity = null;
		initialized = false;
	}

	/**
	 * Inits the location manager.
	 */
	public void init(Activity activity) {
		if (initialized) {
			throw new IllegalStateException("Trying to initialize an already initialized "
					+ getClass().getName() + " instance.");
		}

		if (activity == null) {
			throw new NullPointerException("The given activity cannot be null.");
		}

		// init does not register with the activity as an ActivityNotifier; only setActivity does
		// that.
		this.activity = activity;
		this.initialized = true;
	}

	/**
	 * Returns {@code true} if this manager is listening.
	 */
	public boolean isListening() {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		return running;
	}

	/**
	 * Returns {@code true} if the device has a GPS or network location provider.
	 */
	public boolean isSupported() {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		// getAllProviders also lists disabled providers, so this returns true on a device with GPS
		// hardware even when location is switched off; startListening also checks
		// isProviderEnabled.
		locationManager = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : PROVIDERS) {
			if (locationManager.getAllProviders().contains(provider)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();

		if (initialized && running) {
			// Remembered here because stopListening clears running, so onResume cannot use running
			// to know that it should restart.
			activityStoppedListening = true;
			stopListening();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restarts only what a pause or a stop switched off; the flag is cleared afterwards, so a
		// second onResume does nothing.
		if (initialized && activityStoppedListening) {
			startListening();
			activityStoppedListening = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// After onPause has already stopped listening, running is false here, so this branch is
		// skipped and the flag set by onPause stays for onResume.
		if (initialized && running) {
			stopListening();
			activityStoppedListening = true;
		}
	}

	/**
	 * Removes the given location manager listener from this notifier.
	 */
	public void removeLocationManagerListener(LocationManagerListener listener) {
		// Synchronize its use.
		synchronized (this) {
			// Removing a listener that is absent, or null, leaves the list unchanged.
			locationManagerListeners.remove(listener);
		}
	}

	/**
	 * Set the activity
	 */
	public void setActivity(Activity activity) {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		if (activity == null) {
			throw new NullPointerException("The given activity cannot be null.");
		}

		// We need to unregister us as activity listener from the old activity
		if (this.activity instanceof ActivityNotifier) {
			((ActivityNotifier) this.activity).removeActivityListener(this);
		}

		this.activity = activity;

		// If we set the activity again we again need to register us as activity listener
		if (this.activity instanceof ActivityNotifier) {
			((ActivityNotifier) this.activity).addActivityListener(this);
		}
	}

	/**
	 * Starts listening to the enabled GPS and network providers. The fixes arrive on the main
	 * thread, whichever thread calls this.
	 */
	public void startListening() {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		// The service is fetched again on each start, from the activity currently held.
		locationManager = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		for (String provider : PROVIDERS) {
			// A provider must both exist and be enabled; if neither does, no update is requested
			// and running keeps its previous value.
			if (locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider)) {
				// A minimum time of 0 ms and a minimum distance of 0 m ask for every fix the
				// provider produces.
				locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
				running = true;
			}
		}
	}

	/**
	 * Stop listening to the location providers
	 */
	public void stopListening() {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		// removeUpdates detaches locationListener from both providers in one call; locationManager
		// is null only until the first isSupported or startListening.
		running = false;
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
}
