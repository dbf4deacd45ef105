/*
 * One callback carries all three axis readings at once, as floats.
 */
package com.elredor.core.util;

/**
 * Listens to the accelerations that the AccelerometerManager reports.
 */
public interface AccelerometerListener {
	public void accelerometerUpdated(float x, float y, float z);
}
