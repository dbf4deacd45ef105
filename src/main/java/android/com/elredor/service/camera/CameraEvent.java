/*
 * Carries one frame or picture from a Camera_2_2 to its CameraListeners; EventObject keeps the
 * source camera and this event keeps the bytes.
 */
package android.com.elredor.service.camera;

import java.util.EventObject;

/**
 * A frame or a picture: the Camera_2_2 that delivered it is the source, and data holds the bytes as
 * the camera gave them, in that camera's capturing or picture format and size.
 */
@SuppressWarnings("serial")
public class CameraEvent extends EventObject
{
	private byte[] data = null;
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public CameraEvent(Camera_2_2 source, byte[] data)
	//----------------------------------------------------------------------------------------------------------------
	{
		super(source);
		
		// The array is held as given, not copied, so the receiver sees exactly the bytes that the
		// camera delivered.
		this.data = data;
	}
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public byte[] getData() { return data; }
	//----------------------------------------------------------------------------------------------------------------
}
