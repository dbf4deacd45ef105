/*
 * Reads the device accelerometer and passes x, y, z readings to registered listeners, at most
 * about once per configured interval. init must come first; every other state method throws
 * IllegalStateException until it has run. startListening registers a sensor callback. That
 * callback measures time with a Timer and notifies a snapshot of the listeners once enough time
 * has built up. After setContext registers it with an ActivityNotifier, the manager also receives
 * lifecycle callbacks. It uses them to stop the sensor on pause or stop and start it again on
 * resume.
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
 * Extends ActivityAdapter, so it can be registered as an activity listener. It only receives
 * lifecycle events after setContext has added it to an ActivityNotifier.
 */
public class AccelerometerManager extends ActivityAdapter{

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
	 * The first accelerometer that startListening finds. It is replaced every time listening
	 * starts.
	 */
	private Sensor sensor;

	/**
	 * Supported
	 */
	private Boolean supported;

	/**
	 * list of accelerometer listeners
	 */
	private ArrayList<AccelerometerListener> accelerometerListeners = new ArrayList<AccelerometerListener>();

	/**
	 * true if the manager was initialized
	 */
	private boolean initialized = false;

	/**
	 * Default interval of 1/30 s, about 0.0333 s. Sensor samples that arrive sooner are dropped
	 * rather than queued.
	 */
	private double updateIntervalInSeconds = 1.0 / 30.0;

    /**
     * Timer used to compute the elapsed time
     * in-between sensor raw data acquisitions.
     */
    private Timer updateTimer = new Timer();

    /**
     * Three positions describing the three axes (i.e., {@code x}, {@code y},
     * and {@code z}) of the linear acceleration.
     */
    private float[] linear_acceleration = new float[3];

	/**
	 * Used to stop listening when pause and back to listening when resume
	 */
	private boolean activityStoppedListening = false;

    /**
     * The sensor event listener, which collects raw data from the sensor.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {
    	
		// Changes in accuracy are ignored.
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Update the time elapsed between the latest sensor sample and
            // the prior one.
            updateTimer.update();

            // Get the accumulated time between the latest sensor sample and
            // the prior one.
            double deltaTimeInSeconds = updateTimer.getAccumTime().getTimeInSeconds();

            // Throttling: with samples arriving every 0.02 s and the default interval, the first
            // sample at 0.02 s is dropped. The second one, at 0.04 s, reaches 0.0333 s, so
            // listeners are notified and the timer restarts. Notifications therefore come at most
            // about every 0.04 s in this case.
            if (deltaTimeInSeconds >= updateIntervalInSeconds) {
                // Reset the time elapsed between the latest sensor sample and
                // the prior one.
                updateTimer.reset();

          		// The first three values of an accelerometer event are the x, y and z
          		// acceleration. The sample that passes the check is the one delivered; earlier
          		// dropped samples are not averaged in.
          		notifyAccelerationChanged(event.values[0], event.values[1], event.values[2]);
            }
        }
    };

	/**
	 * Runs on whatever thread delivers sensor events. It iterates a copied array, so listeners can
	 * be added or removed during the loop.
	 */
	private void notifyAccelerationChanged(float x, float y, float z) {
		// Retrieve an array with all the registered accelerometer listeners.
        AccelerometerListener[] listeners = toAccelerometerListenerArray();

        // Notify the accelerometer listeners of this event.
        for (AccelerometerListener listener : listeners) {
            listener.accelerometerUpdated(x, y, z);
        }
	}

    /**
     * Returns a fail proof shallow copy of the registered accelerometer
     * listeners.
     * 
     * @return an array with all the registered accelerometer listeners.
     */
    private AccelerometerListener[] toAccelerometerListenerArray() {
        AccelerometerListener[] listeners;

        // Synchronize its use.
        synchronized (this) {
            // Enlists the accelerometer listeners from this notifier.
            listeners = new AccelerometerListener[accelerometerListeners.size()];
            // The copy is made while holding the lock on this, which is also the lock used by add
            // and remove.
            listeners = accelerometerListeners.toArray(listeners);
        }

        return listeners;
    }

