/*
 * Adds the opening of cameras to the service. openCamera wraps Android's Camera in a Camera_2_3,
 * gives it a CameraInfo built from the camera's parameters and attaches one shared listener. Each
 * frame or picture event becomes a runnable handed to NativeApplication.processEvent. That
 * runnable later calls the native frame or picture method with the camera index, the bytes, the
 * size and the format, provided the native service pointer is still valid.
 */
package android.com.elredor.service.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.Size;

import com.elredor.core.framework.NativeApplication;

import java.util.Map;

/**
 * Opens cameras by index as Camera_2_3 and hands every frame and picture they deliver to the
 * engine, with the camera's index and the size and format of the bytes.
 */
@SuppressWarnings("deprecation")
public class CameraService_2_3 extends CameraService_2_2
{
	/**
	 * One listener is shared by every camera opened here; the event's source tells which camera
	 * delivered the bytes.
	 */
	private CameraListener cameraListener = new CameraListener()
	{
		public void frameCaptured(CameraEvent evt)
		{
			Camera_2_2 camera = (Camera_2_2)evt.getSource();
			// Frames are described by the camera's capturing size and format; pictures, below, by
			// its picture size and format.
			Size size = camera.getCapturingSize();
			processCameraEvent(false, camera.getCameraInfo().getCameraIndex(), evt.getData(), size.width, size.height, camera.getCapturingImageFormat());
		}
		
		public void pictureTaken(CameraEvent evt)
		{
			Camera_2_2 camera = (Camera_2_2)evt.getSource();
			Size size = camera.getPictureSize();
			processCameraEvent(true, camera.getCameraInfo().getCameraIndex(), evt.getData(), size.width, size.height, camera.getPictureImageFormat());
		}
	};
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public CameraService_2_3(Activity activity, Map<String, Object> properties)
	//----------------------------------------------------------------------------------------------------------------
	{
		super(activity, properties);
	}
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public Camera_2_3 openCamera(int cameraIndex)
	//----------------------------------------------------------------------------------------------------------------
	{
		// Camera.open throws a RuntimeException when the camera cannot be opened; nothing here
		// catches it, so the exception reaches the caller.
		Camera camera = Camera.open(cameraIndex);
		Camera_2_3 camera_2_3 = new Camera_2_3(camera, new CameraInfo(cameraIndex, camera.getParameters()));
		// Without this listener, none of the camera's frames or pictures would reach the engine.
		camera_2_3.addCameraListener(cameraListener);
		
		return camera_2_3;
	}
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	private void processCameraEvent(final boolean picture, final int cameraIndex, final byte[] data, final int width, final int height, final int imageFormat)
	//----------------------------------------------------------------------------------------------------------------
	{
		// The listener reads the size and format as the bytes arrive, because stopping the capture
		// zeroes them in place before a queued event would run.
		NativeApplication.getInstance().processEvent(new Runnable()
		{
			public void run()
			{
				// The check runs when the runnable runs, not when the event arrived, so an event
				// whose turn comes after the service has lost a valid native pointer is dropped.
				if (!hasValidNativeServicePtr()) return;
				
				if (picture) nativePictureTaken(nativeServicePtr, cameraIndex, data, width, height, imageFormat);
				else nativeFrameCaptured(nativeServicePtr, cameraIndex, data, width, height, imageFormat);
			}
		});
	}
	
	private native void nativeFrameCaptured(long nativeServicePtr, int cameraIndex, byte[] data, int width, int height, int imageFormat);
	private native void nativePictureTaken(long nativeServicePtr, int cameraIndex, byte[] data, int width, int height, int imageFormat);
}
