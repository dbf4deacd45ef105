/*
 * The callback pair through which a Camera_2_2 reports each delivered frame or picture as a
 * CameraEvent.
 */
package android.com.elredor.service.camera;

import java.util.EventListener;

/**
 * Told by a Camera_2_2 of each preview frame and each picture it delivers.
 */
public interface CameraListener extends EventListener
{
	public void frameCaptured(CameraEvent evt);
	
	public void pictureTaken(CameraEvent evt);
}
