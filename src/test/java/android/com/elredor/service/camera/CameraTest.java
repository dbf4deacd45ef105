/*
 * Runs the camera service against Robolectric's shadow camera. open() registers the back camera's
 * info, opens camera 0 through a service initialised with 42 and keeps the shadow device. Each
 * test then drives capture, pictures, orientation, screen broadcasts or release. It reads the
 * outcome from the shadow device, the camera's parameters and the engine trace file. Work the
 * service posts runs only when idle() drains the main looper, so each step idles before its
 * checks.
 */
package android.com.elredor.service.camera;

import static org.junit.Assert.*;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.content.Intent;
import android.os.Looper;
import android.view.Surface;

import com.elredor.EngineTrace;
import com.elredor.core.framework.LaunchedApp;
import com.elredor.core.framework.NativeApplication;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera stands in for the device: a back camera whose sensor is turned 90 degrees,
 * preview sizes 320x240 and 640x480, frame rates 10, 15 and 30, picture sizes 320x240, 640x480
 * and 800x600.
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	private LaunchedApp launched;
	private CameraService_2_3 service;
	private Camera_2_3 camera;
	/**
	 * Shadow of the camera opened in open(); a screen-off and screen-on cycle opens a new camera,
	 * so a test doing that must take the shadow again.
	 */
	private ShadowCamera device;

	@Before
	public void open() {
		launched = new LaunchedApp();
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		// Registered before the service opens camera 0, so the opened camera reports back-facing
		// and turned 90 degrees.
		ShadowCamera.addCameraInfo(0, info);
		service = new CameraService_2_3(launched.activity, null);
		// Every expected engine line carries 42 as its first argument.
		service.init(42);
		camera = service.openCamera(0);
		device = Shadows.shadowOf(camera.getCamera());
		idle();
	}

	@After
	public void leave() {
		launched.leave();
	}

	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private void capture() throws Exception {
		// No supported size or rate equals 600x450 at 24 fps, so the tests see which listed values
		// the camera settles on.
		camera.startCapturing(600, 450, 24, ImageFormat.NV21);
		idle();
	}

	@Test
	public void capturesAtTheBestSupportedSizeAndRate() throws Exception {
		capture();
		assertTrue(camera.isCapturing());
		assertTrue(device.isPreviewing());
		Camera.Size size = camera.getCamera().getParameters().getPreviewSize();
		// The expected choice for the 600x450 at 24 request is 640x480 at 30 fps, and the camera's
		// own getters agree with the device parameters.
		assertEquals(Arrays.asList(640, 480, 30), Arrays.asList(size.width, size.height, camera.getCamera().getParameters().getPreviewFrameRate()));
		assertEquals(camera.getCamera().new Size(640, 480), camera.getCapturingSize());
		assertEquals(30, camera.getCapturingFrameRate(), 0);
		assertEquals(Camera_2_2.TYPE_BACK, camera.getCameraInfo().getCameraType());
	}

	@Test
	public void previewFramesReachTheEngineWhileTheServiceHasAPeer() throws Exception {
		capture();
		EngineTrace trace = new EngineTrace();
		// Only this first 12-byte frame is reported: the null frame below is not, and neither is
		// the frame after service.end(). In the line, [12] is the buffer length and 17 is
		// ImageFormat.NV21.
		device.invokePreviewCallback(new byte[12]);
		device.invokePreviewCallback(null);
		service.end();
		device.invokePreviewCallback(new byte[12]);
		assertEquals(Arrays.asList("nativeFrameCaptured(42, 0, [12], 640, 480, 17)"), trace.lines());
	}

	@Test
	public void aPictureReachesTheEngineAndRestartsThePreview() throws Exception {
		capture();
		// A device stops the preview to take a picture.
		camera.getCamera().stopPreview();
		EngineTrace trace = new EngineTrace();
		// The 1000x1000 request exceeds every listed picture size and ends at 800x600; 256 in the
		// line is ImageFormat.JPEG.
		camera.takePicture(camera.getCamera().new Size(1000, 1000), ImageFormat.JPEG);
		assertEquals(Arrays.asList("nativePictureTaken(42, 0, [0], 800, 600, 256)"), trace.lines());
		assertTrue(camera.isPictureTaken());
		assertFalse(camera.isTakingPicture());
		// The preview stopped by hand before the picture is running again afterwards.
		assertTrue(device.isPreviewing());
		Camera.Size size = camera.getCamera().getParameters().getPictureSize();
		assertEquals(Arrays.asList(800, 600), Arrays.asList(size.width, size.height));
	}

	@Test
	public void stopResetsTheCaptureState() throws Exception {
		capture();
		camera.stopCapturing();
		EngineTrace trace = new EngineTrace();
		device.invokePreviewCallback(new byte[12]);
		assertEquals(Collections.emptyList(), trace.lines());
		assertFalse(camera.isCapturing());
		assertFalse(device.isPreviewing());
		// Stopping zeroes size, rate and format, and later preview frames no longer reach the
		// engine.
		assertEquals(Arrays.asList(0, 0, 0, 0), Arrays.asList(camera.getCapturingSize().width, camera.getCapturingSize().height, (int) camera.getCapturingFrameRate(), camera.getCapturingImageFormat()));
		// A second stop throws, since nothing is capturing any more.
		assertThrows(IllegalStateException.class, () -> camera.stopCapturing());
		// The supported sizes are not the zeroed one: capturing again takes 640x480 again.
		capture();
		assertEquals(camera.getCamera().new Size(640, 480), camera.getCapturingSize());
	}

	@Test
	public void theDisplayTurnsByTheSensorsOrientationLessTheDeviceRotation() {
		// The sensor is at 90; ROTATION_90 gives 90 - 90 = 0, and ROTATION_270 gives 90 - 270 =
		// -180, shown as 180.
		camera.setOrientationToMatchDeviceRotation(Surface.ROTATION_90);
		assertEquals(0, device.getDisplayOrientation());
		camera.setOrientationToMatchDeviceRotation(Surface.ROTATION_270);
		assertEquals(180, device.getDisplayOrientation());
	}

	private void screen(String action) {
		launched.activity.sendBroadcast(new Intent(action));
		idle();
	}

	@Test
	public void theScreenTurningOffAndOnReopensTheCameraAndRestartsOnlyARunningCapture() throws Exception {
		// Never captured, then captured and stopped: the reopened camera shows no preview.
		screen(Intent.ACTION_SCREEN_OFF);
		// Screen off releases the camera even though it never captured.
		assertTrue(device.isReleased());
		screen(Intent.ACTION_SCREEN_ON);
		// The shadow is fetched again because screen on opened a new camera object.
		assertFalse(Shadows.shadowOf(camera.getCamera()).isPreviewing());
		capture();
		camera.stopCapturing();
		screen(Intent.ACTION_SCREEN_OFF);
		screen(Intent.ACTION_SCREEN_ON);
		assertFalse(camera.isCapturing());
		assertFalse(Shadows.shadowOf(camera.getCamera()).isPreviewing());

		// A running capture goes on with its settings, and its frames reach the engine.
		capture();
		screen(Intent.ACTION_SCREEN_OFF);
		screen(Intent.ACTION_SCREEN_ON);
		// The reopened camera restarts the capture that was running, at the same 640x480 preview
		// size.
		device = Shadows.shadowOf(camera.getCamera());
		assertTrue(device.isPreviewing());
		Camera.Size size = camera.getCamera().getParameters().getPreviewSize();
		assertEquals(Arrays.asList(640, 480), Arrays.asList(size.width, size.height));
		EngineTrace trace = new EngineTrace();
		device.invokePreviewCallback(new byte[12]);
		assertEquals(Arrays.asList("nativeFrameCaptured(42, 0, [12], 640, 480, 17)"), trace.lines());
	}

	@Test
	public void anUnsupportedFormatThrowsAndChangesNothing() throws Exception {
		assertThrows(IllegalArgumentException.class, () -> camera.startCapturing(640, 480, 30, ImageFormat.RGB_565));
		assertThrows(IllegalArgumentException.class, () -> camera.takePicture(camera.getCamera().new Size(640, 480), ImageFormat.RGB_565));
		// Both calls threw; idling shows they posted nothing that starts a preview later.
		idle();
		assertFalse(camera.isCapturing());
		assertFalse(camera.isTakingPicture());
		assertFalse(device.isPreviewing());
	}

	@Test
	public void releaseClosesTheCamera() {
		// Child count is taken before release, which removes exactly one view from the framework
		// layout.
		int views = NativeApplication.getInstance().getLayout().getChildCount();
		camera.release();
		idle();
		assertTrue(device.isReleased());
		assertNull(camera.getCamera());
		assertEquals(views - 1, NativeApplication.getInstance().getLayout().getChildCount());
	}
}
