/*
 * Holds four listener lists, each guarded by the view's lock. Adds reject null and skip
 * duplicates, and removing an absent entry does nothing. Every dispatch copies its list under the
 * lock and calls the copy outside it, so a listener may add or remove listeners while it is being
 * called. Renderer callbacks arrive on the GL thread and surface and touch events on the UI
 * thread, so the lists are read from both. Touch events go first to a GestureDetector, whose taps
 * reach the gesture listeners, and then to the touch listeners.
 */
package com.elredor.core.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The drawing surface of the engine. It is its own renderer and hands every renderer callback to
 * the renderers added to it, in the order they were added. It turns its touches into TouchListener
 * calls and its single and double taps into GestureListener calls, and tells its
 * GLSurfaceViewListeners when its surface is created or destroyed.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView implements android.opengl.GLSurfaceView.Renderer {

	/**
	 * The OpenGL ES client version of the context this view asks for.
	 */
	private static final int EGL_VERSION = 2;

	/**
	 * These are plain ArrayLists, and every read and write goes through a synchronized block on
	 * this view.
	 */
	private ArrayList<GLSurfaceViewListener> glSurfaceViewListeners = new ArrayList<GLSurfaceViewListener>();
	private ArrayList<Renderer> renderers = new ArrayList<Renderer>();
	private ArrayList<TouchListener> touchListeners = new ArrayList<TouchListener>();
	private ArrayList<GestureListener> gestureListeners = new ArrayList<GestureListener>();

	/**
	 * Created once in the constructor, and fed every touch event before the touch listeners see
	 * it.
	 */
	private GestureDetector gestureDetector;

	public GLSurfaceView(Context context) {
		super(context);

		// The client version must be set before the renderer, which starts the GL thread.
		setEGLContextClientVersion(EGL_VERSION);
		// setRenderer may be called only once on a GLSurfaceView, so further renderers are added
		// to the list, and this view's own callbacks forward to them.
		setRenderer(this);

		// A single tap is confirmed only once no second tap can follow, so a double tap gives no
		// single tap.
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				GestureListener[] listeners = toGestureListenerArray();

				for (GestureListener listener : listeners) {
					listener.singleTap(GLSurfaceView.this, event.getX(), event.getY());
				}

				// Returns true even with no gesture listeners; onTouchEvent ignores the detector's
				// answer anyway.
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent event) {
				GestureListener[] listeners = toGestureListenerArray();

				for (GestureListener listener : listeners) {
					listener.doubleTap(GLSurfaceView.this, event.getX(), event.getY());
				}

				return true;
			}
		});
	}

	// /////////////////////////////////////////////////////////////////////
	// ////////////////////////// LISTENER LISTS
	// /////////////////////////////////////////////////////////////////////

	private GLSurfaceViewListener[] toGLSurfaceViewListenerArray() {
		// The copy lets callers iterate without holding the lock while listeners run, and it keeps
		// the order in which the listeners were added.
		synchronized (this) {
			return glSurfaceViewListeners.toArray(new GLSurfaceViewListener[glSurfaceViewListeners.size()]);
		}
	}

	private Renderer[] toRendererArray() {
		synchronized (this) {
			return renderers.toArray(new Renderer[renderers.size()]);
		}
	}

	private TouchListener[] toTouchListenerArray() {
		synchronized (this) {
			return touchListeners.toArray(new TouchListener[touchListeners.size()]);
		}
	}

	private GestureListener[] toGestureListenerArray() {
		synchronized (this) {
			return gestureListeners.toArray(new GestureListener[gestureListeners.size()]);
		}
	}

	public void addGLSurfaceViewListener(GLSurfaceViewListener listener) {
		synchronized (this) {
			if (listener == null) {
				throw new NullPointerException("The given listener cannot be null.");
			}

			// Adding the same listener twice keeps one entry, so it is never called twice for one
			// event; contains compares with equals.
			if (!glSurfaceViewListeners.contains(listener)) {
				glSurfaceViewListeners.add(listener);
			}
		}
	}

	public void removeGLSurfaceViewListener(GLSurfaceViewListener listener) {
		synchronized (this) {
			glSurfaceViewListeners.remove(listener);
		}
	}

	public void addGLSurfaceViewRenderer(Renderer renderer) {
		synchronized (this) {
			if (renderer == null) {
				throw new NullPointerException("The given renderer cannot be null.");
			}

			if (!renderers.contains(renderer)) {
				renderers.add(renderer);
			}
		}
	}

	public void removeGLSurfaceViewRenderer(Renderer renderer) {
		synchronized (this) {
			renderers.remove(renderer);
		}
	}

	public void addTouchListener(TouchListener listener) {
		synchronized (this) {
			if (listener == null) {
				throw new NullPointerException("The given listener cannot be null.");
			}

			if (!touchListeners.contains(listener)) {
				touchListeners.add(listener);
			}
		}
	}

	public void removeTouchListener(TouchListener listener) {
		synchronized (this) {
			touchListeners.remove(listener);
		}
	}

	public void addGestureListener(GestureListener listener) {
		synchronized (this) {
			if (listener == null) {
				throw new NullPointerException("The given listener cannot be null.");
			}

			if (!gestureListeners.contains(listener)) {
				gestureListeners.add(listener);
			}
		}
	}

	public void removeGestureListener(GestureListener listener) {
		synchronized (this) {
			gestureListeners.remove(listener);
		}
	}

	public int getEGLVersion() {
		return EGL_VERSION;
	}

	// /////////////////////////////////////////////////////////////////////
	// ///////////////////////////// SURFACE
	// /////////////////////////////////////////////////////////////////////

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The base class handles the surface first, and the listeners are told afterwards, still
		// on the UI thread.
		super.surfaceCreated(holder);

		GLSurfaceViewListener[] listeners = toGLSurfaceViewListenerArray();

		for (GLSurfaceViewListener listener : listeners) {
			listener.glSurfaceViewCreated(this);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The listeners hear of it before the GL thread lets the surface, and its context, go.
		GLSurfaceViewListener[] listeners = toGLSurfaceViewListenerArray();

		for (GLSurfaceViewListener listener : listeners) {
			listener.glSurfaceViewDestroyed(this);
		}

		super.surfaceDestroyed(holder);
	}

	// /////////////////////////////////////////////////////////////////////
	// ///////////////////////////// RENDERER
	// /////////////////////////////////////////////////////////////////////

	@Override
	public void onDrawFrame(GL10 gl) {
		// The local array shadows the field of the same name. Renderers run in the order they were
		// added, and each sees the same GL10 object.
		Renderer[] renderers = toRendererArray();

		for (Renderer renderer : renderers) {
			renderer.onDrawFrame(gl);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Renderer[] renderers = toRendererArray();

		for (Renderer renderer : renderers) {
			renderer.onSurfaceChanged(gl, width, height);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Renderer[] renderers = toRendererArray();

		for (Renderer renderer : renderers) {
			renderer.onSurfaceCreated(gl, config);
		}
	}

	// /////////////////////////////////////////////////////////////////////
	// ////////////////////////////// INPUT
	// /////////////////////////////////////////////////////////////////////

	/**
	 * A pointer going down or up is told alone, with its id and position; a move or a cancel tells
	 * every pointer of the event, in arrays of the same order.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first; its result is ignored, and the event still goes to
		// the touch listeners.
		gestureDetector.onTouchEvent(event);

		TouchListener[] listeners = toTouchListenerArray();
		// getActionIndex is the index of the pointer that went down or up; for a plain ACTION_DOWN
		// or ACTION_UP it is 0.
		int index = event.getActionIndex();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			for (TouchListener listener : listeners) {
				// For example, a second finger landing gives ACTION_POINTER_DOWN with action index
				// 1, so the listeners hear that finger's id and position alone, not the first
				// finger's.
				listener.touchBegins(this, event.getPointerId(index), event.getX(index), event.getY(index));
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			for (TouchListener listener : listeners) {
				listener.touchEnds(this, event.getPointerId(index), event.getX(index), event.getY(index));
			}
			break;

		// Move and cancel share the array filling, and the action is checked again for each
		// listener to pick the callback.
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			int count = event.getPointerCount();
			// Every listener receives these same array instances, so a listener that changes an
			// entry changes it for the listeners after it.
			int[] ids = new int[count];
			float[] xs = new float[count];
			float[] ys = new float[count];

			for (int i = 0; i < count; i++) {
				// Pointer ids stay fixed while a finger is down, unlike pointer indexes, so
				// listeners can match a move to its earlier touchBegins by id.
				ids[i] = event.getPointerId(i);
				xs[i] = event.getX(i);
				ys[i] = event.getY(i);
			}

			for (TouchListener listener : listeners) {
				if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
					listener.touchesMoved(this, ids, xs, ys);
				}
				else {
					listener.touchesCancelled(this, ids, xs, ys);
				}
			}
			break;

		default:
			break;
		}

		// Returning true claims the gesture, so Android keeps sending this view its later events.
		return true;
	}
}
