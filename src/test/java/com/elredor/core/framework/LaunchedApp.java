/*
 * Test helper that launches the app the way the program does. Construction sets up the activity
 * through Robolectric and then takes the NativeApplication instance. withGL() ends that instance
 * and initialises it again with a fresh GLSurfaceView, which the tests drive by hand. A
 * single-thread executor named GL stands in for the render thread, and frame() and onGLThread()
 * block until their work is done. leave() must run after each test, because it releases the
 * singleton.
 */
package com.elredor.core.framework;

import com.elredor.EngineTrace;
import com.elredor.core.util.GLSurfaceView;
import com.elredor.core.util.TouchEventsHandlingLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The app launched as the program does; withGL() gives the framework a GLSurfaceView whose frames the test draws on a GL thread of its own. */
public class LaunchedApp {
	public final ActivityController<NativeApplicationActivity> controller = Robolectric.buildActivity(NativeApplicationActivity.class).setup();
	public final NativeApplicationActivity activity = controller.get();
	/**
	 * Read after setup(), so this is the instance the activity's launch initialised.
	 */
	public final NativeApplication app = NativeApplication.getInstance();
	public GLSurfaceView view;
	private final ExecutorService glThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, "GL");
		}
	});

	public LaunchedApp withGL() {
		// Ended before the second init, so the framework is not initialised twice.
		app.end();
		view = new GLSurfaceView(activity);
		app.init(activity, activity, new TouchEventsHandlingLayout(activity), view, null);
		return this;
	}

	public void surface(int width, int height) {
		// Created and then changed, as a real surface reports them.
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, width, height);
	}

	public void frame() {
		onGLThread(new Runnable() {
			public void run() {
				view.onDrawFrame(null);
			}
		});
	}

	/** Runs the code on the GL thread and waits for it. */
	public void onGLThread(Runnable code) {
		try {
			// get() waits for the task; a failure on the GL thread comes back wrapped and is
			// rethrown as RuntimeException.
			glThread.submit(code).get();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void leave() {
		// Shutdown lets queued tasks finish and refuses new ones.
		glThread.shutdown();
		controller.pause().stop().destroy();
		NativeApplication.releaseInstance();
	}

	/** Waits up to 5 s for a line that another thread adds. */
	public static boolean await(EngineTrace trace, String line) throws InterruptedException {
		// At most 500 tries 10 ms apart, about 5 s; each try rereads the trace file.
		for (int i = 0; i < 500 && !trace.lines().contains(line); i++) {
			Thread.sleep(10);
		}
		return trace.lines().contains(line);
	}
}
