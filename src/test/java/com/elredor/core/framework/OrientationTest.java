/*
 * Checks how display rotations and configuration changes reach the engine and NativeApplication's
 * orientation state. EngineTrace records engine calls as text lines, and a test replaces trace
 * with a fresh one just before the step it watches, so calls made during launch don't count.
 * turn() sets the shadow display's rotation and feeds a changed copy of the configuration through
 * the activity controller. orientationCalls() then filters the trace down to the
 * orientation-change calls.
 */
package com.elredor.core.framework;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.Surface;

import com.elredor.EngineTrace;
import com.elredor.core.util.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrientationTest {
	private EngineTrace trace;
	private LaunchedApp launched;

	@Before
	public void launch() {
		trace = new EngineTrace();
		launched = new LaunchedApp();
	}

	@After
	public void leave() {
		launched.leave();
	}

	/** Turns the display and changes the configuration, as Android does to an activity that handles its changes. */
	private void turn(int rotation, int orientation, float fontScale) {
		shadowOf(launched.activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
		// Copying the current configuration keeps every other field, so only orientation and font
		// scale differ from what the activity already has.
		Configuration config = new Configuration(launched.activity.getResources().getConfiguration());
		config.orientation = orientation;
		config.fontScale = fontScale;
		launched.controller.configurationChange(config, launched.activity.getResources().getDisplayMetrics(), 0);
	}

	private List<String> orientationCalls() {
		List<String> calls = new ArrayList<String>();
		for (String line : trace.lines()) {
			// The shared prefix matches both the nativeOrientationChanging and the
			// nativeOrientationChanged lines.
			if (line.startsWith("nativeOrientationChang")) {
				calls.add(line);
			}
		}
		return calls;
	}

	@Test
	public void launchAndForceOrientationRequestUserWhenTheEngineAcceptsBoth() {
		// Both the launch and a later forceOrientation are expected to ask the engine with 2 and
		// then 1, and to leave the activity at SCREEN_ORIENTATION_USER.
		List<String> asks = asList("nativeAutoRotateOnInterfaceOrientationChange(2)", "nativeAutoRotateOnInterfaceOrientationChange(1)");
		assertEquals(asks, trace.calls("nativeAutoRotateOnInterfaceOrientationChange"));
		assertEquals(SCREEN_ORIENTATION_USER, launched.activity.getRequestedOrientation());
		assertEquals(1, NativeApplication.getDeviceOrientation());
		assertEquals(Surface.ROTATION_0, NativeApplication.getDeviceRotation());

		// Setting portrait first shows that forceOrientation overrides an orientation the activity
		// already requested, not only the default.
		launched.activity.setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
		trace = new EngineTrace();
		NativeApplication.forceOrientation();
		assertEquals(asks, trace.lines());
		assertEquals(SCREEN_ORIENTATION_USER, launched.activity.getRequestedOrientation());
	}

	@Test
	public void aTurnReachesTheEngineAsChangingThenChangedWhileGLIsActive() {
		// The surface is created by hand so the app has an active GL view; the last test shows a
		// turn is dropped without one.
		launched.view = new GLSurfaceView(launched.activity);
		NativeApplication.getInstance().setGLSurfaceView(launched.view);
		launched.view.onSurfaceCreated(null, null);
		trace = new EngineTrace();
		// A change that keeps the rotation is no turn.
		turn(Surface.ROTATION_0, Configuration.ORIENTATION_PORTRAIT, 1.5f);
		launched.frame();
		assertEquals(0, orientationCalls().size());

		turn(Surface.ROTATION_90, Configuration.ORIENTATION_LANDSCAPE, 1.5f);
		// Nothing reaches the engine until a frame runs, so the turn waits for the GL thread
		// instead of being sent during the configuration change.
		assertEquals(0, orientationCalls().size());
		launched.frame();
		// The two calls arrive in order, Changing before Changed, within that single frame.
		assertEquals(asList("nativeOrientationChanging(2)", "nativeOrientationChanged(1)"), orientationCalls());
	}

	@Test
	public void withoutGLATurnIsDroppedWhileTheDeviceOrientationFollows() {
		trace = new EngineTrace();
		// With no GL view the engine hears nothing, yet getDeviceOrientation and getDeviceRotation
		// already report the new state right after the change.
		turn(Surface.ROTATION_90, Configuration.ORIENTATION_LANDSCAPE, 1);
		assertEquals(0, orientationCalls().size());
		assertEquals(2, NativeApplication.getDeviceOrientation());
		assertEquals(Surface.ROTATION_90, NativeApplication.getDeviceRotation());
	}
}
