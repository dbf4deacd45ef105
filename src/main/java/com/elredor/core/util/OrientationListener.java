package com.elredor.core.util;

/**
 * Listens to the orientation changes that the OrientationManager reports. Orientations are the
 * engine's values: 1 portrait, 2 landscape.
 */
public interface OrientationListener {
	/**
	 * Called after orientationChanging, with the orientation the device had before.
	 */
	public void orientationChanged(OrientationManager orientationManager, int oldOrientation);

	/**
	 * Called first, with the orientation the device is turning to.
	 */
	public void orientationChanging(OrientationManager orientationManager, int newOrientation);
}
