/*
 * Two threads share this object. Other threads add events to a list under the object's lock, and
 * on every onDrawFrame the GL thread copies the list, clears it and runs the copy outside the
 * lock. The renderer callbacks record the GL thread, the surface size and whether a context
 * exists. The surface listener clears that flag, and the activity callbacks pause and resume the
 * view, so init must supply the view before any activity callback arrives.
 */
package com.elredor.core.util;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the events handed to it on the GL thread of a GLSurfaceView, in the order they came, at
 * the start of the next frame; an event handed to it on the GL thread itself runs at once. It
 * tells whether GL is active (a GL context exists for the surface and the activity is not paused)
 * and the size of the surface, and pauses and resumes the surface with the activity.
 */
public class GLEventProcessor extends ActivityAdapter implements android.opengl.GLSurfaceView.Renderer,
		GLSurfaceViewListener {

	private boolean initialized = false;
	private GLSurfaceView glSurfaceView = null;

	/**
	 * The events waiting for the next frame.
	 */
	private ArrayList<Runnable> events = new ArrayList<Runnable>();

	/**
	 * Set on the GL thread when the context is made, cleared when the surface is destroyed.
	 */
	private volatile boolean surfaceCreated = false;
	private volatile boolean paused = false;
	/**
	 * The thread that draws the frames.
	 */
	private volatile Thread glThread = null;
	/**
	 * Both stay 0 until the first onSurfaceChanged, then hold the latest size the GL thread was
	 * given.
	 */
	private volatile int width = 0;
	private volatile int height = 0;

	public GLEventProcessor() {
		super();
	}

	public void init(GLSurfaceView glSurfaceView) {
		if (initialized) {
			throw new IllegalStateException("Trying to initialize an already initialized "
					+ getClass().getName() + " instance.");
		}

		if (glSurfaceView == null) {
			throw new NullPointerException("The given GL surface view cannot be null.");
		}

		this.glSurfaceView = glSurfaceView;
		initialized = true;
	}

	/**
	 * Events still waiting are dropped.
	 */
	public void end() {
		if (!initialized) {
			throw new IllegalStateException("Trying to end a non initialized "
					+ getClass().getName() + " instance.");
		}

		synchronized (this) {
			events.clear();
		}

		glSurfaceView = null;
		initialized = false;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isGLActive() {
		return surfaceCreated && !paused;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Runs the event at once on the GL thread (a synchronous call made there cannot wait for a
	 * frame); from another thread, queues it to run on the GL thread at the next frame, after the
	 * events queued before it.
	 */
	public void processEvent(Runnable event) {
		// glThread is null until the first frame, so before then every event is queued, even one
		// from the GL thread's own earlier callbacks.
		if (Thread.currentThread() == glThread) {
			event.run();
			return;
		}

		synchronized (this) {
			events.add(event);
		}
	}

	// /////////////////////////////////////////////////////////////////////
	// ///////////////////////////// RENDERER
	// /////////////////////////////////////////////////////////////////////

	@Override
	public void onDrawFrame(GL10 gl) {
		Runnable[] eventsToRun;
		// Recorded on every frame, so processEvent can tell whether it is being called on the
		// drawing thread.
		glThread = Thread.currentThread();

		synchronized (this) {
			// The list is copied and cleared under the lock, then run outside it, so events queued
			// meanwhile wait for the next frame instead of blocking. An event that calls
			// processEvent on this thread runs at once, inside the loop.
			eventsToRun = events.toArray(new Runnable[events.size()]);
			events.clear();
		}

		for (Runnable event : eventsToRun) {
			event.run();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		surfaceCreated = true;
	}

	// /////////////////////////////////////////////////////////////////////
	// //////////////////////// GL SURFACE VIEW LISTENER
	// /////////////////////////////////////////////////////////////////////

	@Override
	public void glSurfaceViewCreated(GLSurfaceView glSurfaceView) {
		// GL becomes active only when the GL thread has made the context (onSurfaceCreated).
	}

	@Override
	public void glSurfaceViewDestroyed(GLSurfaceView glSurfaceView) {
		surfaceCreated = false;
	}

	// /////////////////////////////////////////////////////////////////////
	// ///////////////////////////// ACTIVITY
	// /////////////////////////////////////////////////////////////////////

	/**
	 * The surface stops its GL thread with the activity (Android asks this of every
	 * GLSurfaceView). The events still waiting for a frame (the engine's suspending among them)
	 * run on the GL thread first: it runs queued events before it pauses.
	 */
	@Override
	public void onPause() {
		// paused is set before the view stops, so isGLActive already reports false while the last
		// queued events run.
		paused = true;
		// onDrawFrame never reads its GL argument, which is why null can be passed.
		glSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				onDrawFrame(null);
			}
		});
		glSurfaceView.onPause();
	}

	@Override
	public void onResume() {
		// The view resumes before paused is cleared, so isGLActive turns true only once the GL
		// thread may run again.
		glSurfaceView.onResume();
		paused = false;
	}
}
