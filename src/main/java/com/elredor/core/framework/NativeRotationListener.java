/*
 * Forwards each rotation reading (alpha, beta and gamma) to the engine by wrapping the native call
 * in a runnable handed to NativeApplication.processEvent.
 */
package com.elredor.core.framework;

import com.elredor.core.util.RotationListener;

/**
 * Hands the device rotation that the RotationManagerChromium reports, as angles in degrees, to the
 * engine.
 */
public class NativeRotationListener implements RotationListener {
	@Override
	public void rotationUpdated(final double alpha, final double beta, final double gamma) {
		NativeApplication.getInstance().processEvent(new Runnable() {
			@Override
			public void run() {
				nativeRotationUpdated(alpha, beta, gamma);
			}
		});
	}

	private native void nativeRotationUpdated(double alpha, double beta, double gamma);
}
