/*
 * Checks where NativeApplication.processEvent sends an event. It may run at once on the caller's
 * thread, wait for the next frame on the GL thread, go to an external processor, or be dropped.
 * The route depends on whether a GLSurfaceView was set up, the event mode and the processor's
 * state. Each event records name@thread into ran, so order and thread can be checked; frame()
 * draws one frame on LaunchedApp's thread named GL.
 */
package com.elredor.core.framework;

import static com.elredor.core.framework.NativeApplication.ProcessEventMode.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.view.View;

import com.elredor.EngineTrace;
import com.elredor.core.util.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventRoutingTest {
	private LaunchedApp launched;
	private final List<String> ran = new ArrayList<String>();

	private Runnable event(final String name) {
		return new Runnable() {
			public void run() {
				ran.add(name + "@" + Thread.currentThread().getName());
			}
		};
	}

	@After
	public void leave() {
		launched.leave();
	}

	@Test
	public void withoutGLEventsRunAtOnceAndCancellableOnesAreDropped() {
		launched = new LaunchedApp();
		String main = Thread.currentThread().getName();
		launched.app.processEvent(event("a"));
		// b is dropped: with no GL surface a cancellable event does not run.
		launched.app.processEvent(event("b"), CANCEL_EVENT_IF_GL_INACTIVE);
		// With no processor to queue for, a queue-mode event runs at once too.
		launched.app.processEvent(event("c"), QUEUE_EVENT_IF_GL_INACTIVE);
		// A NativeApplication that was never initialised also runs the event at once.
		new NativeApplication().processEvent(event("uninitialized"));
		assertEquals(asList("a@" + main, "c@" + main), ran);
	}

	@Test
	public void withASurfaceThePauseHandsTheWaitingEventsToTheGLThreadBeforeItStops() throws Exception {
		launched = new LaunchedApp().withGL();
		EngineTrace trace = new EngineTrace();
		// The pause hands the waiting events to the GL thread, so nativeSuspending is written from
		// another thread and has to be awaited.
		launched.controller.pause();
		assertTrue(LaunchedApp.await(trace, "nativeSuspending()"));
		// Resumed so that the pause in leave() follows a resume.
		launched.controller.resume();
	}

	@Test
	public void withASurfaceEventsWaitForTheNextFrameOnTheGLThread() {
		launched = new LaunchedApp().withGL();
		EngineTrace trace = new EngineTrace();
		launched.app.processEvent(event("a"));
		launched.app.processEvent(event("b"), CANCEL_EVENT_IF_GL_INACTIVE);
		// Nothing runs on the caller's thread; both events wait for a frame.
		assertEquals(asList(), ran);
		launched.frame();
		assertEquals(asList("a@GL", "b@GL"), ran);
		// The launch queued by init went the same way.
		assertEquals(asList("nativeLaunched(0, 0)"), trace.calls("nativeLaunched"));

		// Disabled, the processor still takes queue-mode events; others run inline or are dropped.
		launched.app.disableGLEventProcessor();
		// After disabling, c is still queued and runs on the next frame, d runs at once on the
		// main thread, and e is dropped. That is why d comes before c in ran.
		launched.app.processEvent(event("c"), QUEUE_EVENT_IF_GL_INACTIVE);
		launched.app.processEvent(event("d"));
		launched.app.processEvent(event("e"), CANCEL_EVENT_IF_GL_INACTIVE);
		String main = Thread.currentThread().getName();
		launched.frame();
		assertEquals(asList("a@GL", "b@GL", "d@" + main, "c@GL"), ran);
	}

	@Test
	public void anExternalProcessorTakesEveryEvent() {
		launched = new LaunchedApp().withGL();
		final List<Runnable> taken = new ArrayList<Runnable>();
		// Once set, the external processor takes all three modes, even the cancellable one, and
		// none of them runs.
		launched.app.setExternalEventProcessor(new NativeApplication.ExternalEventProcessor() {
			public void processEvent(Runnable event) {
				taken.add(event);
			}
		});
		launched.app.processEvent(event("a"));
		launched.app.processEvent(event("b"), CANCEL_EVENT_IF_GL_INACTIVE);
		launched.app.processEvent(event("c"), QUEUE_EVENT_IF_GL_INACTIVE);
		launched.frame();
		assertEquals(3, taken.size());
		assertEquals(asList(), ran);
	}

	@Test
	public void afterKillGLSurfaceViewEventsRunInline() {
		launched = new LaunchedApp().withGL();
		// After the kill, the view is GONE and the renderer is paused, and a cancellable event
		// runs inline instead of being dropped.
		NativeApplication.killCurrentGLSurfaceView();
		launched.app.processEvent(event("a"), CANCEL_EVENT_IF_GL_INACTIVE);
		assertEquals(asList("a@" + Thread.currentThread().getName()), ran);
		assertEquals(View.GONE, launched.view.getVisibility());
		assertTrue(NativeApplication.isRendererPaused());
	}

	@Test
	public void setGLSurfaceViewMovesTheListenersToTheNewSurface() {
		launched = new LaunchedApp().withGL();
		GLSurfaceView old = launched.view;
		launched.view = new GLSurfaceView(launched.activity);
		// The listeners move to the new view, so the old view's callbacks reach the engine no
		// more.
		launched.app.setGLSurfaceView(launched.view);
		EngineTrace trace = new EngineTrace();
		old.onSurfaceCreated(null, null);
		old.onSurfaceChanged(null, 1, 2);
		old.onDrawFrame(null);
		assertEquals(asList(), trace.lines());
		// GL stays inactive until the new surface is created.
		assertFalse(launched.app.isGLActive());

		launched.surface(30, 40);
		launched.frame();
		// The new surface gives a resize and then a tick, and its width becomes the app's.
		assertEquals(asList("nativeResized(30, 40)", "nativeTick()"), trace.lines());
		assertEquals(30, launched.app.getWidth());
	}

	@Test
	public void pauseAndResumeRenderer() {
		launched = new LaunchedApp();
		// Without a GL surface view, pausing the renderer has no effect.
		NativeApplication.pauseRenderer();
		assertFalse(NativeApplication.isRendererPaused());
		launched.withGL();
		NativeApplication.pauseRenderer();
		assertTrue(NativeApplication.isRendererPaused());
		// A paused renderer switches the view to draw only when dirty.
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, launched.view.getRenderMode());
		NativeApplication.resumeRenderer();
		assertFalse(NativeApplication.isRendererPaused());
	}

	@Test
	public void framesTickTheEngineOnlyWhileGLIsActiveAndTheSizeFollowsTheSurface() {
		launched = new LaunchedApp().withGL();
		EngineTrace trace = new EngineTrace();
		// No tick before a surface exists.
		launched.frame();
		assertEquals(0, trace.calls("nativeTick").size());

		launched.surface(320, 480);
		launched.frame();
		assertEquals(1, trace.calls("nativeTick").size());
		assertEquals(asList("nativeResized(320, 480)"), trace.calls("nativeResized"));
		assertEquals(320, launched.app.getWidth());
		assertEquals(480, launched.app.getHeight());

		// A paused activity gets no tick; after resume the frames tick again.
		launched.controller.pause();
		launched.frame();
		assertEquals(1, trace.calls("nativeTick").size());
		launched.controller.resume();
		launched.frame();
		assertEquals(2, trace.calls("nativeTick").size());

		// Once the surface is destroyed, frames stop ticking the engine.
		launched.view.surfaceDestroyed(launched.view.getHolder());
		launched.frame();
		assertEquals(2, trace.calls("nativeTick").size());
	}
}
