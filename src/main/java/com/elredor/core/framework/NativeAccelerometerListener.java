/*
 * Forwards each accelerometer reading to the engine by wrapping the native call in a runnable
 * handed to NativeApplication.processEvent, with x, y and z captured as final values.
 */
package com.elredor.core.framework;

import com.elredor.core.util.AccelerometerListener;

/**
 * Hands the accelerations that the AccelerometerManager reports to the engine.
 */
public class NativeAccelerometerListener implements AccelerometerListener {
	@Override
	public void accelerometerUpdated(final float x, final float y, final float z) {
		NativeApplication.getInstance().processEvent(new Runnable() {
			@Override
			public void run() {
				nativeAccelerometerUpdated(x, y, z);
			}
		});
	}

	private native void nativeAccelerometerUpdated(float x, float y, float z);
}
