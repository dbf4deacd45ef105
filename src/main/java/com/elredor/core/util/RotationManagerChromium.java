/*
 * Registers one SensorEventListener on the first rotation-vector sensor and turns each event into
 * a rotation matrix, then into Android's azimuth, pitch and roll, then into the W3C alpha, beta
 * and gamma, which every RotationListener receives in degrees. init must come first; until then,
 * and after end, the public methods other than adding and removing listeners throw
 * IllegalStateException. startListening and stopListening set running, and the onPause, onStop and
 * onResume overrides combine it with activityStoppedListening to stop while the activity is hidden
 * and to restart afterwards. The listener list is guarded by this object's lock, and notification
 * runs on a copy taken under it.
 */
package com.elredor.core.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads Android's rotation-vector sensor and hands the device rotation to its listeners as the
 * alpha, beta and gamma angles of a W3C device orientation event, in degrees.
 */
public class RotationManagerChromium extends ActivityAdapter {

	/**
	 * Whether it's running currently or not
	 */
	private boolean running = false;

	/**
	 * Context on Activity
	 */
	private Context context = null;

	/**
	 * Sensor manager object
	 */
	private SensorManager sensorManager;

	/**
	 * Set by the last startListening; unregistering goes through sensorEventListener alone and
	 * does not read this field.
	 */
	private Sensor sensor;

	/**
	 * Supported
	 */
	private Boolean supported;

	/**
	 * list of rotation listeners
	 */
	private ArrayList<RotationListener> rotationListeners = new ArrayList<RotationListener>();

	/**
	 * true if the manager was initialized
	 */
	private boolean initialized = false;

	/**
	 * Used to stop listening when pause and back to listening when resume
	 */
	private boolean activityStoppedListening = false;

	/**
	 * Its length of 9 makes getRotationMatrixFromVector write the 3x3 form in row order; this
	 * array and orientation are reused by every sensor event.
	 */
	private float[] rotationMatrix = new float[9];

	/**
	 * Android's azimuth, pitch and roll of the rotation matrix, in radians.
	 */
	private float[] orientation = new float[3];

	/**
	 * The sensor event listener, which collects raw data from the sensor.
	 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Both arrays are overwritten in place, so the only array allocated per event is the
			// returned angles.
			SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
			// getOrientation fills orientation and returns it, so the conversion reads this
			// event's azimuth, pitch and roll.
			double[] angles = toDeviceOrientationAngles(SensorManager.getOrientation(rotationMatrix, orientation));

			// Converted to degrees only here; an alpha of pi/2 radians, for example, is reported
			// as 90.
			notifyRotationUpdated(Math.toDegrees(angles[0]), Math.toDegrees(angles[1]), Math.toDegrees(angles[2]));
		}
	};

	/**
	 * The W3C device orientation angles, in radians, of the rotation whose Android azimuth, pitch
	 * and roll (from SensorManager.getOrientation) are given. The W3C turns the device by alpha
	 * about z, then by beta about its x, then by gamma about its y, with alpha in [0, 2pi), beta in
	 * [-pi, pi) and gamma in [-pi/2, pi/2). Android measures the azimuth and the pitch the other
	 * way round and gives the pitch in [-pi/2, pi/2] and the roll in [-pi, pi], so alpha is minus
	 * the azimuth, beta minus the pitch and gamma the roll. When the roll falls outside gamma's
	 * range (the screen faces down), the same rotation is written with alpha + pi, pi - beta and
	 * gamma - pi or gamma + pi.
	 */
	private static double[] toDeviceOrientationAngles(float[] orientation) {
		// A device lying face up and pointing north gives an azimuth, pitch and roll of 0, and so
		// an alpha, beta and gamma of 0.
		double alpha = -orientation[0];
		double beta = -orientation[1];
		double gamma = orientation[2];

		// Face down with a roll of 3.0 and a pitch of 0: alpha grows by pi, beta becomes pi - 0 =
		// pi, and gamma becomes 3.0 - pi, about -0.14, back inside [-pi/2, pi/2).
		if (gamma < -Math.PI / 2 || gamma >= Math.PI / 2) {
			alpha += Math.PI;
			beta = Math.PI - beta;
			gamma += (gamma < 0) ? Math.PI : -Math.PI;
		}

		// Only the flipped case can reach pi here; in that example a beta of pi becomes -pi, the
		// lower end of its range.
		if (beta >= Math.PI) {
			beta -= 2 * Math.PI;
		}

		// Adding 2pi before the remainder keeps alpha positive: an azimuth of 0.5 gives alpha
		// -0.5, returned as about 5.78 radians, or 331.4 degrees; an alpha of exactly 2pi wraps to
		// 0.
		return new double[] { (alpha + 2 * Math.PI) % (2 * Math.PI), beta, gamma };
	}

