/*
 * Checks AndroidCordovaBridge, which runs Cordova plugin actions inside the example Cordova host
 * activity and reports every result to the engine through nativePluginResult. launch() sets up the
 * host and a bridge initialised with 7, and that 7 comes back as the first argument of each result
 * call. leave() tears the host down only if it is still alive, then releases the NativeApplication
 * instance. The trace is a field, so it records everything from the start of each test.
 */
package com.selvinex.cordova;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.util.Pair;

import com.elredor.EngineTrace;
import com.elredor.core.framework.LaunchedApp;
import com.elredor.core.framework.NativeApplication;
import com.elredor.example.CordovaHostActivity;

import org.apache.cordova.CallbackMap;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AndroidCordovaBridgeTest {
	private final EngineTrace trace = new EngineTrace();
	private ActivityController<CordovaHostActivity> host;

	/** The example Cordova host with the framework in it, and the bridge as the engine makes it. */
	private AndroidCordovaBridge launch() {
		host = Robolectric.buildActivity(CordovaHostActivity.class).setup();
		AndroidCordovaBridge bridge = new AndroidCordovaBridge();
		bridge.init(7);
		return bridge;
	}

	@After
	public void leave() {
		// Some tests destroy the host themselves, so it is destroyed only once.
		if (host != null && !host.get().isDestroyed()) {
			host.pause().stop().destroy();
		}
		NativeApplication.releaseInstance();
	}

	@Test
	public void theHostLaunchesTheFrameworkAndKeepsTheOrientationItsOwn() {
		launch();
		assertEquals(1, trace.calls("nativeLaunched").size());
		// Launching inside the host makes no auto-rotate calls.
		assertEquals(asList(), trace.calls("nativeAutoRotateOnInterfaceOrientationChange"));
	}

	@Test
	public void execRunsThePluginAndHandsItsResultToTheEngine() {
		AndroidCordovaBridge bridge = launch();
		assertTrue(bridge.exec(1, "CoreAndroid", "clearHistory", "[]"));
		// The message channel is kept: Cordova sends the host's pause through it.
		assertTrue(bridge.exec(2, "CoreAndroid", "messageChannel", "[]"));
		// The kept message channel result reaches the engine when the host is paused, so it
		// appears only after this teardown.
		host.pause().stop().destroy();
		assertEquals(asList("nativePluginResult(7, 1, 0, [1], false)", "nativePluginResult(7, 2, 0, [1], true)"), trace.calls("nativePluginResult"));
	}

	@Test
	public void unknownServicesAndActionsAreAnsweredAsErrors() {
		AndroidCordovaBridge bridge = launch();
		assertFalse(bridge.exec(3, "NoSuchPlugin", "clearHistory", "[]"));
		// Cordova's own allow-list plugin has no actions; CoreAndroid answers every action.
		assertTrue(bridge.exec(4, "CordovaAllowListPlugin", "noSuchAction", "[]"));
		// An unknown service makes exec answer false. An unknown action on the allow-list plugin
		// still answers true, yet both results carry status 1.
		assertEquals(asList("nativePluginResult(7, 3, 1, [1], false)", "nativePluginResult(7, 4, 1, [1], false)"), trace.calls("nativePluginResult"));
	}

	@Test
	public void aCallbackSendsUntilAResultFinishesIt() {
		AndroidCordovaBridge bridge = launch();
		bridge.exec(5, "CoreAndroid", "clearHistory", "[]");
		// The callback's id "5" reaches the engine as 5.
		SelvinexCallbackContext callback = new SelvinexCallbackContext("5", bridge);
		PluginResult kept = new PluginResult(PluginResult.Status.NO_RESULT);
		kept.setKeepCallback(true);
		callback.sendPluginResult(kept);
		callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, asList(new PluginResult(PluginResult.Status.OK, "a"), new PluginResult(PluginResult.Status.OK, "b"))));
		callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
		assertTrue(callback.isFinished());
		// The traced calls are the exec's own result, then the kept result with keepCallback true,
		// then the two-part result, shown as [2], which finishes the callback; the ERROR result
		// sent after it makes no call.
		assertEquals(asList("nativePluginResult(7, 5, 0, [1], false)", "nativePluginResult(7, 5, 2, [1], true)", "nativePluginResult(7, 5, 0, [2], false)"), trace.calls("nativePluginResult"));
	}

	@Test
	public void theEngineReachesTheJavaScriptBridgeWithItsSecret() throws Exception {
		AndroidCordovaBridge bridge = launch();
		// The "gap_init:0" prompt answers the secret as text. retrieveJsMessages accepts that
		// secret and throws IllegalAccessException for any other.
		int secret = Integer.parseInt(bridge.prompt("", "gap_init:0"));
		bridge.retrieveJsMessages(secret, false);
		try {
			bridge.retrieveJsMessages(secret + 1, false);
			fail();
		}
		catch (IllegalAccessException expected) {
		}
	}

	@Test
	public void withoutACordovaActivityTheBridgeFindsNoWebView() {
		// A plain launched app is not a Cordova activity, so exec fails with a message naming
		// 'appView', and the finally block still leaves the app.
		LaunchedApp app = new LaunchedApp();
		try {
			new AndroidCordovaBridge().exec(1, "CoreAndroid", "clearHistory", "[]");
			fail();
		}
		catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("'appView'"));
		}
		finally {
			app.leave();
		}
	}

	@Test
	public void callbackIdsCountFromZeroAndEachIsHandedOutOnce() {
		// Ids start at 0 and go up by one. getAndRemoveCallback answers the plugin with the
		// integer it was registered with, and null once that id is taken.
		CallbackMap callbacks = new CallbackMap();
		CordovaPlugin plugin = new CordovaPlugin();
		assertEquals(0, callbacks.registerCallback(plugin, 10));
		assertEquals(1, callbacks.registerCallback(plugin, 11));
		Pair<CordovaPlugin, Integer> callback = callbacks.getAndRemoveCallback(1);
		assertSame(plugin, callback.first);
		assertEquals(Integer.valueOf(11), callback.second);
		assertNull(callbacks.getAndRemoveCallback(1));
	}
}
