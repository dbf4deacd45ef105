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
 * alpha, beta and gamma angles of a device orientation event (in degrees), computed from the
 * rotation matrix as Chromium does.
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
	 * true if the mananger was initialized
	 */
	private boolean initialized = false;

	/**
	 * Used to stop listening when pause and back to listening when resume
	 */
	private boolean activityStoppedListening = false;

	private float[] rotationMatrix = new float[9];

	private double[] angles = new double[3];

	/**
	 * The sensor event listener, which collects raw data from the sensor.
	 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
			computeDeviceOrientationFromRotationMatrix(rotationMatrix, angles);

			notifyRotationUpdated(Math.toDegrees(angles[0]), Math.toDegrees(angles[1]), Math.toDegrees(angles[2]));
		}
	};

	/**
	 * The angles, in radians, of the 3x3 rotation matrix R as the W3C device orientation defines
	 * them: alpha [0, 2pi), beta [-pi, pi), gamma [-pi/2, pi/2).
	 */
	private static void computeDeviceOrientationFromRotationMatrix(float[] R, double[] values) {
		if (R[8] > 0) { // cos(beta) > 0
			values[0] = Math.atan2(-R[1], R[4]);
			values[1] = Math.asin(R[7]);
			values[2] = Math.atan2(-R[6], R[8]);
		} else if (R[8] < 0) { // cos(beta) < 0
			values[0] = Math.atan2(R[1], -R[4]);
			values[1] = -Math.asin(R[7]);
			values[1] += (values[1] >= 0) ? -Math.PI : Math.PI;
			values[2] = Math.atan2(R[6], -R[8]);
		} else if (R[6] > 0) { // cos(gamma) == 0, cos(beta) > 0
			values[0] = Math.atan2(-R[1], R[4]);
			values[1] = Math.asin(R[7]);
			values[2] = -Math.PI / 2;
		} else if (R[6] < 0) { // cos(gamma) == 0, cos(beta) < 0
			values[0] = Math.atan2(R[1], -R[4]);
			values[1] = -Math.asin(R[7]);
			values[1] += (values[1] >= 0) ? -Math.PI : Math.PI;
			values[2] = -Math.PI / 2;
		} else { // cos(beta) == 0: gimbal lock
			values[0] = Math.atan2(R[3], R[0]);
			values[1] = (R[7] > 0) ? Math.PI / 2 : -Math.PI / 2;
			values[2] = 0;
		}

		// alpha is in [-pi, pi]; it is moved into [0, 2pi).
		if (values[0] < 0) {
			values[0] += 2 * Math.PI;
		}
	}

	private void notifyRotationUpdated(double alpha, double beta, double gamma) {
		// Retrieve an array with all the registered rotation listeners.
		RotationListener[] listeners = toRotationListenerArray();

		// Notify the rotation listeners of this event.
		for (RotationListener listener : listeners) {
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
			activityStoppedListening = true;
			stopListening();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (initialized && activityStoppedListening) {
			startListening();
			activityStoppedListening = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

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

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR);

		if (sensors.size() > 0) {
			sensor = sensors.get(0);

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

		running = false;
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}
}