	private void notifyRotationUpdated(double alpha, double beta, double gamma) {
		// Retrieve an array with all the registered rotation listeners.
		RotationListener[] listeners = toRotationListenerArray();

		// Notify the rotation listeners of this event.
		for (RotationListener listener : listeners) {
			// Called on a copy outside the lock, so a listener may add or remove listeners during
			// the callback.
			listener.rotationUpdated(alpha, beta, gamma);
		}
	}

	/**
	 * Returns a fail proof shallow copy of the registered rotation listeners.
	 */
	private RotationListener[] toRotationListenerArray() {
		RotationListener[] listeners;

		// Synchronize its use.
		synchronized (this) {
			// Sized exactly, so toArray fills this array and returns it.
			listeners = new RotationListener[rotationListeners.size()];
			listeners = rotationListeners.toArray(listeners);
		}

		return listeners;
	}

	/**
	 * Adds the given rotation listener to this notifier if it is not present.
	 */
	public void addRotationListener(RotationListener listener) {
		// Synchronize its use.
		synchronized (this) {
			if (listener == null) {
				throw new NullPointerException("The given listener cannot be null.");
			}

			// Duplicates, judged by equals, are ignored, so each listener gets each update once.
			if (!rotationListeners.contains(listener)) {
				rotationListeners.add(listener);
			}
		}
	}

	/**
	 * End the rotation manager
	 * (listening is not stopped here)
	 */
	public void end() {
		if (!initialized) {
			throw new IllegalStateException("Trying to end a non initialized "
					+ getClass().getName() + " instance.");
		}

		// sensorManager, sensor and the cached supported answer are kept through end and a later
		// init.
		context = null;
		initialized = false;
	}

	/**
	 * Inits the rotation manager.
	 *
	 * @param context Application context needed to have access to the Sensors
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
	 * Check if the rotation-vector sensor exists on the platform.
	 */
	public boolean isSupported() {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		// Computed once, on the first call, from the context held then; later calls, even after
		// setContext, return the cached answer.
		if (supported == null) {
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			supported = Boolean.valueOf(sensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR).size() > 0);
		}
		return supported;
	}

	@Override
	public void onPause() {
		super.onPause();

		if (initialized && running) {
			// Remembered because stopListening clears running, so onResume cannot use running to
			// know that it should restart.
			activityStoppedListening = true;
			stopListening();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restarts only what a pause or a stop switched off; clearing the flag afterwards makes a
		// second onResume do nothing.
		if (initialized && activityStoppedListening) {
			startListening();
			activityStoppedListening = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// After onPause has stopped listening, running is false here, so this branch is skipped
		// and the flag from onPause stays.
		if (initialized && running) {
			stopListening();
			activityStoppedListening = true;
		}
	}

	/**
	 * Removes the given rotation listener from this notifier.
	 */
	public void removeRotationListener(RotationListener listener) {
		// Synchronize its use.
		synchronized (this) {
			// An absent or null listener leaves the list unchanged.
			rotationListeners.remove(listener);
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

	/**
	 * Starts listening to the rotation-vector sensor
	 */
	public void startListening() {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		// Unlike isSupported, this queries the sensor list on every start instead of using the
		// cached answer.
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR);

		// With no rotation-vector sensor nothing is registered, and running keeps its previous
		// value.
		if (sensors.size() > 0) {
			sensor = sensors.get(0);

			// running takes registerListener's result, so a refused registration leaves it false;
			// SENSOR_DELAY_GAME asks for the rate Android offers for games.
			running = sensorManager.registerListener(sensorEventListener, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Stop listening sensor
	 */
	public void stopListening() {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		// unregisterListener with the listener alone removes it from every sensor; sensorManager
		// is null only until the first isSupported or startListening.
		running = false;
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}
}
