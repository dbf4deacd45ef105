/*
 * Checks how the framework reports device state to the engine and answers device queries.
 * Robolectric shadows stand in for connectivity, sensors, the display and secure settings. Each
 * test launches through LaunchedApp and leaves in @After, so the NativeApplication singleton is
 * released between tests.
 */
package com.elredor.core.framework;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.elredor.EngineTrace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	private LaunchedApp launched;

	@Before
	public void launch() {
		launched = new LaunchedApp();
	}

	@After
	public void leave() {
		launched.leave();
	}

	private void connectivityChanges() {
		launched.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aConnectivityBroadcastReachesTheEngineOnceSystemInfoHasItsPointer() {
		EngineTrace trace = new EngineTrace();
		// Before SystemInfo holds a pointer, a connectivity broadcast reaches no
		// nativeNetworkStatusChanged.
		connectivityChanges();
		assertEquals(0, trace.calls("nativeNetworkStatusChanged").size());

		SystemInfo.setNativeSystemInfoPtr(42);
		// With the default active network the change is reported as true; with the active network
		// cleared, the next broadcast reports false.
		connectivityChanges();
		shadowOf((ConnectivityManager) launched.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		connectivityChanges();
		assertEquals(asList("nativeNetworkStatusChanged(42, true)", "nativeNetworkStatusChanged(42, false)"),
				trace.calls("nativeNetworkStatusChanged"));
	}

	@Test
	public void theDeviceIsToldFromItsSensorsDisplayAndIds() {
		assertFalse(NativeApplication.hasGyroscope());
		// The gyroscope is added after the first check, so hasGyroscope reflects the sensor
		// manager at call time.
		shadowOf((SensorManager) launched.activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		assertTrue(NativeApplication.hasGyroscope());

		ShadowDisplay display = shadowOf(launched.activity.getWindowManager().getDefaultDisplay());
		display.setWidth(480);
		display.setHeight(800);
		display.setDensity(1.5f);
		// Width, height and density come straight from the default display as set on its shadow.
		assertEquals(480, NativeApplication.getScreenWidth());
		assertEquals(800, NativeApplication.getScreenHeight());
		assertEquals(1.5f, NativeApplication.getScreenDensity(), 0);

		assertFalse(SystemInfo.getOpenUDID().isEmpty());
		// With this ANDROID_ID set, getOdin must give exactly 40 lowercase hex digits.
		Settings.Secure.putString(launched.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertTrue(SystemInfo.getOdin().matches("[0-9a-f]{40}"));
	}
}
