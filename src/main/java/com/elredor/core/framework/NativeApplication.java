/*
 * Binds one Android activity, its touch layout and an optional GL surface to a set of framework
 * services (scheduler, file system, dialogs, location, orientation, accelerometer, rotation,
 * vibration, web utilities) and exposes them to native code, mostly through static methods that
 * reach a single shared instance. getInstance creates that instance, init creates, activates and
 * wires every component and listener and then reports onCreate, and end unregisters listeners,
 * ends the components and nulls them, so init must run before the static calls and end before
 * releaseInstance. Work coming back from native callbacks, timers and screen captures goes through
 * processEvent, which hands each event to an external processor, the GL event queue, or runs it at
 * once, depending on GL state and the requested mode.
 */
package com.elredor.core.framework;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.elredor.core.util.AccelerometerManager;
import com.elredor.core.util.ActivityNotifier;
import com.elredor.core.util.Dimension2D;
import com.elredor.core.util.FileSystem;
import com.elredor.core.util.GLEventProcessor;
import com.elredor.core.util.GLSurfaceView;
import com.elredor.core.util.GUIUtils;
import com.elredor.core.util.ImageBytes;
import com.elredor.core.util.ImageUtils;
import com.elredor.core.util.LocationManager;
import com.elredor.core.util.Log;
import com.elredor.core.util.OrientationManager;
import com.elredor.core.util.RotationManagerChromium;
import com.elredor.core.util.Scheduler;
import com.elredor.core.util.ScreenCapturer;
import com.elredor.core.util.TextImageUtils;
import com.elredor.core.util.TouchEventsHandlingLayout;
import com.elredor.core.util.Vibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class NativeApplication {
	
	/**
	 * When one is set, processEvent gives every event to it, bypassing the GL queue and the mode
	 * checks; killGLSurfaceView installs one that runs each event at once on the calling thread.
	 */
	public interface ExternalEventProcessor {
		public void processEvent(Runnable event);
	}

	/**
	 * All the possible modes in which a event can be processed
	 */
	public enum ProcessEventMode {
		/**
		 * The event will be run immediately if the current context is not
		 * active
		 */
		RUN_EVENT_IF_GL_INACTIVE,

		/**
		 * The event will be cancelled if the current context is not active
		 */
		CANCEL_EVENT_IF_GL_INACTIVE,

		/**
		 * The event will automatically be queued if we don't have a current
		 * context. Without OpenGL there is no queue, and it runs immediately
		 */
		QUEUE_EVENT_IF_GL_INACTIVE
	}

	// /////////////////////////////////////////////////////////////////////
	// //////////////////////// INSTANCE AND INITIALIZE
	// ///////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////

	public static NativeApplication getInstance() {
		// The instance is created lazily on first call; the constructor leaves most components
		// null, so init must follow before anything that uses them.
		if (instance == null) {
			instance = new NativeApplication();
		}

		return instance;
	}

	public static void releaseInstance() {
		// Only drops the static reference and does not call end, so an initialized instance should
		// be ended first; the runnables queued by captureScreenAsync, functionCallAfterDelay and
		// setAutoLockEnabled check for this null before touching the instance.
		instance = null;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void init(Activity activity, ActivityNotifier activityNotifier,
			TouchEventsHandlingLayout layout, GLSurfaceView surfaceView,
			Bundle bundle) {
		// A second init is refused until end resets the flag, so the same instance can be reused
		// after end.
		if (initialized) {
			throw new IllegalStateException(
					"Trying to initialize an already initialized "
							+ getClass().getName() + " instance.");
		}

		if (activity == null) {
			throw new NullPointerException(
					"The given activity cannot be null.");
		}

		if (activityNotifier == null) {
			throw new NullPointerException(
					"The given activity notifier cannot be null.");
		}

		if (layout == null) {
			throw new NullPointerException(
					"The given view group cannot be null.");
		}

		// Sets the activity.
		this.activity = activity;
		
		// Kept so that setGLSurfaceView and end can later unregister the listeners added here.
		this.activityNotifier = activityNotifier;
		this.touchEventsHandlingLayout = layout;

		// Sets the GLSurfaceView.
		if (surfaceView != null) {
			// A surface given by the caller takes precedence; otherwise the native side decides
			// through nativeUseOpenGL whether one is created, and if neither applies the field
			// stays as it was (null after construction or end) and the application runs without
			// GL.
			glSurfaceView = surfaceView;
		}
		else if (nativeUseOpenGL()) {
			// nativeUseOpenGL is a native method, so the native library must already be loaded
			// when init is called without a surface view.
			glSurfaceView = new GLSurfaceView(activity);
		}

		if (glSurfaceView != null) {
			// Requests focus for the gl drawing surface.
			glSurfaceView.requestFocus();
			glSurfaceView.setFocusableInTouchMode(true);
		}

		// Instantiates all the components of the framework.
		scheduler = new Scheduler();
		fileSystem = new FileSystem();
		systemInfo = new SystemInfo();
		nativeApplicationActivityLifeCycleManager = new NativeApplicationLifeCycleManager();
		nativeAlertDialogManager = new NativeAlertDialogManager();
		nativeProgressDialogManager = new NativeProgressDialogManager();
		nativeTextDialogManager = new NativeTextDialogManager();
		nativeWebUtils = new NativeWebUtils();
		locationManager = new LocationManager();
		nativeLocationListener = new NativeLocationListener();
		orientationManager = new OrientationManager();
		vibrator = new Vibrator();
		accelerometerManager = new AccelerometerManager();
		nativeAccelerometerListener = new NativeAccelerometerListener();
		rotationManager = new RotationManagerChromium();
		nativeRotationListener = new NativeRotationListener();

		// Activates all the components of the framework.
		scheduler.init(activity);
		fileSystem.init(activity);
		systemInfo.init(activity);
		nativeAlertDialogManager.init(activity);
		nativeProgressDialogManager.init(activity);
		nativeTextDialogManager.init(activity);
		nativeWebUtils.init();
		locationManager.init(activity);
		orientationManager.init(activity);
		vibrator.init(activity);
		accelerometerManager.init(activity);
		rotationManager.init(activity);

		// Adds the native application activity life cycle manager as an
		// activity listener.
		activityNotifier.addActivityListener(nativeApplicationActivityLifeCycleManager);

		if (this.glSurfaceView != null) {
			// Creates the GLEventProcessor and sets the proper listeners and
			// activity listener.
			glEventProcessor = new GLEventProcessor();
			// The event processor is bound to the surface before it is registered as that
			// surface's listener and renderer; it is also added as an activity listener, so it
			// receives the activity callbacks alongside the lifecycle manager.
			glEventProcessor.init(this.glSurfaceView);
			this.glSurfaceView.addGLSurfaceViewListener(glEventProcessor);
			this.glSurfaceView.addGLSurfaceViewRenderer(glEventProcessor);
			this.glSurfaceView.addGLSurfaceViewRenderer(nativeApplicationActivityLifeCycleManager);
			this.glSurfaceView.addTouchListener(nativeApplicationActivityLifeCycleManager);
			this.glSurfaceView.addGestureListener(nativeApplicationActivityLifeCycleManager);
			activityNotifier.addActivityListener(glEventProcessor);
		}

		// Sets the orientation manager listeners.
		orientationManager.addOrientationListener(nativeApplicationActivityLifeCycleManager);
		activityNotifier.addActivityListener(orientationManager);

		// Sets the location manager listener.
		locationManager.addLocationManagerListener(nativeLocationListener);

		// Sets the accelerometer manager listener.
		accelerometerManager.addAccelerometerListener(nativeAccelerometerListener);

		// Sets the rotation manager listener.
		rotationManager.addRotationListener(nativeRotationListener);

		// Enables the activity listeners.
		activityNotifier.addActivityListener(rotationManager);
		activityNotifier.addActivityListener(accelerometerManager);
		activityNotifier.addActivityListener(locationManager);
		
		// Set before onCreate so that code reached from onCreate sees an initialized instance;
		// otherwise processEvent would drop its events with a warning and getWidth or getHeight
		// would throw.
		initialized = true;

		// Notifies that the activity has been created.
		nativeApplicationActivityLifeCycleManager.onCreate(bundle);
	}

	// /////////////////////////////////////////////////////////////////////
	// //////////////////////////// END
	// //////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////

	public void end() {
		// Mirrors init: listeners are detached first, then every component is ended, then every
		// reference is released, so no callback reaches a component after it has ended.
		if (!initialized) {
			throw new IllegalStateException("Trying to end a non initialized "
					+ getClass().getName() + " instance.");
		}

		if (glSurfaceView != null) {
			// Removes all gl surface view listeners.
			glSurfaceView.removeGLSurfaceViewListener(glEventProcessor);
			glSurfaceView.removeGLSurfaceViewRenderer(glEventProcessor);
			glSurfaceView.removeGLSurfaceViewRenderer(nativeApplicationActivityLifeCycleManager);
			glSurfaceView.removeTouchListener(nativeApplicationActivityLifeCycleManager);
			glSurfaceView.removeGestureListener(nativeApplicationActivityLifeCycleManager);

			// Ends the event processor.
			glEventProcessor.end();
		}

		// Removes all the orientation listeners.
		orientationManager.removeOrientationListener(nativeApplicationActivityLifeCycleManager);

		// Removes the activity listeners.
		activityNotifier.removeAllActivityListeners();
		
		// Removes the Location manager listener.
		locationManager.removeLocationManagerListener(nativeLocationListener);
		
		// Removes the Accelerometer manager listener.
		accelerometerManager.removeAccelerometerListener(nativeAccelerometerListener);

		// Removes the Rotation manager listener.
		rotationManager.removeRotationListener(nativeRotationListener);

		// Ends all the components of the framework.
		scheduler.end();
		// Every component is ended here, while its reference is still set; nulling comes only
		// afterwards.
		fileSystem.end();
		systemInfo.end();
		nativeAlertDialogManager.end();
		nativeProgressDialogManager.end();
		nativeTextDialogManager.end();
		locationManager.end();
		nativeWebUtils.end();
		orientationManager.end();
		vibrator.end();
		accelerometerManager.end();
		rotationManager.end();

		// Releases all the components of the framework.
		glEventProcessor = null;
		// After this, static methods that reach these components through the instance throw
		// NullPointerException until init runs again; the listener objects and the activity
		// notifier keep their references and are replaced on the next init.
		scheduler = null;
		fileSystem = null;
		systemInfo = null;
		nativeAlertDialogManager = null;
		nativeProgressDialogManager = null;
		nativeTextDialogManager = null;
		nativeWebUtils = null;
		locationManager = null;
		orientationManager = null;
		vibrator = null;
		accelerometerManager = null;
		rotationManager = null;
		externalEventProcessor = null;
		nativeApplicationActivityLifeCycleManager = null;
		glSurfaceView = null;

		// Removes everything from the layout.
		GUIUtils.removeEverything(touchEventsHandlingLayout);
		// The layout is emptied of all child views before the reference is dropped.
		touchEventsHandlingLayout = null;
		
		// Releases the activity.
		activity = null;
		
		// Indicates that the native application has been ended.
		initialized = false;
		
		// Only requests a collection now that the framework references are gone; the runtime may
		// ignore it.
		System.gc();
	}

	// /////////////////////////////////////////////////////////////////////
	// /////////////////////////// GETTERS
	// /////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////

	public AccelerometerManager getAccelerometerManager() {
		return accelerometerManager;
	}

	public Activity getActivity() {
		return activity;
	}

	public NativeApplicationLifeCycleManager getApplicationLifeCycleManager() {
		return nativeApplicationActivityLifeCycleManager;
	}

	public GLSurfaceView getGLSurfaceView() {
		return glSurfaceView;
	}

	/**
	 * With GL the size comes from the event processor, otherwise from the window's decor view,
	 * which reports 0 before the first layout pass.
	 */
	public int getHeight() {
		if (!initialized) {
			throw new IllegalStateException(
					"The instance has not been initialized yet.");
		}

		if (glSurfaceView != null) {
			// glEventProcessor is non-null here because init and setGLSurfaceView always create it
			// together with a surface.
			return glEventProcessor.getHeight();
		}
		else {
			return getWindowHeight();
		}
	}

	public ViewGroup getLayout() {
		return touchEventsHandlingLayout;
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

	public OrientationManager getOrientationManager() {
		return orientationManager;
	}

	public RotationManagerChromium getRotationManager() {
		return rotationManager;
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	public SystemInfo getSystemInfo() {
		return systemInfo;
	}

	public TouchEventsHandlingLayout getTouchEventsHandlingLayout() {
		return touchEventsHandlingLayout;
	}

	public Vibrator getVibrator() {
		return vibrator;
	}

	public NativeWebUtils getWebUtils() {
		return nativeWebUtils;
	}

	public int getWidth() {
		if (!initialized) {
			throw new IllegalStateException(
					"The instance has not been initialized yet.");
		}

		if (glSurfaceView != null) {
			return glEventProcessor.getWidth();
		}
		else {
			return getWindowWidth();
		}
	}

	public int getWindowHeight() {
		// No initialized check: with no activity set, as after end, this throws
		// NullPointerException.
		return activity.getWindow().getDecorView().getHeight();
	}

	public int getWindowWidth() {
		return activity.getWindow().getDecorView().getWidth();
	}

	// /////////////////////////////////////////////////////////////////////
	// /////////////////////////// SETTERS
	// /////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////

	public void setActivity(Activity activity) {
		// Swaps the activity or context on the listed components, as when the activity is
		// recreated; components not listed here keep what they received at init.
		if (!initialized) {
			throw new IllegalStateException(
					"The instance has not been initialized yet.");
		}

		if (activity == null) {
			throw new NullPointerException(
					"The given activity cannot be null.");
		}

		// Sets the activity reference on all the components of the framework.
		this.activity = activity;
		scheduler.setActivity(activity);
		fileSystem.setContext(activity);
		systemInfo.setContext(activity);
		nativeProgressDialogManager.setActivity(activity);
		nativeTextDialogManager.setActivity(activity);
		locationManager.setActivity(activity);
		orientationManager.setContext(activity);
		vibrator.setContext(activity);
		accelerometerManager.setContext(activity);
		rotationManager.setContext(activity);
	}
	
	/**
	 * Passing null restores the normal dispatch in processEvent.
	 */
	public void setExternalEventProcessor(ExternalEventProcessor externalEventProcessor) {
		this.externalEventProcessor = externalEventProcessor;
	}
	
	public boolean isGLActive() {
	    // All three checks are needed: the processor is null before init and after end, and it may
	    // exist without being initialized yet.
	    return glEventProcessor != null && glEventProcessor.isInitialized() && glEventProcessor.isGLActive();
	}

	/**
	 * Replaces the surface at run time: the old surface is detached and its processor ended, then
	 * a new processor is bound to the new surface. There is no initialized or null check, so the
	 * new view must be non-null and init must have set the activity notifier; unlike init, focus
	 * is not requested on the new view.
	 */
	public void setGLSurfaceView(GLSurfaceView newGLSurfaceView) {
		if (glSurfaceView != null) {
			// Removes all gl surface view listeners.
			glSurfaceView.removeGLSurfaceViewListener(glEventProcessor);
			glSurfaceView.removeGLSurfaceViewRenderer(glEventProcessor);
			glSurfaceView.removeGLSurfaceViewRenderer(nativeApplicationActivityLifeCycleManager);
			glSurfaceView.removeTouchListener(nativeApplicationActivityLifeCycleManager);
			glSurfaceView.removeGestureListener(nativeApplicationActivityLifeCycleManager);

			//Removes the event processor.
			activityNotifier.removeActivityListener(glEventProcessor);
			glEventProcessor.end();
		}
		
		glSurfaceView = newGLSurfaceView;

		// Creates the GLEventProcessor and sets the proper listeners and
		// activity listener.
		glEventProcessor = new GLEventProcessor();
		glEventProcessor.init(glSurfaceView);
		glSurfaceView.addGLSurfaceViewListener(glEventProcessor);
		glSurfaceView.addGLSurfaceViewRenderer(glEventProcessor);
		glSurfaceView.addGLSurfaceViewRenderer(nativeApplicationActivityLifeCycleManager);
		glSurfaceView.addTouchListener(nativeApplicationActivityLifeCycleManager);
		glSurfaceView.addGestureListener(nativeApplicationActivityLifeCycleManager);
		activityNotifier.addActivityListener(glEventProcessor);
	}
	
	/**
	 * Only stored and returned by the accessor below; nothing shown here reads it.
	 */
	public void setUsingFrameworkAsViewComponent(boolean usingFrameworkAsViewComponent) {
	    usingAsViewComponent = usingFrameworkAsViewComponent;
	}
	
	public boolean isUsingFrameworkAsViewComponent() {
	    return usingAsViewComponent;
	}
	
	/**
	 * With the processor disabled, processEvent queues to it only in QUEUE_EVENT_IF_GL_INACTIVE
	 * mode; other modes run or cancel the event at once.
	 */
	public void disableGLEventProcessor() {
	    glEventProcessorEnabled = false;
	}
	
	public void enableGLEventsProcessor() {
	    glEventProcessorEnabled = true;
	}

	// /////////////////////////////////////////////////////////////////////
	// ////////////////////////////// UTILS
	// ///////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////

	public void killGLSurfaceView() {
		// Hides the surface and switches it to on-demand rendering, the same mode isRendererPaused
		// checks, so the renderer then reports as paused. It touches a view, so
		// killCurrentGLSurfaceView posts it to the UI thread.
		if (glSurfaceView != null) {
			glSurfaceView.setVisibility(View.GONE);
			glSurfaceView.setRenderMode(android.opengl.GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
		// From now on every event runs at once on the calling thread whatever its mode, including
		// CANCEL_EVENT_IF_GL_INACTIVE, because processEvent checks the external processor first.
		externalEventProcessor = new ExternalEventProcessor() {
			@Override
			public void processEvent(Runnable event) {
				event.run();
			}
		};
	}

	/**
	 * The default mode runs the event at once when it cannot be queued.
	 */
	public void processEvent(Runnable event) {
		processEvent(event, ProcessEventMode.RUN_EVENT_IF_GL_INACTIVE);
	}

	/**
	 * Dispatch traced: an external processor always wins; otherwise, with a surface and the
	 * processor enabled, the event is queued; with the processor disabled, QUEUE mode still queues
	 * if a processor exists; failing both, RUN and QUEUE modes run the event on the calling thread
	 * and CANCEL mode drops it silently. Events arriving before init, or after end, are dropped
	 * with a warning.
	 */
	public void processEvent(Runnable event, ProcessEventMode mode) {
		if (!initialized) {
			Log.log(Log.LogLevel.IDTK_LOG_WARNING, "Event received without a native application initilized yet. Ignoring.");
			return;
		}
		if (externalEventProcessor != null) {
			externalEventProcessor.processEvent(event);
		}
		
		//Checks if the application is using an openGL context or if there is a current openGL context.
		else if ((glEventProcessorEnabled && glSurfaceView != null) || (mode == ProcessEventMode.QUEUE_EVENT_IF_GL_INACTIVE && glEventProcessor != null)) {
			// glEventProcessor is non-null in both branches: a surface always comes with one, and
			// the QUEUE branch checks for it.
			glEventProcessor.processEvent(event);
		}
		
		//If the application is not using an openGL context, executes the event immediately; without
		//an event processor there is no queue either, so a queue-mode event runs at once too.
		else if (mode != ProcessEventMode.CANCEL_EVENT_IF_GL_INACTIVE) {
			// Runs on whatever thread called processEvent, not necessarily the GL or UI thread.
			event.run();
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	////////////////////////////// NATIVES
	////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////

	public native boolean nativeUseOpenGL();
	
	/**
	 * Called from captureScreenAsync with the bytes of the captured image and the tag the caller
	 * first passed in.
	 */
	native void nativeScreenCaptureCallback(ImageBytes screenshot, long tag);
	
	native boolean nativeBackPressed();
	
	/**
	 * forceOrientation calls this twice, once for each orientation, and combines the two answers.
	 */
	native boolean nativeAutoRotateOnInterfaceOrientationChange(int orientation); 

	// /////////////////////////////////////////////////////////////////////
	// ///////////////////////////// STATIC METHODS
	// /////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////

	public static boolean cancelFunctionCallAfterDelay(long taskId) {
		// Like most static methods here, this reaches the instance without a null check, so
		// getInstance and init must have run first; the task id is the value
		// functionCallAfterDelay returned.
		return instance.scheduler.cancelScheduleWithDelay(taskId);
	}

	public static ImageBytes captureScreen() {
		// Blocks the calling thread while the screen is captured, then converts the bitmap to
		// ImageBytes.
		Bitmap screenCapturedBitmap = ScreenCapturer.captureScreenSync(instance.activity);
		return ImageUtils.fromBitmapToImageBytes(screenCapturedBitmap);
	}

	public static void captureScreenAsync(final long tag) {
		// The screenshot arrives later through the listener and is passed on through processEvent
		// in its default mode, so it reaches native code on the GL queue when GL is in use.
		ScreenCapturer.captureScreenAsync(instance.activity, new ScreenCapturer.ScreenCapturerListener() {
			@Override
			public void screenCaptured(final Bitmap screenshot) {
				instance.processEvent(new Runnable() {
					@Override
					public void run() {
						// The instance may have been released between the capture and the moment
						// the event runs.
						if (instance != null) {
							instance.nativeScreenCaptureCallback(ImageUtils.fromBitmapToImageBytes(screenshot), tag);
						}
					}
				});
			}
		});
	}

	public static String combineURL(String url1, String url2) {
		return instance.nativeWebUtils.combineURL(url1, url2);
	}

	/**
	 * ClipboardManager in android.content and ClipData require API level 11, hence the target
	 * annotation.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyClipboard(final String text) {
		try {
			// The try only catches failures while posting, such as a missing instance or activity;
			// an exception inside run happens later on the UI thread and is not caught here.
			getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ClipboardManager clipboard = (ClipboardManager) getInstance().getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Copied Text", text);
					clipboard.setPrimaryClip(clip);
				}
			});
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static boolean createDirectory(FileSystem.StorageType storageType, String relativePath) {
		return instance.fileSystem.createDirectory(storageType, relativePath);
	}

	public static void createMessageBoxAndShow(long closureCallerId, String title, String message, String exitButton, String[] optionButtons) {
		instance.nativeAlertDialogManager.createAlertDialogAndShow(closureCallerId, title, message, exitButton, optionButtons);
	}

	public static ImageBytes createTextBitmap(String textString, String fontName, float fontSize, int fontProperties, int alignMode, int width, int height, float borderWidth, float colorR, float colorG, float colorB, float colorA) {
		// Color.argb takes 0–255 integers in alpha, red, green, blue order; each 0–1 float is
		// scaled and truncated, e.g. colorA 0.5 gives 127 (127.5 truncated). Values outside 0–1
		// are not clamped here.
		int textColor = Color.argb((int)(255.0F * colorA), (int)(255.0F * colorR), (int)(255.0F * colorG), (int)(255.0F * colorB));

		return TextImageUtils.createTextBitmap(instance.activity, textString, fontName, fontSize, fontProperties, alignMode, width, height, borderWidth, textColor);
	}

	public static boolean exists(FileSystem.StorageType storageType, String relativePath) {
		return instance.fileSystem.exists(storageType, relativePath);
	}

	/**
	 * Copies an asset into temporary storage at the same relative path, so code that needs a real
	 * file path can use it. Returns true when the file is already there or the copy finishes, and
	 * false on any exception.
	 */
	public static boolean extractAssetToTemporaryStorage(String assetName) {
		String filePath, tempDir, fileAbsolutePath;
		InputStream is = null;
		OutputStream os = null;
		boolean hasError = false;

		// Locking on the class serializes extractions, so two callers cannot write the same file
		// at once; the early return below releases the lock as it leaves the block.
		synchronized (NativeApplication.class) {
			// Fixes the path of the given asset name.
			filePath = instance.fileSystem.fixAppStoragePath(assetName);

			// Retrives the temporary directory.
			tempDir = getAbsolutePathForStorageType(FileSystem.StorageType.TEMPORARY_STORAGE);

			// Retrieves the file absolute path.
			fileAbsolutePath = tempDir + File.separator + filePath;

			// If the file to extract already exists in temporary storage, returns true.
			if ((new File(fileAbsolutePath)).exists()) {
				// Only existence is checked, not size or contents.
				return true;
			}

			// Extracts the asset to temporary storage.
			AssetManager assets = instance.activity.getAssets();
			try {
				is = assets.open(filePath, AssetManager.ACCESS_STREAMING);
				// The parent folder is created under temporary storage before the output is
				// opened, e.g. for a path with parent fonts, that folder is created first; a bare
				// file name has a null parent and nothing is created.
				File file = new File(filePath);
				if (file.getParent() != null && !file.getParent().equals("")) {
					instance.fileSystem.createDirectory(FileSystem.StorageType.TEMPORARY_STORAGE, file.getParent());
				}

				// false means overwrite rather than append.
				os = new FileOutputStream(fileAbsolutePath, false);

				Log.log(Log.LogLevel.IDTK_LOG_INFO, "Creating absolute file " + fileAbsolutePath);

				// Copies in 2048-byte chunks, so the whole asset is never held in memory.
				byte[] buffer = new byte[2048];
				boolean remaining = true;

				// A read of 0 bytes writes nothing and loops again; only -1 ends the copy.
				while (remaining) {
					int read = is.read(buffer);

					// Only the end of the stream stops the copy; a short read may come before it.
					if (read == -1) {
						remaining = false;
					}

					if (-1 != read) {
						os.write(buffer, 0, read);
					}
				}

				// Closing the output here flushes it before success is reported.
				os.close();
				is.close();
			}
			catch (Exception e) {
				Log.log(Log.LogLevel.IDTK_LOG_ERROR, "Exception extracting from assets: ", e);
				hasError = true;
				// A partial copy would pass the existence check above on the next call.
				new File(fileAbsolutePath).delete();
			}
			finally {
				// Closing again after a successful copy does nothing.
				try {
					if (is != null) is.close();
					if (os != null) os.close();
				}
				catch (IOException e) {
				}
			}
		}

		// hasError is only set in the catch, so any failure during the copy yields false.
		return !hasError;
	}

	/**
	 * Asks native code whether to allow each orientation: both gives the user or sensor choice,
	 * only landscape locks landscape, and every other case, including neither, locks portrait.
	 */
	public static void forceOrientation() {
		int orientation;
		boolean landscape = instance.nativeAutoRotateOnInterfaceOrientationChange(2);
		boolean portrait = instance.nativeAutoRotateOnInterfaceOrientationChange(1);

		if (landscape && portrait) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
		}
		else {
			if (landscape) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
		instance.activity.setRequestedOrientation(orientation);
	}

	public static void forceToFinish() {
		// Kills the process at once; end, lifecycle callbacks and pending events do not run.
		Process.killProcess(Process.myPid());
	}

	//Receives a pointer to the scheduler, a pointer to the function wrapper, and sets a value
	//as a delay to call the function. Returns a handler to cancel the scheduled
	//task with the scheduler.
	public static long functionCallAfterDelay(final long schedulerPointer, final long functionWrapperPointer, long delay) {
		// The id returned comes from the scheduler and is what cancelFunctionCallAfterDelay takes.
		// When the delay elapses the native call goes through processEvent in its default mode, so
		// it runs on the GL queue when GL is in use, and it is skipped if the instance has been
		// released.
		return instance.scheduler.scheduleWithDelay(new Runnable() {
			@Override
			public void run() {
				if (instance != null) {
					Runnable runnable = new NativeSchedulerFunctionCall(schedulerPointer, functionWrapperPointer, null);
					instance.processEvent(runnable);
				}
			}
		}, delay);
	}
	
	public static void functionCallInBackground(long schedulerPointer, long functionWrapperPointer, boolean inNewThread, String threadName) {
		// The thread name goes both to the call, which ignores it, and to the scheduler, which
		// names the new thread with it.
		Runnable runnable = new NativeSchedulerFunctionCall(schedulerPointer, functionWrapperPointer, threadName);
		// Unlike the foreground variant this bypasses processEvent, so the call runs on a
		// scheduler background thread whether or not GL is in use.
		instance.scheduler.scheduleInBackground(runnable, inNewThread, threadName);
	}

	/**
	 * Goes through processEvent in its default mode: queued for the GL thread when GL is in use,
	 * otherwise run at once on the calling thread.
	 */
	public static void functionCallInForeground(long schedulerPointer, long functionWrapperPointer) {
		Runnable runnable = new NativeSchedulerFunctionCall(schedulerPointer, functionWrapperPointer, null);
		instance.processEvent(runnable);
	}

	/**
	 * Queues directly on the surface, bypassing both the event processor and any external
	 * processor; without a surface it throws instead of falling back.
	 */
	public static void functionCallInGLThread(long schedulerPointer, long functionWrapperPointer) {
		if (instance.glSurfaceView == null) {
			throw new IllegalStateException("A native call in openGL thread has been requested but the native application doesn't use openGL.");
		}
		instance.glSurfaceView.queueEvent(new NativeSchedulerFunctionCall(schedulerPointer, functionWrapperPointer, null));
	}

	public static void functionCallInGUI(long schedulerPointer, long functionWrapperPointer) {
		// runOnUiThread runs the call at once when already on the UI thread and posts it
		// otherwise.
		instance.activity.runOnUiThread(new NativeSchedulerFunctionCall(schedulerPointer, functionWrapperPointer, null));
	}

	public static String getAbsolutePathForStorageType(FileSystem.StorageType storageType) {
		return instance.fileSystem.getAbsolutePathForStorageType(storageType);
	}

	public static String getBundleId() {
		return instance.systemInfo.getBundleId();
	}
	
	/**
	 * Requires a surface view; there is no null check.
	 */
	public static int getContextOpenGLVersion() {
		return instance.glSurfaceView.getEGLVersion();
	}

	public static String getCurrentLocaleIdentifier() {
		// One of the few static methods that do not need the instance.
		return SystemInfo.getCurrentLocaleId();
	}

	public static String getCurrentThreadName() {
		return Thread.currentThread().getName();
	}

	public static String getDeviceId() {
		return instance.systemInfo.getDeviceId();
	}

	public static int getDeviceOrientation() {
		return instance.orientationManager.getCurrentOrientation();
	}
	
	public static int getDeviceRotation() {
		// Returns the display rotation as one of the Surface.ROTATION constants, which is separate
		// from the orientation tracked by the orientation manager.
		return instance.activity.getWindowManager().getDefaultDisplay().getRotation();
	}

	public static long getFileSize(FileSystem.StorageType storageType, String relativePath) {
		return instance.fileSystem.getFileSize(storageType, relativePath);
	}

	public static float[] getFontMetrics(String fontName, int fontSize, int styleNSFontTraitMask) {
		return TextImageUtils.getFontMetrics(instance.activity, fontName, fontSize, styleNSFontTraitMask);
	}

	/**
	 * Each call queries the display anew, so the result follows rotation changes.
	 */
	public static float getScreenDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		instance.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	public static int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		instance.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		instance.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Always returns the same five keys with string values. A malformed URL leaves the defaults:
	 * protocol ":" and empty strings for the rest. Only the constructor throws, so either every
	 * field is read or none is. For a URL with port 8080 and query b=1, port is "8080" and query
	 * "b=1"; with no explicit port, getPort gives -1 and port is "", and a missing query comes
	 * back null and becomes "".
	 */
	public static HashMap getURLComponents(String urlString) {
		String protocol = ":";
		String host = "";
		String path = "";
		String query = "";
		String port = "";

		try {
			URL url = new URL(urlString);
			protocol = url.getProtocol();
			host = url.getHost();
			path = url.getPath();
			query = url.getQuery();
			port = url.getPort() != -1 ? url.getPort() + "" : "";
		}
		catch (MalformedURLException e) {
		}

		HashMap urlComponents = new HashMap();
		urlComponents.put("protocol", (protocol != null ? protocol : ":"));
		urlComponents.put("host", (host != null ? host : ""));
		urlComponents.put("path", (path != null ? path : ""));
		urlComponents.put("query", (query != null ? query : ""));
		urlComponents.put("port", port);
		return urlComponents;
	}
	
	public static boolean hasGyroscope() {
    	SensorManager sm = (SensorManager) instance.activity.getSystemService(Context.SENSOR_SERVICE);

    	// True when the sensor service lists at least one sensor of gyroscope type.
    	if (sm.getSensorList(Sensor.TYPE_GYROSCOPE).size() > 0) {
    		return true;
    	}

    	return false;
    }

	/**
	 * Dialog ids are the ones newProgressDialog and newTextDialog return.
	 */
	public static void hideProgressDialog(int dialogId) {
		instance.nativeProgressDialogManager.hide(dialogId);
	}

	public static void hideTextDialog(int dialogId) {
		instance.nativeTextDialogManager.hide(dialogId);
	}

	public static boolean isDirectory(FileSystem.StorageType storageType, String relativePath) {
		return instance.fileSystem.isDirectory(storageType, relativePath);
	}

	public static boolean isFile(FileSystem.StorageType storageType, String relativePath) {
		return instance.fileSystem.isFile(storageType, relativePath);
	}

	/**
	 * A paused renderer means on-demand render mode, as set by pauseRenderer or killGLSurfaceView;
	 * without a surface it reports false.
	 */
	public static boolean isRendererPaused() {
		return (instance.glSurfaceView != null && instance.glSurfaceView.getRenderMode() == android.opengl.GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public static boolean isStorageAvailable(FileSystem.StorageType storageType, boolean readOnly) {
		return FileSystem.isStorageAvailable(storageType, readOnly);
	}

	/**
	 * Posted to the UI thread because killGLSurfaceView changes view visibility.
	 */
	public static void killCurrentGLSurfaceView() {
		instance.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				instance.killGLSurfaceView();
			}
		});
	}

	public static String[] listContentsOfDirectory(FileSystem.StorageType storageType, String relativePath, String regExp, boolean onlyFiles, boolean onlyDirectories, boolean completePath) {
		return instance.fileSystem.listContentsOfDirectory(storageType, relativePath, regExp, onlyFiles, onlyDirectories, completePath);
	}

	/**
	 * The file system fills the list as it walks the tree; the list is then converted to an array,
	 * which is empty if nothing matches.
	 */
	public static String[] listContentsOfDirectoryRecursive(FileSystem.StorageType storageType, String relativePath, String regExp, boolean onlyFiles, boolean onlyDirectories, boolean completePath) {
		ArrayList<String> list = new ArrayList<String>();
		instance.fileSystem.listContentsOfDirectoryRecursive(list, storageType, relativePath, regExp, onlyFiles, onlyDirectories, completePath);
		return list.toArray(new String[list.size()]);
	}

	public static byte[] loadFile(FileSystem.StorageType storageType, String relativePath) {
		return instance.fileSystem.loadFile(storageType, relativePath);
	}

	public static Dimension2D measureText(String text, String fontName, int fontSize, int styleNSFontTraitMask) {
		return TextImageUtils.measureText(instance.activity, text, fontName, fontSize, styleNSFontTraitMask);
	}

	/**
	 * The returned id is what every other progress dialog method takes; releaseProgressDialog
	 * frees it.
	 */
	public static int newProgressDialog() {
		return instance.nativeProgressDialogManager.newProgressDialog();
	}
	
	public static int newTextDialog(long reference, String textTitle, String textMessage, String titleYesButton, String titleNoButton, String titleCancelButton, int textInputType, int textBoxHeight, boolean isCancelable) {
		return instance.nativeTextDialogManager.newTextDialog(reference, textTitle, textMessage, titleYesButton, titleNoButton, titleCancelButton, textInputType, textBoxHeight, isCancelable);
	}

	public static void openURL(String urlString) {
		instance.nativeWebUtils.openURL(urlString);
	}

	/**
	 * Stops continuous drawing by switching to on-demand mode; resumeRenderer switches back, and
	 * both do nothing without GL.
	 */
	public static void pauseRenderer() {
		if (instance.glSurfaceView != null) {
			instance.glSurfaceView.setRenderMode(android.opengl.GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}

	public static void releaseProgressDialog(int dialogId) {
		instance.nativeProgressDialogManager.releaseProgressDialog(dialogId);
	}

	public static void releaseTextDialog(int dialogId) {
		instance.nativeTextDialogManager.releaseTextDialog(dialogId);
	}

	public static void resumeRenderer() {
		if (instance.glSurfaceView != null) {
			instance.glSurfaceView.setRenderMode(android.opengl.GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
	}

	/**
	 * Unlike the other file methods this passes IOException on to the caller.
	 */
	public static void saveFile(FileSystem.StorageType storageType, String relativePath, byte[] fileContents) throws IOException {
		instance.fileSystem.saveFile(storageType, relativePath, fileContents);
	}

	/**
	 * A MediaStore row is inserted first to obtain a target uri, then the image file is decoded
	 * and written to it as PNG. On failure the row is deleted so no empty gallery entry is left.
	 * PNG is lossless, so the quality value 50 has no effect.
	 */
	@SuppressWarnings("resource")
	public static boolean saveImageToGallery(String absolutePath) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "Screenshot");
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

		Uri uri = null;
		Bitmap bitmap = null;

		try {
			uri = instance.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			bitmap = ImageUtils.loadBitmapFromFile(absolutePath);

			// A file that cannot be decoded removes the row just inserted.
			if (bitmap == null) {
				instance.getActivity().getContentResolver().delete(uri, null, null);
				return false;
			}

			OutputStream os = instance.getActivity().getContentResolver().openOutputStream(uri);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 50, os);
			}
			finally {
				os.close();
			}

		}
		catch (Exception e) {
			// A null uri from insert makes the later calls throw, so the method ends here with
			// false; true is only returned when insert succeeded and the write finished.
			if (uri != null) {
				instance.getActivity().getContentResolver().delete(uri, null, null);
			}
			return false;
		}

		return uri != null;
	}

	public static void setAutoLockEnabled(final boolean enabled) {
		// Only acts when the activity is the framework's own activity class; otherwise it does
		// nothing.
		if (instance.activity instanceof NativeApplicationActivity) {
			instance.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The instance may have been released before the posted runnable runs.
					if (instance != null) {
						((NativeApplicationActivity) instance.activity).setAutoLockEnabled(enabled);
					}
				}
			});
		}
	}

	public static void setProgressDialogCancelable(int dialogId, boolean cancelable, long reference) {
		instance.nativeProgressDialogManager.setCancelable(dialogId, cancelable, reference);
	}

	public static void setProgressDialogIncrement(int dialogId, int value) {
		instance.nativeProgressDialogManager.incrementProgress(dialogId, value);
	}

	public static void setProgressDialogIndeterminate(int dialogId, boolean indeterminate) {
		instance.nativeProgressDialogManager.setIndeterminate(dialogId, indeterminate);
	}

	public static void setProgressDialogMax(int dialogId, int max) {
		instance.nativeProgressDialogManager.setMax(dialogId, max);
	}

	public static void setProgressDialogMessage(int dialogId, String message) {
		instance.nativeProgressDialogManager.setMessage(dialogId, message);
	}

	public static void setProgressDialogProgress(int dialogId, int progress) {
		instance.nativeProgressDialogManager.setProgress(dialogId, progress);
	}

	/**
	 * Passed on to the lifecycle manager.
	 */
	public static void setTickTimeInSeconds(double tickTimeInSeconds) {
		instance.nativeApplicationActivityLifeCycleManager.setTickTimeInSeconds(tickTimeInSeconds);
	}

	/**
	 * Opens the system chooser titled Share with a plain-text send intent.
	 */
	public static void share(String message) {
		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
		instance.activity.startActivity(Intent.createChooser(sharingIntent, "Share"));
	}

	public static void showProgressDialog(int dialogId) {
		instance.nativeProgressDialogManager.show(dialogId);
	}

	public static void showTextDialog(int dialogId) {
		instance.nativeTextDialogManager.show(dialogId);
	}
	
	/**
	 * Shared by every static method; null before getInstance and again after releaseInstance.
	 */
	private static NativeApplication instance = null;
	/**
	 * Guards init and end and decides whether processEvent accepts events; set near the end of
	 * init and cleared at the end of end.
	 */
	private boolean initialized = false;
	private boolean usingAsViewComponent;
	
	private Activity activity;
	private ActivityNotifier activityNotifier;
	private TouchEventsHandlingLayout touchEventsHandlingLayout;

	/**
	 * Paired with glEventProcessor: whenever init or setGLSurfaceView sets a surface they also
	 * create its processor, and end clears both.
	 */
	private GLSurfaceView glSurfaceView;
	private GLEventProcessor glEventProcessor;

	private NativeApplicationLifeCycleManager nativeApplicationActivityLifeCycleManager;
	private Scheduler scheduler;
	private FileSystem fileSystem;
	private SystemInfo systemInfo;
	private NativeAlertDialogManager nativeAlertDialogManager;
	private NativeProgressDialogManager nativeProgressDialogManager;
	private NativeTextDialogManager nativeTextDialogManager;
	private NativeWebUtils nativeWebUtils;
	private LocationManager locationManager;
	private NativeLocationListener nativeLocationListener;
	private Vibrator vibrator;
	private OrientationManager orientationManager;
	
	/**
	 * Set only by the constructor and the enable and disable methods, so the choice survives end
	 * and a later init.
	 */
	private boolean glEventProcessorEnabled;
	
	private AccelerometerManager accelerometerManager;
	private NativeAccelerometerListener nativeAccelerometerListener;
	private RotationManagerChromium rotationManager;
	private NativeRotationListener nativeRotationListener;
	
	/**
	 * Cleared by end, so a processor installed by killGLSurfaceView does not outlive the
	 * instance's run.
	 */
	private ExternalEventProcessor externalEventProcessor;

	public NativeApplication() {
		activity = null;
		activityNotifier = null;
		touchEventsHandlingLayout = null;
		
		glSurfaceView = null;
		glEventProcessor = null;

		nativeApplicationActivityLifeCycleManager = null;
		
		// Only the scheduler exists before init; init replaces it with a new one and end sets it
		// to null.
		scheduler = new Scheduler();
		fileSystem = null;
		systemInfo = null;
		nativeAlertDialogManager = null;
		nativeProgressDialogManager = null;
		nativeTextDialogManager = null;
		nativeWebUtils = null;
		locationManager = null;
		nativeLocationListener = null;
		vibrator = null;
		orientationManager = null;
		glEventProcessorEnabled = true;
		
		accelerometerManager = null;
		nativeAccelerometerListener = null;
		rotationManager = null;
		nativeRotationListener = null;
		
		externalEventProcessor = null;
	}
}
