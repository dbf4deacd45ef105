/*
 * Checks device and system facts reported by NativeApplication and SystemInfo: the device id, the
 * app's version, the locale tag, parsed URL parts and whether the device is online. Unlike the
 * other tests, this one drives the activity itself through a Robolectric ActivityController. After
 * each test it pauses, stops and destroys the activity and calls releaseInstance, so the next test
 * gets a new NativeApplication.
 */
package com.elredor.core.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {
	private ActivityController<NativeApplicationActivity> controller;

	@Before
	public void launch() {
		// setup() runs the activity through create, start and resume, and window focus is then
		// given as it would be on screen.
		controller = Robolectric.buildActivity(NativeApplicationActivity.class).setup().windowFocusChanged(true);
	}

	@After
	public void leave() {
		controller.pause().stop().destroy();
		NativeApplication.releaseInstance();
	}

	@Test
	public void deviceIdIsStableAnd32HexCharacters() {
		String id = NativeApplication.getDeviceId();
		// Passing id as the message shows the actual value if the format check fails.
		assertTrue(id, id.matches("[0-9a-f]{32}"));
		// A second call must return the same id.
		assertEquals(id, NativeApplication.getDeviceId());
		// Each byte gives two digits: the MD5 of "" has bytes below 0x10.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", SystemInfo.md5(""));
	}

	@Test
	public void applicationVersionIsTheManifestsVersionName() {
		assertEquals("1.0", SystemInfo.getApplicationVersion());
	}

	@Test
	public void localeIdentifierUsesAHyphen() {
		Locale locale = Locale.getDefault();
		// The default locale is global JVM state, so it is restored in finally even when the
		// assert fails.
		Locale.setDefault(Locale.CANADA_FRENCH);
		try {
			// Language and country are joined by a hyphen, not the underscore that
			// Locale.toString() uses.
			assertEquals("fr-CA", NativeApplication.getCurrentLocaleIdentifier());
		}
		finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void urlComponentsAndTheirDefaults() {
		// The fragment #top is dropped, and the port comes back as a string.
		assertEquals(components("https", "example.com", "/a/b", "x=1&y=2", "8080"),
				NativeApplication.getURLComponents("https://example.com:8080/a/b?x=1&y=2#top"));
		// No port, path or query: each is empty, never null.
		assertEquals(components("http", "example.com", "", "", ""), NativeApplication.getURLComponents("http://example.com"));
		// Input that doesn't parse still yields all five keys, with ":" as the protocol and every
		// other part empty.
		assertEquals(components(":", "", "", "", ""), NativeApplication.getURLComponents("no url"));
	}

	private static Map<String, String> components(String protocol, String host, String path, String query, String port) {
		Map<String, String> components = new HashMap<String, String>();
		components.put("protocol", protocol);
		components.put("host", host);
		components.put("path", path);
		components.put("query", query);
		components.put("port", port);
		return components;
	}

	@Test
	public void onlineFollowsTheActiveNetwork() {
		ShadowConnectivityManager connectivity = shadowOf(controller.get().getSystemService(ConnectivityManager.class));
		connectivity.setActiveNetworkInfo(network(DetailedState.CONNECTED, State.CONNECTED));
		assertTrue(SystemInfo.isDeviceOnline());

		// A network that is present but disconnected counts as offline, the same as having no
		// active network at all.
		connectivity.setActiveNetworkInfo(network(DetailedState.DISCONNECTED, State.DISCONNECTED));
		assertFalse(SystemInfo.isDeviceOnline());

		connectivity.setActiveNetworkInfo(null);
		assertFalse(SystemInfo.isDeviceOnline());
	}

	private static NetworkInfo network(DetailedState detailedState, State state) {
		// Builds an available Wi-Fi network info with subtype 0; only the two states vary between
		// calls.
		return ShadowNetworkInfo.newInstance(detailedState, ConnectivityManager.TYPE_WIFI, 0, true, state);
	}
}
