package com.elredor.core.framework;

import com.elredor.EngineTrace;
import com.elredor.core.util.GLSurfaceView;
import com.elredor.core.util.TouchEventsHandlingLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The app launched as the program does; withGL() gives the framework a GLSurfaceView whose renderer the test drives as the GL thread would. */
public class LaunchedApp {
	public final ActivityController<NativeApplicationActivity> controller = Robolectric.buildActivity(NativeApplicationActivity.class).setup();
	public final NativeApplicationActivity activity = controller.get();
	public final NativeApplication app = NativeApplication.getInstance();
	public GLSurfaceView view;

	public LaunchedApp withGL() {
		app.end();
		view = new GLSurfaceView(activity);
		app.init(activity, activity, new TouchEventsHandlingLayout(activity), view, null);
		return this;
	}

	public void surface(int width, int height) {
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, width, height);
	}

	public void frame() {
		view.onDrawFrame(null);
	}

	public void leave() {
		controller.pause().stop().destroy();
		NativeApplication.releaseInstance();
	}

	/** Waits up to 5 s for a line that another thread adds. */
	public static boolean await(EngineTrace trace, String line) throws InterruptedException {
		for (int i = 0; i < 500 && !trace.lines().contains(line); i++) {
			Thread.sleep(10);
		}
		return trace.lines().contains(line);
	}
}
