/*
 * Translates Android activity callbacks, GLSurfaceView renderer callbacks, orientation changes,
 * touches and gestures into calls on native methods. Most callbacks wrap the native call in a
 * Runnable and hand it to NativeApplication.processEvent. onStop, onDestroy, onActivityResult,
 * onSurfaceChanged and onDrawFrame instead call their private _native wrappers on the calling
 * thread. Pause and resume share flags that decide two things: whether activation is announced as
 * a return from suspension, and whether resume runs from onResume or from regaining window focus.
 * A headset broadcast receiver lives between resume and pause, and a synchronized listener list
 * can be snapshot for dispatch.
 */
package com.elredor.core.framework;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;

import com.elredor.core.util.ActivityListener;
import com.elredor.core.util.ApplicationLifeCycleListener;
import com.elredor.core.util.GestureListener;
import com.elredor.core.util.Log;
import com.elredor.core.util.OrientationListener;
import com.elredor.core.util.OrientationManager;
import com.elredor.core.util.TimeUtils;
import com.elredor.core.util.TouchListener;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * One instance serves as activity listener, GL renderer, orientation listener, touch listener and
 * gesture listener at once, so all of these callbacks share the fields below.
 */
public class NativeApplicationLifeCycleManager implements ActivityListener, GLSurfaceView.Renderer,
		OrientationListener, TouchListener, GestureListener {
	/**
	 * Guarded by synchronized(this) in the add, remove and snapshot methods; the notify methods
	 * iterate only snapshots of it.
	 */
	private ArrayList<ApplicationLifeCycleListener> applicationLifeCycleListeners;
	/**
	 * Last known headset state: null until the first ACTION_HEADSET_PLUG broadcast with state 0 or
	 * 1, then TRUE or FALSE. It is not reset in pause, so a broadcast after a later resume is
	 * compared against the state from before the pause.
	 */
	private Boolean headphonesArePluggedIn;
	private HeadphonesReceiver headphonesReceiver;
	/**
	 * Set by onPause and cleared when window focus is lost; onResume only calls resume while it is
	 * true, so after a focus loss resume waits for onWindowFocusChanged(true).
	 */
	private boolean onPauseButNotOnFocusLost;
	/**
	 * True from pause until onStop. If resume sees it still true, the activity was paused but not
	 * stopped, so resume itself posts the activating-from-suspension event that onRestart posts
	 * after a stop.
	 */
	private boolean onPauseButNotOnStop;
	/**
	 * Records whether _nativeSuspended paused the renderer itself, so
	 * _nativeActivatingFromSuspension resumes only a pause it made.
	 */
	private boolean pausedRendererOnSuspended;
	/**
	 * Defaults to one sixtieth of a second converted by TimeUtils; setTickTimeInSeconds replaces
	 * it.
	 */
	private long tickTimeInNanos;
	private long lastTimeInNanos;

	public NativeApplicationLifeCycleManager() {
		super();

		this.applicationLifeCycleListeners = new ArrayList<ApplicationLifeCycleListener>();

		this.onPauseButNotOnStop = false;
		this.onPauseButNotOnFocusLost = false;
		this.tickTimeInNanos = TimeUtils.fromSecondsToNanoseconds(1.0 / 60.0);
		this.lastTimeInNanos = 0L;
		this.pausedRendererOnSuspended = false;
		this.headphonesArePluggedIn = null;
		// Created once and reused, so pause unregisters the same instance that resume registered.
		this.headphonesReceiver = new HeadphonesReceiver();
	}

	/**
	 * Turns headset broadcasts into native plug and unplug events, firing only on a change away
	 * from a known state.
	 */
	private class HeadphonesReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				// -1 when the extra is missing; that and any value other than 0 or 1 fall through
				// the switch with no effect.
				final int state = intent.getIntExtra("state", -1);

				switch (state) {
				case 0:
					System.out.println("Headset unplugged");

					// Example: null with state 0 becomes FALSE with no native call; TRUE with
					// state 0 becomes FALSE and calls nativeHeadphonesUnplugged; FALSE with state
					// 0 does nothing.
					if (NativeApplicationLifeCycleManager.this.headphonesArePluggedIn == null) {
						NativeApplicationLifeCycleManager.this.headphonesArePluggedIn = Boolean.FALSE;
					} else if (NativeApplicationLifeCycleManager.this.headphonesArePluggedIn) {
						NativeApplicationLifeCycleManager.this.headphonesArePluggedIn = Boolean.FALSE;
						nativeHeadphonesUnplugged();
					}
					break;

				case 1:
					System.out.println("Headset plugged");

					// Mirror of the unplug case: only a FALSE-to-TRUE change calls
					// nativeHeadphonesPluggedIn, while null just records TRUE.
					if (NativeApplicationLifeCycleManager.this.headphonesArePluggedIn == null) {
						NativeApplicationLifeCycleManager.this.headphonesArePluggedIn = Boolean.TRUE;
					} else if (!NativeApplicationLifeCycleManager.this.headphonesArePluggedIn) {
						NativeApplicationLifeCycleManager.this.headphonesArePluggedIn = Boolean.TRUE;
						nativeHeadphonesPluggedIn();
					}
					break;
				}
			}
		}
	}

	private void _nativeActivated() {
		Log.log(Log.LogLevel.IDTK_LOG_DEBUG,
				"nativeActivated. " + Thread.currentThread().getName());

		System.out.println("SelvinexExtensionVideo._nativeActivated");
		System.out.flush();

		nativeActivated();
	}

	/**
	 * Counterpart of _nativeSuspended: it undoes the renderer pause recorded there before telling
	 * native code that activation from suspension has begun.
	 */
	private void _nativeActivatingFromSuspension() {
		Log.log(Log.LogLevel.IDTK_LOG_DEBUG,
				"nativeActivatingFromSuspension. "
						+ Thread.currentThread().getName());

		System.out.println("SelvinexExtensionVideo._nativeActivatingFromSuspension");
		System.out.flush();

		// If the renderer was already paused before suspension, someone else owns that pause, so
		// it stays paused. Once undone, the pause is no longer this class's.
		if (this.pausedRendererOnSuspended) {
			NativeApplication.resumeRenderer();
			this.pausedRendererOnSuspended = false;
		}

		nativeActivatingFromSuspension();
	}

	private void _nativeDoubleTap(float x, float y) {
		nativeDoubleTap(x, y);
	}

	private void _nativeFinished() {
		Log.log(Log.LogLevel.IDTK_LOG_DEBUG,
				"nativeFinished. " + Thread.currentThread().getName());
		System.out.flush();

		nativeFinished();
	}

	private void _nativeHandleContent(final int requestCode,
			final int resultCode, final Intent data) {
		Log.log(Log.LogLevel.IDTK_LOG_DEBUG,
				"nativeHandleContent(" + requestCode + "). "
						+ Thread.currentThread().getName());
		System.out.flush();

		nativeHandleContent(requestCode, resultCode, data);
	}

	/**
	 * Called from the event posted by onCreate, with the application's width and height read when
	 * that event runs.
	 */
	private void _nativeLaunched(final int width, final int height) {
		Log.log(Log.LogLevel.IDTK_LOG_DEBUG,
				"nativeLaunched(" + width + ", " + height + "). "
						+ Thread.currentThread().getName());

		System.out.flush();

		nativeLaunched(width, height);

		// When the framework is used as a view component, the activity's requested orientation is
		// left unchanged.
		if (!NativeApplication.getInstance().isUsingFrameworkAsViewComponent()) {
			setDesiredNativeOrientation();
		}
	}

	private void _nativeOrientationChanged(final int oldOrientation) {
		Log.log(Log.LogLevel.IDTK_LOG_DEBUG,
				"nativeOrientationChanged(" + oldOrientation + "). "
						+ Thread.currentThread().getName());

		System.out.flush();

		nativeOrientationChanged(oldOrientation);
	}

	private void _nativeOrientationChanging(final int newOrientation) {
		Log.log(Log.LogLevel.IDTK_LOG_DEBUG,
				"nativeOrientationChanging(" + newOrientation + "). "
						+ Thread.currentThread().getName());

		System.out.flush();

		nativeOrientationChanging(newOrientation);
	}

	/**
	 * Reached from onSurfaceChanged on the renderer thread with the surface size, and from the
	 * event posted by resume with NativeApplication's width and height.
	 */
	private void _nativeResized(final int width, final int height) {
		Log.log(Log.LogLevel.IDTK_LOG_DEBUG,
				"nativeResized(" + width + ", " + height + "). "
						+ Thread.currentThread().getName());

		System.out.flush();

		nativeResized(width, height);
	}

	private void _nativeSingleTap(float x, float y) {
		nativeSingleTap(x, y);
	}

	/**
	 * Called directly from onStop, not through processEvent.
	 */
	private void _nativeSuspended() {
		Log.log(Log.LogLevel.IDTK_LOG_DEBUG,
				"nativeSuspended. " + Thread.currentThread().getName());

		System.out.println("SelvinexExtensionVideo._nativeSuspended");
		System.out.flush();

		// Pause the renderer only if it is not already paused, and record which case happened.
		// Example: renderer running, so it is paused here, the flag is true, and activation
		// resumes it. Renderer already paused, so the flag is false and it stays paused on return.
		if (!NativeApplication.isRendererPaused()) {
			NativeApplication.pauseRenderer();
			this.pausedRendererOnSuspended = true;
		} else {
			this.pausedRendererOnSuspended = false;
		}

		nativeSuspended();
	}

	/**
	 * Reached only through the event that pause posts.
	 */
	private void _nativeSuspending() {
		Log.log(Log.LogLevel.IDTK_LOG_DEBUG,
				"nativeSuspending. " + Thread.currentThread().getName());

		System.out.println("SelvinexExtensionVideo._nativeSuspending");
		System.out.flush();

		nativeSuspending();
	}

	/**
	 * Called from onDrawFrame once per frame while GL is active, without the logging and flushing
	 * the other wrappers do.
	 */
	private void _nativeTick() {
		nativeTick();
	}

	private void _nativeTouchBegins(final int id, final float x, final float y) {
		System.out.flush();

		nativeTouchBegins(id, x, y);
	}

	private void _nativeTouchEnds(final int id, final float x, final float y) {
		System.out.flush();

		nativeTouchEnds(id, x, y);
	}

	/**
	 * The arrays are passed on as received; nothing here copies them or checks that their lengths
	 * match.
	 */
	private void _nativeTouchesCancelled(final int[] ids, final float[] xs,
			final float[] ys) {
		System.out.flush();

		nativeTouchesCancelled(ids, xs, ys);
	}

	private void _nativeTouchesMoved(final int[] ids, final float[] xs,
			final float[] ys) {
		System.out.flush();

		nativeTouchesMoved(ids, xs, ys);
	}

	private native void nativeActivated();

	private native void nativeActivatingFromSuspension();

	native void nativeHeadphonesPluggedIn();

	native void nativeHeadphonesUnplugged();

	private native void nativeDoubleTap(float x, float y);

	private native void nativeFinished();

	private native void nativeHandleContent(int requestCode, int resultCode,
			Intent data);

	private native void nativeLaunched(int width, int height);

	private native void nativeLowMemoryWarning();

	private native void nativeOrientationChanged(int oldOrientation);

	private native void nativeOrientationChanging(int newOrientation);

	private native void nativeResized(int width, int height);

	private native void nativeSingleTap(float x, float y);

	private native void nativeSuspended();

	private native void nativeSuspending();

	private native void nativeTick();

	private native void nativeTouchBegins(int id, float x, float y);

	private native void nativeTouchEnds(int id, float x, float y);

	private native void nativeTouchesCancelled(int[] ids, float[] xs, float[] ys);

	private native void nativeTouchesMoved(int[] ids, float[] xs, float[] ys);

	/**
	 * Each notify method loops over a snapshot from toApplicationLifeCycleListenerArray. Listeners
	 * can therefore be added or removed during dispatch without disturbing the loop, and such
	 * changes take effect from the next notification.
	 */
	private void notifyActivated() {
		final ApplicationLifeCycleListener applicationLifeCycleListeners[] = toApplicationLifeCycleListenerArray();

		for (final ApplicationLifeCycleListener applicationLifeCycleListener : applicationLifeCycleListeners) {
			applicationLifeCycleListener.applicationActivated();
		}
	}

	private void notifyActivatingFromSuspension() {
		final ApplicationLifeCycleListener applicationLifeCycleListeners[] = toApplicationLifeCycleListenerArray();

		for (final ApplicationLifeCycleListener applicationLifeCycleListener : applicationLifeCycleListeners) {
			applicationLifeCycleListener.applicationActivatingFromSuspension();
		}
	}

	private void notifyFinished() {
		final ApplicationLifeCycleListener applicationLifeCycleListeners[] = toApplicationLifeCycleListenerArray();

		for (final ApplicationLifeCycleListener applicationLifeCycleListener : applicationLifeCycleListeners) {
			applicationLifeCycleListener.applicationFinished();
		}
	}

	private void notifyHandleContent(final int requestCode,
			final int resultCode, final Intent data) {
		final ApplicationLifeCycleListener applicationLifeCycleListeners[] = toApplicationLifeCycleListenerArray();

		for (final ApplicationLifeCycleListener applicationLifeCycleListener : applicationLifeCycleListeners) {
			applicationLifeCycleListener.applicationHandleContent(requestCode,
					resultCode, data);
		}
	}

	private void notifyLaunched(final int width, final int height) {
		final ApplicationLifeCycleListener applicationLifeCycleListeners[] = toApplicationLifeCycleListenerArray();

		for (final ApplicationLifeCycleListener applicationLifeCycleListener : applicationLifeCycleListeners) {
			applicationLifeCycleListener.applicationLaunched(width, height);
		}
	}

	private void notifyOrientationChanged(final int oldOrientation) {
		final ApplicationLifeCycleListener applicationLifeCycleListeners[] = toApplicationLifeCycleListenerArray();

		for (final ApplicationLifeCycleListener applicationLifeCycleListener : applicationLifeCycleListeners) {
			applicationLifeCycleListener.applicationOrientationChanged(oldOrientation);
		}
	}

	private void notifyOrientationChanging(final int newOrientation) {
		final ApplicationLifeCycleListener applicationLifeCycleListeners[] = toApplicationLifeCycleListenerArray();

		for (final ApplicationLifeCycleListener applicationLifeCycleListener : applicationLifeCycleListeners) {
			applicationLifeCycleListener.applicationOrientationChanging(newOrientation);
		}
	}

	private void notifyResized(final int width, final int height) {
		final ApplicationLifeCycleListener applicationLifeCycleListeners[] = toApplicationLifeCycleListenerArray();

		for (final ApplicationLifeCycleListener applicationLifeCycleListener : applicationLifeCycleListeners) {
			applicationLifeCycleListener.applicationResized(width, height);
		}
	}

	private void notifySuspended() {
		final ApplicationLifeCycleListener applicationLifeCycleListeners[] = toApplicationLifeCycleListenerArray();

		for (final ApplicationLifeCycleListener applicationLifeCycleListener : applicationLifeCycleListeners) {
			applicationLifeCycleListener.applicationSuspended();
		}
	}

	private void notifySuspending() {
		final ApplicationLifeCycleListener applicationLifeCycleListeners[] = toApplicationLifeCycleListenerArray();

		for (final ApplicationLifeCycleListener applicationLifeCycleListener : applicationLifeCycleListeners) {
			applicationLifeCycleListener.applicationSuspending();
		}
	}

	/**
	 * Same snapshot pattern; a new array is allocated on every call, including per tick.
	 */
	private void notifyTick() {
		final ApplicationLifeCycleListener applicationLifeCycleListeners[] = toApplicationLifeCycleListenerArray();

		for (final ApplicationLifeCycleListener applicationLifeCycleListener : applicationLifeCycleListeners) {
			applicationLifeCycleListener.applicationTick();
		}
	}

	private void notifyTouchBegins(final int touchIndex, final float x,
			final float y) {
		final ApplicationLifeCycleListener applicationLifeCycleListeners[] = toApplicationLifeCycleListenerArray();

		for (final ApplicationLifeCycleListener applicationLifeCycleListener : applicationLifeCycleListeners) {
			applicationLifeCycleListener.applicationTouchBegins(touchIndex, x, y);
		}
	}

	private void notifyTouchEnds(final int touchIndex, final float x,
			final float y) {
		final ApplicationLifeCycleListener applicationLifeCycleListeners[] = toApplicationLifeCycleListenerArray();

		for (final ApplicationLifeCycleListener applicationLifeCycleListener : applicationLifeCycleListeners) {
			applicationLifeCycleListener.applicationTouchEnds(touchIndex, x, y);
		}
	}

	/**
	 * The same touch arrays are handed to every listener, not copied per listener.
	 */
	private void notifyTouchesCancelled(final int[] touchIndexes,
			final float[] xs, final float[] ys) {
		final ApplicationLifeCycleListener applicationLifeCycleListeners[] = toApplicationLifeCycleListenerArray();

		for (final ApplicationLifeCycleListener applicationLifeCycleListener : applicationLifeCycleListeners) {
			applicationLifeCycleListener.applicationTouchesCancelled(
					touchIndexes, xs, ys);
		}
	}

	private void notifyTouchesMoved(final int[] touchIndexes, final float[] xs,
			final float[] ys) {
		final ApplicationLifeCycleListener applicationLifeCycleListeners[] = toApplicationLifeCycleListenerArray();

		for (final ApplicationLifeCycleListener applicationLifeCycleListener : applicationLifeCycleListeners) {
			applicationLifeCycleListener.applicationTouchesMoved(touchIndexes,
					xs, ys);
		}
	}

	/**
	 * Setting onPauseButNotOnStop here and clearing it only in onStop lets the next resume tell a
	 * pause-only interruption from a full stop.
	 */
	private void pause() {
		this.onPauseButNotOnStop = true;

		final NativeApplication nativeApplication = NativeApplication
				.getInstance();

		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// for example when pause runs without a preceding resume; that case is ignored.
		try {
			nativeApplication.getActivity().unregisterReceiver(
					this.headphonesReceiver);
		} catch (final IllegalArgumentException e) {
		}

		// Audio focus and the scheduler are released here and reacquired in resume.
		nativeApplication.getSystemInfo().abandonAudioFocus();
		nativeApplication.getScheduler().onPause();

		// Suspending is posted as an event, whereas suspended is signalled synchronously from
		// onStop.
		nativeApplication.processEvent(new Runnable() {
			@Override
			public void run() {
				_nativeSuspending();
			}
		});
	}

	/**
	 * Reached from onResume, only after onPause with no focus loss since, and from every window
	 * focus gain.
	 */
	private void resume() {
		final NativeApplication nativeApplication = NativeApplication.getInstance();

		final IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_HEADSET_PLUG);
		// Headset broadcasts are only received between this registration and the unregistration in
		// pause.
		nativeApplication.getActivity().registerReceiver(
				this.headphonesReceiver, intentFilter);

		nativeApplication.getSystemInfo().requestAudioFocus();
		nativeApplication.getScheduler().onResume();

		// Paused but not stopped means onRestart will not run, so the activating-from-suspension
		// event is posted here, ahead of the activated event.
		if (this.onPauseButNotOnStop) {
			nativeApplication.processEvent(new Runnable() {
				@Override
				public void run() {
					_nativeActivatingFromSuspension();
				}
			});
		}

		nativeApplication.processEvent(new Runnable() {
			@Override
			public void run() {
				_nativeActivated();
			}
		});

		// Width and height are read when the event runs, not when it is posted.
		nativeApplication.processEvent(new Runnable() {
			@Override
			public void run() {
				_nativeResized(nativeApplication.getWidth(), nativeApplication.getHeight());
			}
		});
	}

	/**
	 * Asks native code whether auto-rotation is allowed for each of the two interface orientations
	 * and sets the activity's requested orientation from the answers.
	 */
	private void setDesiredNativeOrientation() {
		final NativeApplication nativeApplication = NativeApplication.getInstance();
		final Activity activity = nativeApplication.getActivity();

		// The arguments are the native interface orientation values, not ActivityInfo constants.
		final boolean landscape = nativeApplication.nativeAutoRotateOnInterfaceOrientationChange(2);
		final boolean portrait = nativeApplication.nativeAutoRotateOnInterfaceOrientationChange(1);

		// Example: landscape true and portrait true keep SCREEN_ORIENTATION_USER; true and false
		// give LANDSCAPE; false and true, or both false, give PORTRAIT.
		int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;

		if (!landscape || !portrait) {
			if (landscape) {
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}

		activity.setRequestedOrientation(requestedOrientation);
	}

	/**
	 * Copies the list under the same lock used by add and remove, into an array sized to the
	 * current count. An empty list yields an empty array, so a notification then does nothing.
	 */
	private ApplicationLifeCycleListener[] toApplicationLifeCycleListenerArray() {
		synchronized (this) {
			final ApplicationLifeCycleListener applicationLifeCycleListenerArray[] = new ApplicationLifeCycleListener[this.applicationLifeCycleListeners
					.size()];
			final ApplicationLifeCycleListener applicationLifeCycleListeners[] = this.applicationLifeCycleListeners
					.toArray(applicationLifeCycleListenerArray);

			return applicationLifeCycleListeners;
		}
	}

	/**
	 * Null throws NullPointerException. A listener already present by equals is not added again,
	 * so each listener appears only once in the list.
	 */
	public void addApplicationLifeCycleListener(
			final ApplicationLifeCycleListener applicationLifeCycleListener) {
		synchronized (this) {
			if (applicationLifeCycleListener == null) {
				throw new NullPointerException(
						"the given application life cycle listener cannot be null");
			}

			if (!this.applicationLifeCycleListeners.contains(applicationLifeCycleListener)) {
				this.applicationLifeCycleListeners.add(applicationLifeCycleListener);
			}
		}
	}

	@Override
	public void doubleTap(final View view, final float x, final float y) {
		final NativeApplication nativeApplication = NativeApplication
				.getInstance();

		nativeApplication.processEvent(new Runnable() {
			@Override
			public void run() {
				_nativeDoubleTap(x, y);
			}
		});
	}

	/**
	 * Handled synchronously on the calling thread, unlike intents from onStart and onNewIntent,
	 * which go through processEvent and then to the UI thread.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		_nativeHandleContent(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
	}

	/**
	 * Launch is posted as an event that reads the current width and height when it runs.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
        final NativeApplication nativeApplication = NativeApplication.getInstance();

        nativeApplication.processEvent(new Runnable() {
            @Override
            public void run() {
                final NativeApplication nativeApplication = NativeApplication.getInstance();

                final int width = nativeApplication.getWidth();
                final int height = nativeApplication.getHeight();

                _nativeLaunched(width, height);
            }
        });
	}

	/**
	 * Called directly, with no processEvent hop.
	 */
	@Override
	public void onDestroy() {
		_nativeFinished();
	}

	/**
	 * Renderer callback: ticks only when the application instance exists and GL is active, so
	 * frames drawn before that or while GL is inactive reach no native code.
	 */
	@Override
	public void onDrawFrame(final GL10 gl) {
		final NativeApplication nativeApplication = NativeApplication.getInstance();

		if (nativeApplication != null) {
			if(nativeApplication.isGLActive()) {
				_nativeTick();
			}
		}
	}

	/**
	 * Unlike the other native calls, this one has no _native wrapper; it logs and calls
	 * nativeLowMemoryWarning inside the posted event.
	 */
	@Override
	public void onLowMemory() {
		final NativeApplication nativeApplication = NativeApplication.getInstance();

		nativeApplication.processEvent(new Runnable() {
			@Override
			public void run() {
				Log.log(Log.LogLevel.IDTK_LOG_DEBUG,
						"nativeLowMemoryWarning");
				System.out.flush();

				nativeLowMemoryWarning();
			}
		});
	}

	@Override
	public void onNewIntent(final Intent intent) {
		if (intent != null) {
			final NativeApplication nativeApplication = NativeApplication.getInstance();
			final Activity activity = nativeApplication.getActivity();
			// Clears the activity's stored intent; the new intent is still delivered through the
			// captured parameter.
			activity.setIntent(null);

			nativeApplication.processEvent(new Runnable() {
				@Override
				public void run() {
					// Two hops: processEvent runs this Runnable, which then hands the content call
					// to the UI thread. Request and result codes are both passed as 0.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_nativeHandleContent(
									0,
									0,
									intent);
						}
					});
				}
			});
		}
	}

	/**
	 * Marks that onResume may resume, then releases resources and posts the suspending event.
	 */
	@Override
	public void onPause() {
		this.onPauseButNotOnFocusLost = true;
		pause();
	}

	/**
	 * After a stop, returning to the activity announces activation from suspension here. Resume
	 * then skips its own copy because onStop cleared onPauseButNotOnStop.
	 */
	@Override
	public void onRestart() {
		final NativeApplication nativeApplication = NativeApplication
				.getInstance();

		nativeApplication.processEvent(new Runnable() {
			@Override
			public void run() {
				_nativeActivatingFromSuspension();
			}
		});
	}

	@Override
	public void onResume() {
		if (this.onPauseButNotOnFocusLost) {
			resume();
		}
	}

	/**
	 * Delivers the intent the activity currently holds through the same two-hop path as
	 * onNewIntent; a null intent sends nothing.
	 */
	@Override
	public void onStart() {
		final NativeApplication nativeApplication = NativeApplication
				.getInstance();
		final Activity activity = nativeApplication.getActivity();
		final Intent intent = activity.getIntent();

		if (intent != null) {
			nativeApplication.processEvent(new Runnable() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_nativeHandleContent(
									0,
									0,
									intent);
						}
					});
				}
			});
		}
	}

	/**
	 * Clearing the flag first keeps resume from posting a second activating-from-suspension event
	 * after onRestart has posted one. The renderer pause and the native suspended call then run
	 * synchronously.
	 */
	@Override
	public void onStop() {
		this.onPauseButNotOnStop = false;
		_nativeSuspended();
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, final int width,
			final int height) {
		_nativeResized(width, height);
	}

	@Override
	public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
	}

	/**
	 * Focus gain always resumes; focus loss only clears onPauseButNotOnFocusLost, so a following
	 * onResume waits for focus to return.
	 */
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		if (hasFocus) {
			resume();
		} else {
			this.onPauseButNotOnFocusLost = false;
		}
	}

	/**
	 * Orientation events use CANCEL_EVENT_IF_GL_INACTIVE, unlike every other event here, which
	 * uses the one-argument processEvent.
	 */
	@Override
	public void orientationChanged(final OrientationManager orientationManager,
			final int oldOrientation) {
		final NativeApplication nativeApplication = NativeApplication.getInstance();

		nativeApplication.processEvent(new Runnable() {
			@Override
			public void run() {
				_nativeOrientationChanged(oldOrientation);
			}
		}, NativeApplication.ProcessEventMode.CANCEL_EVENT_IF_GL_INACTIVE);
	}

	@Override
	public void orientationChanging(final OrientationManager orientationManager,
			final int newOrientation) {
		final NativeApplication nativeApplication = NativeApplication.getInstance();

		nativeApplication.processEvent(new Runnable() {
			@Override
			public void run() {
				_nativeOrientationChanging(newOrientation);
			}
		}, NativeApplication.ProcessEventMode.CANCEL_EVENT_IF_GL_INACTIVE);
	}

	public void removeAllApplicationLifeCycleListeners() {
		synchronized (this) {
			this.applicationLifeCycleListeners.clear();
		}
	}

	/**
	 * Removes the first equal entry; a listener not in the list leaves it unchanged.
	 */
	public void removeApplicationLifeCycleListener(
			final ApplicationLifeCycleListener applicationLifeCycleListener) {
		synchronized (this) {
			this.applicationLifeCycleListeners.remove(applicationLifeCycleListener);
		}
	}

	/**
	 * Not synchronized. Example: 1.0 / 30.0 doubles the default length of one sixtieth of a
	 * second.
	 */
	public void setTickTimeInSeconds(final double tickTimeInSeconds) {
		this.tickTimeInNanos = TimeUtils.fromSecondsToNanoseconds(tickTimeInSeconds);
	}

	@Override
	public void singleTap(final View view, final float x, final float y) {
		final NativeApplication nativeApplication = NativeApplication.getInstance();

		nativeApplication.processEvent(new Runnable() {
			@Override
			public void run() {
				_nativeSingleTap(x, y);
			}
		});
	}

	/**
	 * Like the other touch and gesture callbacks, the view argument is ignored and only id and
	 * coordinates reach native code.
	 */
	@Override
	public void touchBegins(final View view, final int id, final float x, final float y) {
		final NativeApplication nativeApplication = NativeApplication.getInstance();

		nativeApplication.processEvent(new Runnable() {
			@Override
			public void run() {
				_nativeTouchBegins(id, x, y);
			}
		});
	}

	@Override
	public void touchEnds(final View view, final int id, final float x, final float y) {
		final NativeApplication nativeApplication = NativeApplication.getInstance();

		nativeApplication.processEvent(new Runnable() {
			@Override
			public void run() {
				_nativeTouchEnds(id, x, y);
			}
		});
	}

	@Override
	public void touchesCancelled(final View view, final int[] ids, final float[] xs, final float[] ys) {
		final NativeApplication nativeApplication = NativeApplication
				.getInstance();

		nativeApplication.processEvent(new Runnable() {
			@Override
			public void run() {
				_nativeTouchesCancelled(ids, xs, ys);
			}
		});
	}

	/**
	 * The arrays are captured by reference in the Runnable; no copy is made before the event runs.
	 */
	@Override
	public void touchesMoved(final View view, final int[] ids, final float[] xs, final float[] ys) {
        final NativeApplication nativeApplication = NativeApplication.getInstance();

        nativeApplication.processEvent(new Runnable() {
			@Override
			public void run() {
				_nativeTouchesMoved(ids, xs, ys);
			}
		});
	}
}
