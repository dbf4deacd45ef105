/*
 * The base of the camera service. Each construction overwrites a static field, so getInstance
 * returns the most recently built service, or null before any has been built. Through it, callers
 * get the service's activity as a Context and check which image formats are accepted. It claims no
 * activity result and accepts only NV21 and JPEG.
 */
package android.com.elredor.service.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;

import com.elredor.core.util.Service;

import java.util.Map;

/**
 * The camera service. The one created last is the instance that the cameras reach through
 * getInstance(), for its activity and the image formats it accepts.
 */
public class CameraService_2_2 extends Service
{
	/**
	 * Static and unsynchronized; each constructor sets it, and nothing here clears it.
	 */
	private static CameraService_2_2 instance = null;
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public static CameraService_2_2 getInstance() { return instance; }
	//----------------------------------------------------------------------------------------------------------------
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public CameraService_2_2(Activity activity, Map<String, Object> properties)
	//----------------------------------------------------------------------------------------------------------------
	{
		// The base Service keeps the activity and the properties; getContext returns that
		// activity.
		super(activity, properties);
		
		// Assigned after super returns, so the field is set only once the base Service is built.
		instance = this;
	}
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public Context getContext() { return activity; }
	//----------------------------------------------------------------------------------------------------------------
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	@Override
	public boolean handleContent(int requestCode, int resultCode, Intent data)
	//----------------------------------------------------------------------------------------------------------------
	{
		// The camera service starts no activity, so no result is its own.
		return false;
	}
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public boolean supportsImageFormat(int imageFormat)
	//----------------------------------------------------------------------------------------------------------------
	{
		// The formats the cameras deliver as they are: NV21 for the preview frames, JPEG for the
		// pictures.
		return imageFormat == ImageFormat.NV21 || imageFormat == ImageFormat.JPEG;
	}
}
