/*
 * Checks how the activity's life cycle, back key, window flags and headphone broadcasts reach the
 * engine, by filtering the trace for life cycle calls. Each test launches an activity that is set
 * up and given window focus; the trace is made before the launch, so the launch lines are seen.
 * Tests that need only later lines replace the trace first.
 */
package com.elredor.core.framework;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.elredor.EngineTrace;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NativeApplicationActivityTest {
	private EngineTrace trace;
	private ActivityController<NativeApplicationActivity> controller;

	@Before
	public void launch() {
		trace = new EngineTrace();
		// Window focus is what brings the activation and resize lines.
		controller = Robolectric.buildActivity(NativeApplicationActivity.class).setup().windowFocusChanged(true);
	}

	@After
	public void leave() {
		// Teardown runs only while the framework is initialised, so an activity is not paused
		// again after its framework has ended.
		if (NativeApplication.getInstance().isInitialized()) {
			controller.pause().stop().destroy();
		}
		NativeApplication.releaseInstance();
	}

	/** The engine's life cycle lines, in order, since the trace was made. */
	private List<String> lifeCycle() {
		List<String> calls = new ArrayList<String>();
		for (String line : trace.lines()) {
			// The prefixes cover several calls: Suspend matches nativeSuspending and
			// nativeSuspended, and Activat matches nativeActivated and
			// nativeActivatingFromSuspension.
			if (line.matches("native(Launched|Activat|Resized|Suspend|Finished|Headphones).*")) {
				calls.add(line);
			}
		}
		return calls;
	}

	@Test
	public void launchAndLeaveReachTheEngineAndEndTheFramework() {
		View decor = controller.get().getWindow().getDecorView();
		String size = decor.getWidth() + ", " + decor.getHeight();
		// The size goes into the message, so a failure shows the width and height.
		assertTrue(size, decor.getWidth() > 0 && decor.getHeight() > 0);
		// Created before the first layout, the window has no size yet; window focus activates and resizes.
		assertEquals(asList("nativeLaunched(0, 0)", "nativeActivated()", "nativeResized(" + size + ")"), lifeCycle());

		trace = new EngineTrace();
		controller.pause().stop().destroy();
		// Destroying the activity suspends and finishes the engine and ends the framework.
		assertEquals(asList("nativeSuspending()", "nativeSuspended()", "nativeFinished()"), lifeCycle());
		assertFalse(NativeApplication.getInstance().isInitialized());

		// A new activity initialises the framework again, and teardown then destroys it.
		controller = Robolectric.buildActivity(NativeApplicationActivity.class).setup().windowFocusChanged(true);
		assertTrue(NativeApplication.getInstance().isInitialized());
	}

	@Test
	public void returningTellsTheEngineItActivatesFromSuspension() {
		View decor = controller.get().getWindow().getDecorView();
		String resized = "nativeResized(" + decor.getWidth() + ", " + decor.getHeight() + ")";
		trace = new EngineTrace();
		// A pause without a stop gives no nativeSuspended.
		controller.pause().resume();
		assertEquals(asList("nativeSuspending()", "nativeActivatingFromSuspension()", "nativeActivated()", resized), lifeCycle());

		trace = new EngineTrace();
		// Going through stop adds nativeSuspended before activating from suspension.
		controller.pause().stop().restart().start().resume();
		assertEquals(asList("nativeSuspending()", "nativeSuspended()", "nativeActivatingFromSuspension()",
				"nativeActivated()", resized), lifeCycle());
	}

	@Test
	public void backKeyAsksTheEngineFirst() {
		NativeApplicationActivity activity = controller.get();
		// A down and an up give a single nativeBackPressed.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		assertEquals(asList("nativeBackPressed()"), trace.calls("nativeBackPressed"));
		// The stand-in answers false, so the default back action runs.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void autoLockDisabledKeepsTheScreenOn() {
		// The flag is applied by posted work, hence the idle before each check.
		NativeApplication.setAutoLockEnabled(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(keepsScreenOn());

		NativeApplication.setAutoLockEnabled(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(keepsScreenOn());
	}

	private boolean keepsScreenOn() {
		return (controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void headphonesPlugAfterTheFirstReachesTheEngine() {
		trace = new EngineTrace();
		// Only changes from the last state are reported: the first broadcast only sets the state,
		// and a repeat of the same state is ignored.
		plug(1);
		plug(1);
		assertEquals(asList(), lifeCycle());

		plug(0);
		plug(0);
		plug(1);
		assertEquals(asList("nativeHeadphonesUnplugged()", "nativeHeadphonesPluggedIn()"), lifeCycle());

		// Once the activity is paused the framework no longer listens.
		controller.pause();
		trace = new EngineTrace();
		// After the pause, even a change of state reaches the engine no more.
		plug(0);
		assertEquals(asList(), lifeCycle());
	}

	private void plug(int state) {
		// In the trace, state 1 shows as plugged in and 0 as unplugged.
		controller.get().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