    /**
     * Adds the given accelerometer listener to this notifier.
     * 
     * @param listener
     *            The accelerometer listener to be added.
     */
    public void addAccelerometerListener(AccelerometerListener listener) {
        // Synchronize its use.
        synchronized (this) {
            // A null listener is rejected before the list is touched.
            if (listener == null) {
                throw new NullPointerException("The given listener cannot be null.");
            }

            // Add the accelerometer listener to this notifier if its not present.
            if (!accelerometerListeners.contains(listener)) {
                // Duplicates, judged by equals, are ignored, so each listener is notified once per
                // reading.
                accelerometerListeners.add(listener);
            }
        }
    }

	/**
	 * End the accelerometer manager
	 * (listening is not stopped here)
	 */
	public void end(){
		// Can only be called once for each init. A second call throws.
		if (!initialized) {
            throw new IllegalStateException("Trying to end a non initialized "
                    + getClass().getName() + " instance.");
        }
		
		// Only the context and the initialized flag are reset. Sensor registration and the
		// activity-listener registration from setContext stay in place. Stop listening first if
		// the sensor should stop.
		context = null;
		initialized = false;
	}

	/**
	 * Returns the update interval in seconds
	 * 
	 * @return configured update interval in seconds. The default (unconfigured) value is 0.0333...s = 1/30 (30 Hz).
	 */
	public double getUpdateIntervalInSeconds() {
		// Returns the configured value, or the default of 1/30 if it was never set.
		return updateIntervalInSeconds;
	}

	/**
	 * Inits the accelerometer manager.
	 *
	 * @param context Application context needed to have access to the Sensors
	 */
	public void init(Context context){
		
        // A second init without end throws. After end, init can be called again.
        if (initialized) {
			throw new IllegalStateException("Trying to initialize an already initialized "
                    + getClass().getName() + " instance.");
        }

		// The context is checked only after the initialized check.
		if (context == null) {
			throw new NullPointerException("The given context cannot be null.");
		}
		
		// init only stores the context. Registration for pause, resume and stop happens in
		// setContext, not here.
		this.context = context;
        this.initialized = true;

	}


	/**
	 * Does not throw, unlike the other query methods, so it can be called at any time.
	 */
	public boolean isInitialized() {
		return initialized;
	}


	/**
	 * Returns {@code true} if this manager is listening.
	 * 
	 * @return {@code true} if this manager is listening; {@code false}, otherwise.
	 */
	public boolean isListening() {
		// running reflects the result of the last registerListener call, and stopListening clears
		// it.
		if (!initialized) {
            throw new IllegalStateException("The instance has not been initialized yet.");
        }
		
        // Returns false if startListening found no accelerometer or if registration failed.
        return running;
    }

	/**
	 * Check if the hardware sensor exists on the platform.
	 */
	public boolean isSupported() {
		if (!initialized) {
            throw new IllegalStateException("The instance has not been initialized yet.");
        }
		
		// The result is worked out on the first call and cached for the life of the object. Later
		// calls, even after setContext or end and init, return the same value without checking the
		// sensors again.
		if (supported == null) {
			if (context != null) {
				// Also stores the SensorManager in the field, which stopListening relies on.
				sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				// Get all sensors in device
				List<Sensor> sensors = sensorManager.getSensorList(
						Sensor.TYPE_ACCELEROMETER);
	
				// True when at least one accelerometer sensor is listed.
				supported = Boolean.valueOf(sensors.size() > 0);
			} else {
				supported = Boolean.FALSE;
			}
		}
		return supported;
	}

