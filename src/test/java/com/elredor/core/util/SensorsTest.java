/*
 * Checks the app's accelerometer, rotation, location and vibrator managers against Robolectric's
 * shadow system services. Setup launches the app, takes the NativeApplication singleton and
 * registers an accelerometer and a rotation vector sensor with the shadow sensor manager. send()
 * can then push events to whatever listeners the managers registered. Each test makes its
 * EngineTrace just before the step under test, and values() parses the traced calls back into
 * numbers.
 */
package com.elredor.core.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;

import com.elredor.EngineTrace;
import com.elredor.core.framework.LaunchedApp;
import com.elredor.core.framework.NativeApplication;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {
	private LaunchedApp launched;
	private NativeApplication app;
	private ShadowSensorManager sensors;
	private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);

	@Before
	public void launch() {
		launched = new LaunchedApp();
		app = NativeApplication.getInstance();
		sensors = shadowOf((SensorManager) launched.activity.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		sensors.addSensor(rotation);
	}

	@After
	public void leave() {
		launched.leave();
	}

	private void send(Sensor sensor, float... values) {
		// The event goes only to the listeners registered for this sensor.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
	}

	/** The values of each engine call of that name since the trace was made. */
	private static double[][] values(EngineTrace trace, String method) {
		List<String> calls = trace.calls(method);
		double[][] values = new double[calls.size()][];
		for (int i = 0; i < values.length; i++) {
			// The greedy pattern keeps the text between the last "(" and the last ")", so
			// "nativeRotationUpdated(120, -20, 35)" becomes "120, -20, 35" and then three doubles;
			// a call with no arguments leaves an empty part, which parseDouble rejects.
			String[] parts = calls.get(i).replaceAll(".*\\((.*)\\)", "$1").split(", ");
			values[i] = new double[parts.length];
			for (int j = 0; j < parts.length; j++) {
				values[i][j] = Double.parseDouble(parts[j]);
			}
		}
		return values;
	}

	@Test
	public void accelerometerSamplesReachTheEngineNoFasterThanTheUpdateInterval() throws Exception {
		AccelerometerManager manager = app.getAccelerometerManager();
		assertTrue(manager.isSupported());
		// With a one-second interval, only the first sample after a full second reaches the
		// engine.
		manager.setUpdateIntervalInSeconds(1);
		EngineTrace trace = new EngineTrace();
		manager.startListening();
		send(accelerometer, 1, 2, 3);
		send(accelerometer, 1, 2, 3);
		// Both samples before this sleep are dropped, and so is the one sent right after the
		// sample that passes.
		Thread.sleep(1000);
		send(accelerometer, 4, 5, 6);
		send(accelerometer, 7, 8, 9);
		assertEquals(asList("nativeAccelerometerUpdated(4, 5, 6)"), trace.lines());
	}

	@Test
	public void eachSensorStopsListeningWhilePausedOrStoppedAndListensAgainAfter() {
		AccelerometerManager accelerometerManager = app.getAccelerometerManager();
		RotationManagerChromium rotationManager = app.getRotationManager();
		LocationManager locationManager = app.getLocationManager();
		accelerometerManager.startListening();
		rotationManager.startListening();
		locationManager.startListening();
		assertTrue(accelerometerManager.isListening() && rotationManager.isListening() && locationManager.isListening());

		// Pausing stops all three managers and unregisters every sensor listener, so a rotation
		// sample sent while paused makes no engine call.
		launched.controller.pause();
		assertFalse(accelerometerManager.isListening() || rotationManager.isListening() || locationManager.isListening());
		assertTrue(sensors.getListeners().isEmpty());
		EngineTrace trace = new EngineTrace();
		send(rotation, 0, 0, 0);
		assertEquals(0, trace.lines().size());

		launched.controller.resume();
		assertTrue(accelerometerManager.isListening() && rotationManager.isListening() && locationManager.isListening());
		// A full pause, stop, restart, start and resume cycle leaves everything listening with
		// exactly two sensor listeners, so the cycle registers no duplicates.
		launched.controller.pause().stop().restart().start().resume();
		assertTrue(accelerometerManager.isListening() && rotationManager.isListening() && locationManager.isListening());
		assertEquals(2, sensors.getListeners().size());
	}

	@Test
	public void rotationSamplesReachTheEngineAsAngles() {
		app.getRotationManager().startListening();
		EngineTrace trace = new EngineTrace();
		// Quaternions of (alpha, beta, gamma) = (120, -20, 35), (300, 60, -10) and, face down, (300, -120, -10).
		send(rotation, -0.339268f, 0.004645f, 0.787287f, 0.514835f);
		send(rotation, 0.393625f, -0.314415f, -0.469105f, 0.725357f);
		send(rotation, -0.768935f, 0.393625f, -0.183682f, 0.469105f);
		// Each parsed call holds three angles, compared below to within 0.01.
		double[][] angles = values(trace, "nativeRotationUpdated");
		assertEquals(3, angles.length);
		// The face-down case expects a beta of -120, beyond the -90 to 90 range, with the same
		// alpha and gamma as the second sample.
		double[][] expected = { { 120, -20, 35 }, { 300, 60, -10 }, { 300, -120, -10 } };
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				assertEquals(expected[i][j], angles[i][j], 0.01);
			}
		}
	}

	@Test
	public void aFixFromTheLocationServiceReachesTheEngine() {
		app.getLocationManager().startListening();
		EngineTrace trace = new EngineTrace();
		Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.5);
		fix.setLongitude(-3.25);
		fix.setAltitude(650);
		fix.setAccuracy(5);
		fix.setTime(1234);
		// The fix is only delivered once the main looper is idled on the next line.
		shadowOf((android.location.LocationManager) launched.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The engine gets latitude, longitude, altitude, accuracy and time, in that order.
		assertEquals(asList("nativeLocationChanged(40.5, -3.25, 650, 5, 1234)"), trace.lines());
	}

	@Test
	public void vibrateReachesTheVibrator() {
		// The milliseconds reach the system vibrator unchanged.
		app.getVibrator().vibrate(250);
		android.os.Vibrator vibrator = (android.os.Vibrator) launched.activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(250, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void theManagersRefuseUseBeforeInitAndASecondInit() {
		final Context context = launched.activity;
		// These are fresh managers rather than the app's own. Each throws IllegalStateException
		// when used before init() and again on a second init().
		final OrientationManager orientation = new OrientationManager();
		final RotationManagerChromium rotation = new RotationManagerChromium();
		final LocationManager location = new LocationManager();
		final Vibrator vibrator = new Vibrator();
		assertThrows(IllegalStateException.class, () -> orientation.getCurrentOrientation());
		assertThrows(IllegalStateException.class, () -> rotation.startListening());
		assertThrows(IllegalStateException.class, () -> location.startListening());
		assertThrows(IllegalStateException.class, () -> vibrator.vibrate(1));
		orientation.init(context);
		rotation.init(context);
		location.init(launched.activity);
		vibrator.init(context);
		String message = assertThrows(IllegalStateException.class, () -> orientation.init(context)).getMessage();
		assertEquals("Trying to initialize an already initialized " + OrientationManager.class.getName() + " instance.", message);
		assertThrows(IllegalStateException.class, () -> rotation.init(context));
		assertThrows(IllegalStateException.class, () -> location.init(launched.activity));
		assertThrows(IllegalStateException.class, () -> vibrator.init(context));
	}
}
