/*
 * Keeps the last display rotation and orientation it saw, reads both at init, and on each
 * configuration change compares the display rotation with the stored one. A different rotation
 * updates both stored values and notifies every OrientationListener twice, orientationChanging
 * first and orientationChanged second. The listener list is guarded by this object's lock, and
 * notification works on a copy taken under it. Until init, and after end, getCurrentOrientation
 * and setContext throw IllegalStateException and configuration changes are ignored.
 */
package com.elredor.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Follows the display rotation through the activity's configuration changes and tells its
 * listeners when the device turns. Orientations are the engine's values: 1 portrait, 2 landscape.
 */
public class OrientationManager extends ActivityAdapter {

	/**
	 * These are the values listeners receive, not Android's Configuration.ORIENTATION_ constants.
	 */
	private static final int PORTRAIT = 1;

	private static final int LANDSCAPE = 2;

	/**
	 * Context on Activity
	 */
	private Context context = null;

	/**
	 * list of orientation listeners
	 */
	private ArrayList<OrientationListener> orientationListeners = new ArrayList<OrientationListener>();

	/**
	 * true if the manager was initialized
	 */
	private boolean initialized = false;

	/**
	 * The display rotation (a Surface.ROTATION_ constant) last seen
	 */
	private int currentRotation;

	/**
	 * The orientation last seen, in the engine's values
	 */
	private int currentOrientation;

	private int getDisplayRotation() {
		// Reads the default display through the context currently held, so it follows setContext.
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}

	private static int toOrientation(Configuration configuration) {
		// Anything other than landscape, including an undefined orientation, counts as portrait.
		return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE : PORTRAIT;
	}

	private void notifyOrientationChanged(int oldOrientation) {
		// Retrieve an array with all the registered orientation listeners.
		OrientationListener[] listeners = toOrientationListenerArray();

		// Notify the orientation listeners of this event.
		for (OrientationListener listener : listeners) {
			// Called outside the lock on a copy, so a listener may add or remove listeners during
			// the callback.
			listener.orientationChanged(this, oldOrientation);
		}
	}

	private void notifyOrientationChanging(int newOrientation) {
		// Retrieve an array with all the registered orientation listeners.
		OrientationListener[] listeners = toOrientationListenerArray();

		// Notify the orientation listeners of this event.
		for (OrientationListener listener : listeners) {
			listener.orientationChanging(this, newOrientation);
		}
	}

	/**
	 * Returns a fail proof shallow copy of the registered orientation listeners.
	 */
	private OrientationListener[] toOrientationListenerArray() {
		OrientationListener[] listeners;

		// Synchronize its use.
		synchronized (this) {
			// Sized exactly, so toArray fills this array and returns it.
			listeners = new OrientationListener[orientationListeners.size()];
			listeners = orientationListeners.toArray(listeners);
		}

		return listeners;
	}

	/**
	 * Adds the given orientation listener to this notifier if it is not present.
	 */
	public void addOrientationListener(OrientationListener listener) {
		// Synchronize its use.
		synchronized (this) {
			if (listener == null) {
				throw new NullPointerException("The given listener cannot be null.");
			}

			// Duplicates, judged by equals, are ignored, so each listener hears each change once.
			if (!orientationListeners.contains(listener)) {
				orientationListeners.add(listener);
			}
		}
	}

	public void end() {
		if (!initialized) {
			throw new IllegalStateException("Trying to end a non initialized "
					+ getClass().getName() + " instance.");
		}

		// The stored rotation and orientation are left as they are, but a later init reads both
		// again.
		context = null;
		initialized = false;
	}

	/**
	 * Returns the current orientation: 1 portrait, 2 landscape.
	 */
	public int getCurrentOrientation() {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		return currentOrientation;
	}

	/**
	 * Inits the orientation manager with the rotation and orientation the context has now.
	 */
	public void init(Context context) {
		if (initialized) {
			throw new IllegalStateException("Trying to initialize an already initialized "
					+ getClass().getName() + " instance.");
		}

		if (context == null) {
			throw new NullPointerException("The given context cannot be null.");
		}

		this.context = context;
		// Stored as the baseline, so the first configuration change is compared with the rotation
		// at init and not with the field's default of 0.
		currentRotation = getDisplayRotation();
		currentOrientation = toOrientation(context.getResources().getConfiguration());
		initialized = true;
	}

	/**
	 * A configuration change that comes with another display rotation is told to the listeners:
	 * first orientationChanging with the new orientation, then orientationChanged with the old one.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (initialized) {
			int rotation = getDisplayRotation();

			// Only the rotation is compared: a change that keeps the rotation notifies no one,
			// while a turn from ROTATION_0 to ROTATION_180 notifies with portrait both before and
			// after.
			if (rotation != currentRotation) {
				// Saved before the update so that orientationChanged can report the orientation
				// the device left.
				int oldOrientation = currentOrientation;
				currentRotation = rotation;
				currentOrientation = toOrientation(newConfig);

				// Turning from ROTATION_0 in portrait to ROTATION_90 in landscape calls
				// orientationChanging with 2 and then orientationChanged with 1.
				notifyOrientationChanging(currentOrientation);
				notifyOrientationChanged(oldOrientation);
			}
		}
	}

	/**
	 * Removes the given orientation listener from this notifier.
	 */
	public void removeOrientationListener(OrientationListener listener) {
		// Synchronize its use.
		synchronized (this) {
			// An absent or null listener leaves the list unchanged.
			orientationListeners.remove(listener);
		}
	}

	/**
	 * Set the context on the activity
	 */
	public void setContext(Context context) {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		if (context == null) {
			throw new NullPointerException("The given context cannot be null.");
		}

		// We need to unregister us as activity listener from the old context
		if (this.context instanceof ActivityNotifier) {
			((ActivityNotifier) this.context).removeActivityListener(this);
		}

		this.context = context;

		// If we set the context again we again need to register us as activity listener
		if (this.context instanceof ActivityNotifier) {
			((ActivityNotifier) this.context).addActivityListener(this);
		}
	}
}
