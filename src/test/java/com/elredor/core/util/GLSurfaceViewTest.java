/*
 * Checks, under Robolectric, how the GL surface view turns Android touch events into engine calls
 * and passes renderer callbacks on to every added renderer. Each test starts an app with a GL
 * surface of 100 by 100 and draws one frame. A fresh EngineTrace then records the engine calls
 * made after it, and the app is left after each test. event() builds a multi-pointer MotionEvent,
 * touch() dispatches it to a view, and idleFor() advances the main looper so that the time between
 * taps can be controlled.
 */
package com.elredor.core.util;

import static android.view.MotionEvent.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView.Renderer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elredor.EngineTrace;
import com.elredor.core.framework.LaunchedApp;
import com.elredor.core.gui.WebViewFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLSurfaceViewTest {
	private LaunchedApp launched;
	private EngineTrace trace;

	@Before
	public void launch() {
		launched = new LaunchedApp().withGL();
		launched.surface(100, 100);
		launched.frame();
		// The trace is made after the first frame, so that frame's engine calls are not among the
		// lines the tests compare.
		trace = new EngineTrace();
	}

	@After
	public void leave() {
		launched.leave();
	}

	/** An event whose pointers, ids 0, 1, ..., are at the given x, y pairs. */
	private static MotionEvent event(int action, float... xys) {
		// Two values make one pointer, so (10, 20, 30, 40) gives pointers 0 and 1; an odd trailing
		// value is ignored.
		int count = xys.length / 2;
		PointerProperties[] properties = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xys[2 * i];
			coords[i].y = xys[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; the remaining arguments set meta state, button
		// state, device, edge flags, source and flags to zero and both precisions to 1.
		return obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private void touch(View view, int action, float... xys) {
		view.dispatchTouchEvent(event(action, xys));
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void touchesAndTapsReachTheEngineWithIdsAndCoordinates() {
		GLSurfaceView view = launched.view;
		touch(view, ACTION_DOWN, 10, 20);
		// Pointer index 1 shifted into the action marks the second pointer as the one going down,
		// while the event still carries both pointers.
		touch(view, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 10, 20, 30, 40);
		touch(view, ACTION_MOVE, 11, 21, 31, 41);
		touch(view, ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, 11, 21, 31, 41);
		touch(view, ACTION_UP, 11, 21);
		touch(view, ACTION_DOWN, 5, 6);
		touch(view, ACTION_CANCEL, 5, 6);
		// Nothing reaches the engine on dispatch; the queued touches are delivered on the next
		// frame, in dispatch order, followed by nativeTick().
		assertEquals(asList(), trace.lines());
		launched.frame();
		assertEquals(asList("nativeTouchBegins(0, 10, 20)", "nativeTouchBegins(1, 30, 40)", "nativeTouchesMoved([2], [2], [2])",
				"nativeTouchEnds(1, 31, 41)", "nativeTouchEnds(0, 11, 21)", "nativeTouchBegins(0, 5, 6)",
				"nativeTouchesCancelled([1], [1], [1])", "nativeTick()"), trace.lines());

		// A new trace keeps the tap checks apart from the touches above.
		trace = new EngineTrace();
		touch(view, ACTION_DOWN, 7, 8);
		touch(view, ACTION_UP, 7, 8);
		// The 1000 ms gap leaves the tap at (7, 8) single, while the two taps at (3, 4), only 100
		// ms apart, make one double tap.
		idleFor(1000);
		touch(view, ACTION_DOWN, 3, 4);
		touch(view, ACTION_UP, 3, 4);
		idleFor(100);
		touch(view, ACTION_DOWN, 3, 4);
		touch(view, ACTION_UP, 3, 4);
		idleFor(1000);
		launched.frame();
		assertEquals(asList("nativeSingleTap(7, 8)"), trace.calls("nativeSingleTap"));
		assertEquals(asList("nativeDoubleTap(3, 4)"), trace.calls("nativeDoubleTap"));
	}

	@Test
	public void multiTouchMovesAndCancelsCarryEveryPointer() {
		final List<String> heard = new ArrayList<String>();
		// A listener added to the view hears moves and cancels at once, without a frame, with
		// every pointer's id and coordinates in pointer order.
		launched.view.addTouchListener(new TouchListener() {
			public void touchBegins(View view, int id, float x, float y) {
			}

			public void touchEnds(View view, int id, float x, float y) {
			}

			public void touchesMoved(View view, int[] ids, float[] xs, float[] ys) {
				heard.add("moved " + Arrays.toString(ids) + Arrays.toString(xs) + Arrays.toString(ys));
			}

			public void touchesCancelled(View view, int[] ids, float[] xs, float[] ys) {
				heard.add("cancelled " + Arrays.toString(ids) + Arrays.toString(xs) + Arrays.toString(ys));
			}
		});
		touch(launched.view, ACTION_MOVE, 1, 2, 3, 4);
		touch(launched.view, ACTION_CANCEL, 5, 6, 7, 8);
		assertEquals(asList("moved [0, 1][1.0, 3.0][2.0, 4.0]", "cancelled [0, 1][5.0, 7.0][6.0, 8.0]"), heard);
	}

	@Test
	public void aTouchOnTheWebViewIsHandedToTheGLSurface() {
		// A touch on a web view from the factory is forwarded to the GL surface and reaches the
		// engine on the next frame.
		View webView = WebViewFactory.createWebView(launched.activity, false, false);
		touch(webView, ACTION_DOWN, 12, 34);
		launched.frame();
		assertEquals(asList("nativeTouchBegins(0, 12, 34)"), trace.calls("nativeTouchBegins"));
	}

	@Test
	public void everyRendererGetsEachCallbackInTheOrderAdded() {
		final List<String> heard = new ArrayList<String>();
		// A fresh view, not the launched one, so that its renderer callbacks can be called
		// directly with null GL and config.
		GLSurfaceView view = new GLSurfaceView(launched.activity);
		for (final String name : asList("a", "b")) {
			view.addGLSurfaceViewRenderer(new Renderer() {
				public void onSurfaceCreated(GL10 gl, EGLConfig config) {
					heard.add("created " + name);
				}

				public void onSurfaceChanged(GL10 gl, int width, int height) {
					heard.add(width + "x" + height + " " + name);
				}

				public void onDrawFrame(GL10 gl) {
					heard.add("frame " + name);
				}
			});
		}
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 1, 2);
		view.onDrawFrame(null);
		// Each callback reaches all renderers, in the order they were added, before the next
		// callback starts.
		assertEquals(asList("created a", "created b", "1x2 a", "1x2 b", "frame a", "frame b"), heard);
	}
}
