/*
 * Keeps a context between init and end and fetches the vibrator service from it on each vibrate
 * call; every method but init throws IllegalStateException when the vibrator is not initialized.
 */
package com.elredor.core.util;

import android.content.Context;

/**
 * Vibrates the device through Android's vibrator service.
 */
public class Vibrator {

	/**
	 * Context on Activity
	 */
	private Context context = null;

	/**
	 * true if the vibrator was initialized
	 */
	private boolean initialized = false;

	public void end() {
		if (!initialized) {
			throw new IllegalStateException("Trying to end a non initialized "
					+ getClass().getName() + " instance.");
		}

		context = null;
		initialized = false;
	}

	public void init(Context context) {
		if (initialized) {
			throw new IllegalStateException("Trying to initialize an already initialized "
					+ getClass().getName() + " instance.");
		}

		if (context == null) {
			throw new NullPointerException("The given context cannot be null.");
		}

		this.context = context;
		initialized = true;
	}

	/**
	 * Only replaces the context: unlike OrientationManager.setContext, it registers with no
	 * ActivityNotifier.
	 */
	public void setContext(Context context) {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		if (context == null) {
			throw new NullPointerException("The given context cannot be null.");
		}

		this.context = context;
	}

	/**
	 * Vibrates the device for the given time.
	 *
	 * @param milliseconds the time to vibrate, in milliseconds
	 */
	public void vibrate(long milliseconds) {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		// Fetched on each call from the context held now, so a setContext takes effect from the
		// next vibration.
		android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The duration goes to Android unchanged; a call with 500 vibrates for half a second.
		vibrator.vibrate(milliseconds);
	}
}
