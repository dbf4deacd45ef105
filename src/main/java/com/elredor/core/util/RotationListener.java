/*
 * One call per sensor event, with the angles already converted to degrees by the manager.
 */
package com.elredor.core.util;

/**
 * Listens to the device rotation that the RotationManagerChromium reports, as the three angles
 * of a device orientation event in degrees: alpha [0, 360), beta [-180, 180), gamma [-90, 90).
 */
public interface RotationListener {
	public void rotationUpdated(double alpha, double beta, double gamma);
}
