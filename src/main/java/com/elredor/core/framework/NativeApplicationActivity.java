/*
 * The standalone host of the framework. onCreate sets a TouchEventsHandlingLayout as the whole
 * content, initializes NativeApplication on it and adds the engine's GL surface when there is one.
 * onDestroy ends the framework after the superclass's destroy. The back key and the screen-on flag
 * are also routed through this activity.
 */
package com.elredor.core.framework;

import android.os.Bundle;
import android.view.WindowManager;

import com.elredor.core.util.AbstractFragmentActivity;
import com.elredor.core.util.TouchEventsHandlingLayout;

/**
 * The application's start activity. It loads the engine, holds the application's views in a
 * TouchEventsHandlingLayout and runs the native application framework from creation to
 * destruction; the framework passes the activity's life cycle on to the engine.
 */
public class NativeApplicationActivity extends AbstractFragmentActivity {

	static {
		// Loaded once with the class, before onCreate can reach the framework or its native
		// methods.
		System.loadLibrary("engine");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final TouchEventsHandlingLayout layout = new TouchEventsHandlingLayout(this);
		setContentView(layout);

		// Initializing the framework tells the engine that the application was launched.
		NativeApplication.getInstance().init(this, this, layout, null, savedInstanceState);

		// With OpenGL the framework made the surface that the engine draws on: it is shown in the layout.
		if (NativeApplication.getInstance().getGLSurfaceView() != null) {
			layout.addView(NativeApplication.getInstance().getGLSurfaceView());
		}
	}

	@Override
	public void onDestroy() {
		// The framework's listeners hear the destruction (the engine is told it finished) before
		// the framework ends.
		super.onDestroy();

		NativeApplication.getInstance().end();
	}

	/**
	 * The engine handles the back key first; the default action (finishing the activity) runs only
	 * when the engine did not.
	 */
	@Override
	public void onBackPressed() {
		// Called directly rather than queued, because its boolean result is needed at once to
		// decide whether the default action runs.
		if (!NativeApplication.getInstance().nativeBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * Disabling the auto lock keeps the screen on while this activity is shown; enabling it lets
	 * the device lock as usual.
	 */
	public void setAutoLockEnabled(boolean enabled) {
		if (enabled) {
			// Clearing a flag that was never added has no effect, so enabling twice changes
			// nothing.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
