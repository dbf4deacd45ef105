package com.elredor.example;

import com.elredor.core.framework.NativeApplicationActivity;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app: Robolectric stands in for Android and does Android's part, no more. It launches
 * the start activity and then leaves it, saying what it does at each step. The engine stand-in's
 * lines show what reached the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	/**
	 * The steps are printed on the process's standard error, where the engine stand-in prints its
	 * lines, so that both keep their order: Surefire carries System.out on a channel of its own.
	 */
	private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.err), true);

	private static void step(String step) {
		OUT.println("[Android] " + step);
	}

	@Test
	public void launchAndLeave() {
		step("Launching NativeApplicationActivity");
		// buildActivity only constructs the activity; no life-cycle method runs until the calls
		// below, which come in the order Android would make them.
		ActivityController<NativeApplicationActivity> controller = Robolectric.buildActivity(NativeApplicationActivity.class);
		step("create");
		controller.create();
		step("start");
		controller.start();
		step("post-create");
		// A null bundle, as on a first launch with no saved state.
		controller.postCreate(null);
		step("resume");
		controller.resume();
		step("window shown");
		controller.visible();
		step("window focus");
		controller.windowFocusChanged(true);
		step("Launched. Leaving NativeApplicationActivity");
		step("pause");
		controller.pause();
		step("stop");
		controller.stop();
		step("destroy");
		controller.destroy();
		step("Left.");
	}
}
