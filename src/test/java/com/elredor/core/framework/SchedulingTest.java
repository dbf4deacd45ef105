/*
 * Checks the NativeApplication helpers that run an engine function after a delay, on the UI
 * thread, on other threads or on the GL thread. Each run shows up as a nativeCallFunction line in
 * EngineTrace, and calls() counts those lines. The trace lists the two ids in reverse order:
 * functionCallAfterDelay(1, 2, ...) yields nativeCallFunction(2, 1). Delays are driven by idling
 * Robolectric's main looper clock, so the tests never wait on real time except where the wall
 * clock matters.
 */
package com.elredor.core.framework;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elredor.EngineTrace;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {
	/**
	 * Both fields are created per test instance, so every test launches a fresh app and starts
	 * with an empty trace.
	 */
	private final LaunchedApp launched = new LaunchedApp();
	private final EngineTrace trace = new EngineTrace();

	@After
	public void leave() {
		launched.leave();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private int calls() {
		return trace.calls("nativeCallFunction").size();
	}

	@Test
	public void functionCallAfterDelayCallsTheEngineAfterTheDelayNotBefore() {
		NativeApplication.functionCallAfterDelay(1, 2, 1000);
		// After 999 ms of a 1000 ms delay nothing has run, and the last millisecond triggers
		// exactly one call.
		idleFor(999);
		assertEquals(0, calls());
		idleFor(1);
		assertEquals(asList("nativeCallFunction(2, 1)"), trace.calls("nativeCallFunction"));
	}

	@Test
	public void cancelStopsTheCallAndAnswersFalseForAnUnknownId() {
		long id = NativeApplication.functionCallAfterDelay(1, 2, 1000);
		assertTrue(NativeApplication.cancelFunctionCallAfterDelay(id));
		// A second cancel of the same id answers false, and so does an id that was never handed
		// out.
		assertFalse(NativeApplication.cancelFunctionCallAfterDelay(id));
		assertFalse(NativeApplication.cancelFunctionCallAfterDelay(id + 1));
		idleFor(2000);
		assertEquals(0, calls());
	}

	@Test
	public void aPausedSchedulerKeepsTheTimeLeft() throws Exception {
		NativeApplication.functionCallAfterDelay(1, 2, 10000);
		// The handler counts on the looper's clock, the pause on the wall clock: both move 1 s.
		Thread.sleep(1000);
		idleFor(1000);
		// Worked timing: of the 10 s delay, 1 s passes before the pause, leaving 9 s. The 20 s
		// spent paused don't count, so 7 s after resume is still short, and the further 2.1 s
		// crosses the 9 s.
		launched.controller.pause();
		idleFor(20000);
		assertEquals(0, calls());
		launched.controller.resume();
		idleFor(7000);
		assertEquals(0, calls());
		idleFor(2100);
		assertEquals(1, calls());
	}

	@Test
	public void foregroundRunsThroughProcessEventAndGUIOnTheUIThread() throws Exception {
		NativeApplication.functionCallInForeground(1, 2);
		// The foreground call is already in the trace when functionCallInForeground returns, so it
		// ran synchronously on the test thread.
		assertEquals(asList("nativeCallFunction(2, 1)"), trace.lines());
		Thread other = new Thread(new Runnable() {
			public void run() {
				NativeApplication.functionCallInGUI(3, 4);
			}
		});
		other.start();
		other.join();
		// From another thread the GUI call only runs once the main looper is idled, so at this
		// point the count is still 1.
		assertEquals(1, calls());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("nativeCallFunction(4, 3)", trace.lines().get(1));
	}

	@Test
	public void backgroundRunsInANewThreadOrThePool() throws Exception {
		NativeApplication.functionCallInBackground(1, 2, true, "key");
		NativeApplication.functionCallInBackground(3, 4, false, null);
		// await polls the trace, because these calls finish on other threads; both flag values,
		// one with a key and one with null, must reach the engine.
		assertTrue(LaunchedApp.await(trace, "nativeCallFunction(2, 1)"));
		assertTrue(LaunchedApp.await(trace, "nativeCallFunction(4, 3)"));
	}

	@Test
	public void glThreadCallsNeedASurfaceAndRunOnItsThread() throws Exception {
		try {
			// Before withGL there is no surface, so the call is refused with IllegalStateException
			// instead of being queued.
			NativeApplication.functionCallInGLThread(1, 2);
			fail();
		}
		catch (IllegalStateException expected) {
		}
		launched.withGL();
		NativeApplication.functionCallInGLThread(5, 6);
		assertTrue(LaunchedApp.await(trace, "nativeCallFunction(6, 5)"));
	}
}