    @Override
    public void onPause() {
        super.onPause();

        // Stops only while the sensor is active, and remembers in activityStoppedListening that it
        // should start again.
        if (initialized && running) {
            activityStoppedListening = true;
            stopListening();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts again only if a pause or stop turned listening off. Listening that the caller
        // stopped on purpose stays off.
        if (initialized && activityStoppedListening) {
            startListening();
            activityStoppedListening = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // When onPause has already run, running is false, so nothing happens here and the flag set
        // earlier stays set until onResume.
        if (initialized && running) {
            stopListening();
            activityStoppedListening = true;
        }
    }

    /**
     * Removes the given accelerometer listener from this notifier.
     * 
     * @param listener
     *            The accelerometer listener to be removed.
     */
    public void removeAccelerometerListener(AccelerometerListener listener) {
        // Synchronize its use.
        synchronized (this) {
            // Remove the accelerometer listener from this notifier.
            accelerometerListeners.remove(listener);
        }
    }

    /**
     * Removes all the accelerometer listeners from this notifier.
     */
    public void removeAllAccelerometerListeners() {
        // Synchronize its use.
        synchronized (this) {
            // Clear the accelerometer listeners from this notifier.
            accelerometerListeners.clear();
        }
    }

	/**
	 * Set the context on the activity
	 *
	 * @param context
	 */
	public void setContext(Context context){
		// Requires init, so the first context always comes from init.
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}
		
		// A null context is rejected before the old registration is undone.
		if (context == null) {
			throw new NullPointerException("The given context cannot be null.");
		}

		// We need to unregister us as activity listener from the old context
		if (this.context instanceof ActivityNotifier) {
			((ActivityNotifier) this.context).removeActivityListener(this);
		} else {
			// This also prints when the previous context was a plain Context, such as the one
			// first given to init. In that case nothing is unregistered.
			System.err.println("The given context is not an instance of ActivityNotifier. " +
					"Sensors might drain the battery.");
		}
		
		// Later calls to startListening and isSupported use this new context.
		this.context = context;

		// If we set the context again we again need to register us as activity listener
		if (this.context instanceof ActivityNotifier) {
			((ActivityNotifier) this.context).addActivityListener(this);
		} else {
			// When the new context is not an ActivityNotifier, the manager receives no pause or
			// stop events. The sensor then stays registered until stopListening is called.
			System.err.println("The given context is not an instance of ActivityNotifier. " +
					"Sensors might drain the battery.");
		}
	}

	/**
	 * Configure the update interval in seconds. The default value is 1/30 (30 Hz).
	 * 
	 * @param updateIntervalInSeconds
     *            The update interval in seconds to set.
	 */
	public void setUpdateIntervalInSeconds(double updateIntervalInSeconds) {
		// No validation is done. A value of 0 or less lets every sample through.
		this.updateIntervalInSeconds = updateIntervalInSeconds;
	}

	/**
	 * Starts listening to the accelerometer sensor
	 */
	public void startListening() {
		// Can be called again while already listening. The old registration is not removed first.
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		// Reset the timer.
        updateTimer.reset();
        
		// The SensorManager is fetched again each time, from the current context.
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		// Take all sensors in device
		List<Sensor> sensors = sensorManager.getSensorList(
				Sensor.TYPE_ACCELEROMETER);

		// With no accelerometer, nothing happens. running keeps its previous value and no error is
		// raised.
		if (sensors.size() > 0) {

			sensor = sensors.get(0);

			// running is set to whatever registerListener returns, so a failed registration leaves
			// it false.
			running = sensorManager.registerListener(
					sensorEventListener, sensor,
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
		
		// running is cleared before unregistering, so isListening reports false even if
		// unregistering throws.
		running = false;
		try {
			// When the SensorManager is still null because nothing was ever fetched, this call
			// does nothing.
			if (sensorManager != null && sensorEventListener != null) {
				sensorManager.unregisterListener(sensorEventListener);
			}
		} catch (Exception e) {}
	}
}
