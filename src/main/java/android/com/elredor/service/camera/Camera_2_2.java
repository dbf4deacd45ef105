/*
 * Wraps one open android.hardware.Camera and its CameraInfo so a preview capture can run and a
 * picture can be taken. Each non-null preview frame and each delivered picture is passed to
 * registered listeners. startCapturing checks the requested size, frame rate and image format
 * against CameraInfo and the CameraService_2_2 singleton, falling back to a supported size and
 * rate, and records the result. It then installs a preview callback and applies the parameters and
 * starts the preview on the activity's UI thread. stopCapturing undoes this, while takePicture
 * resets the picture state and hands the request to MyPictureCallback, which records the result,
 * notifies listeners and restarts the preview if a capture is running.
 */
package android.com.elredor.service.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.view.Surface;

import com.elredor.core.util.Log;

import java.util.ArrayList;

/**
 * Subclasses reach the camera and its info through the protected fields, and can hook into capture
 * startup by overriding innerSetupCameraToStartCapturing.
 */
@SuppressWarnings("deprecation")
public class Camera_2_2 
{
	//========================================================================================================================
	// CONSTANTS
	//========================================================================================================================
	
	public static final int TYPE_BACK = 		1;
	/**
	 * Only TYPE_FRONT is tested in this class, against cameraInfo.getCameraType() in
	 * setOrientationToMatchDeviceRotation; any other type value takes the back-camera formula
	 * there.
	 */
	public static final int TYPE_FRONT = 		0;
	public static final int TYPE_UNKNOWN = -1;
	
	
	
	//========================================================================================================================
	// ATTRIBUTES AND ASSOCIATIONS
	//========================================================================================================================
	
	protected Camera camera = null;
	/**
	 * Supplies the camera type, mounting orientation, index and supported sizes and rates used by
	 * every validation step; the constructor guarantees it is non-null.
	 */
	protected CameraInfo cameraInfo = null;
		
	/**
	 * Becomes true only at the end of the UI-thread runnable in startCapturing, after
	 * startPreview, and false in stopCapturing; MyPictureCallback reads it to decide whether to
	 * restart the preview.
	 */
	private boolean capturing = false;
	/**
	 * Null until the first startCapturing; stopCapturing keeps the object but sets its width and
	 * height to 0, so after a stop the getter returns a 0x0 size rather than null.
	 */
	private Size capturingSize = null;
	private int capturingFrameRate = 0;
	private int capturingImageFormat = 0;
	
	/**
	 * takePicture resets these two to null and 0 before each request, and MyPictureCallback fills
	 * them only when picture data arrives.
	 */
	private Size pictureSize = null;
	private int pictureImageFormat = 0;
	/**
	 * takingPicture blocks overlapping takePicture calls: it is set just before the camera request
	 * and cleared first thing in the callback. pictureTaken becomes true only when a picture with
	 * data was delivered.
	 */
	private boolean pictureTaken	= false;
	private boolean takingPicture	= false;
	
	/**
	 * Kept free of duplicates and only mutated or copied under synchronized(this); notifications
	 * iterate over a copied array instead.
	 */
	private ArrayList<CameraListener> cameraListeners = new ArrayList<CameraListener>();
	
	
	
	//========================================================================================================================
	// INNER CLASSES
	//========================================================================================================================
	
	private class MyPictureCallback implements PictureCallback
	{
		/**
		 * Size and format of this one request, held here so the outer fields are written only when
		 * the data arrives, not when takePicture is called.
		 */
		private Size pictureSize = null;
		private int pictureImageFormat = 0;
		
		
		
		//----------------------------------------------------------------------------------------------------------------
		public MyPictureCallback(Size pictureSize, int pictureImageFormat)
		//----------------------------------------------------------------------------------------------------------------
		{
			super();

			this.pictureSize = pictureSize;
			this.pictureImageFormat = pictureImageFormat;
		}
		
		
		
		//----------------------------------------------------------------------------------------------------------------
	  public void onPictureTaken(byte[] data, Camera camera) 
		//----------------------------------------------------------------------------------------------------------------
	  { 
	  	// TODO De momento solo se contempla el caso de pedir fotos en formato JPEG
	  	// TODO Si mas adelante se necesita, hay que contemplar el caso de pedir fotos en formato YUV420SP
	  	
	  	// TODO Ver como obtener el estado del "exposure"
	  	// TODO Ver como obtener el estado del flash
	  	// TODO Ver como obtener el estado del mirror
	  	
	  	// Whether or not data came, the picture is over, so another may be taken.
	  	takingPicture = false;
	  	
	  	if (data == null) System.out.println("THE DATA OF THE PICTURE IS NULL");
	  	else
	  	{
				// TODO Abstraer el formato de las imagenes.
				
				Camera_2_2.this.pictureSize = pictureSize;
				// Only non-null data updates the picture state and notifies listeners. With null
				// data no picture is reported as taken.
				Camera_2_2.this.pictureImageFormat = pictureImageFormat;
				
				// Set before the listeners run, so a listener calling isPictureTaken during
				// pictureTaken already sees true.
				pictureTaken = true;
				
				System.out.println("onPictureTaken");
				notifyCameraListenersPictureTaken(data);
			}
			// Android stops the preview when a picture is taken, so it is restarted here only
			// while a capture is marked running; otherwise the camera stays idle.
			if(capturing) camera.startPreview();
		}
	}
	
	
	
	//========================================================================================================================
	// CONSTRUCTOR
	//========================================================================================================================

	//----------------------------------------------------------------------------------------------------------------
	public Camera_2_2(Camera camera, CameraInfo cameraInfo)
	//----------------------------------------------------------------------------------------------------------------	
	{ 
		super();
		
		// Both arguments are required; camera may still become null later through release or
		// through a subclass closing it.
		if(camera == null) throw new NullPointerException("The given camera cannot be null");
    if(cameraInfo == null) throw new NullPointerException("The given camera info cannot be null");
    
		this.camera = camera;
    this.cameraInfo = cameraInfo;
	}
	
	
	
	//========================================================================================================================
	// CAMERA LISTENER METHODS (OBSERVER PATTERN)
	//========================================================================================================================

	//----------------------------------------------------------------------------------------------------------------
	private CameraListener[] toCameraListenersArray()
	//----------------------------------------------------------------------------------------------------------------
	{
		CameraListener[] cameraListenersArray = null;
		
		synchronized (this)
		{
			// The copy is made under the lock and the listeners are then called outside it, so a
			// listener can add or remove listeners during delivery without disturbing the loop;
			// one removed mid-delivery still receives the current event.
			cameraListenersArray = new CameraListener[cameraListeners.size()];
			cameraListenersArray = cameraListeners.toArray(cameraListenersArray);
		}
		
		return cameraListenersArray;
	}
	

	
	//----------------------------------------------------------------------------------------------------------------
	public void addCameraListener(CameraListener cameraListener)
	//----------------------------------------------------------------------------------------------------------------
	{
		synchronized (this)
		{
			// The null check and the contains test run under the same lock as add, so two threads
			// cannot both insert the same listener; equality follows the listener's equals.
			if(cameraListener == null) throw new NullPointerException("The given camera listener cannot be null.");
			if(cameraListeners.contains(cameraListener)) return;
			cameraListeners.add(cameraListener);
		}
	}
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	protected void notifyCameraListenersFrameCaptured(byte[] data)
	//----------------------------------------------------------------------------------------------------------------
	{
		// Null frames are dropped; otherwise a single CameraEvent wrapping the frame buffer is
		// handed to every listener in snapshot order.
		if (data == null) return;
		
		CameraListener[] cameraListenersArray = toCameraListenersArray();
		CameraEvent evt = new CameraEvent(this, data);
		
		for (CameraListener cameraListener : cameraListenersArray) cameraListener.frameCaptured(evt);
	}
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	private void notifyCameraListenersPictureTaken(byte[] data)
	//----------------------------------------------------------------------------------------------------------------
	{
		// No null check here because the only caller, MyPictureCallback, calls it only with
		// non-null data.
		CameraListener[] cameraListenersArray = toCameraListenersArray();
		CameraEvent evt = new CameraEvent(this, data);
		
		for (CameraListener cameraListener : cameraListenersArray) cameraListener.pictureTaken(evt);
	}
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public void removeAllCameraListeners()
	//----------------------------------------------------------------------------------------------------------------
	{
		synchronized (this) 
		{
			cameraListeners.clear();
		}
	}
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public void removeCameraListener(CameraListener cameraListener)
	//----------------------------------------------------------------------------------------------------------------
	{
		synchronized (this)
		{
			if(cameraListener == null) throw new NullPointerException("The given camera listener cannot be null.");
			// Removing a listener that is not registered leaves the list unchanged.
			cameraListeners.remove(cameraListener);
		}
	}
	
	
	
	//========================================================================================================================
	// PROPERTY METHODS
	//========================================================================================================================

	//----------------------------------------------------------------------------------------------------------------
	Camera getCamera() { return camera; }
	//----------------------------------------------------------------------------------------------------------------
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public CameraInfo getCameraInfo() { return cameraInfo; }
	//----------------------------------------------------------------------------------------------------------------
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public double getCapturingFrameRate() { return capturingFrameRate; }
	//----------------------------------------------------------------------------------------------------------------
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public int getCapturingImageFormat() { return capturingImageFormat; }
	//----------------------------------------------------------------------------------------------------------------

	
	
	//----------------------------------------------------------------------------------------------------------------
	public Size getCapturingSize() { return capturingSize; }
	//----------------------------------------------------------------------------------------------------------------
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public int getPictureImageFormat() { return pictureImageFormat; }
	//----------------------------------------------------------------------------------------------------------------

	
	
	//----------------------------------------------------------------------------------------------------------------
	public Size getPictureSize() { return pictureSize; }
	//----------------------------------------------------------------------------------------------------------------
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public boolean isCapturing() { return capturing; }
	//----------------------------------------------------------------------------------------------------------------
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public boolean isPictureTaken() { return pictureTaken; }
	//----------------------------------------------------------------------------------------------------------------

	
	
	//----------------------------------------------------------------------------------------------------------------
	public boolean isTakingPicture() { return takingPicture; }
	//----------------------------------------------------------------------------------------------------------------
	

	
	//========================================================================================================================
	// INHERITANCE METHODS
	//========================================================================================================================

	//----------------------------------------------------------------------------------------------------------------
	public void release()
	//----------------------------------------------------------------------------------------------------------------
	{
		// Nulling the field after release makes a second call do nothing; Camera_2_3 overrides
		// this method without calling it.
		if(camera != null)
		{
			camera.release();
			camera = null;
		}
	}
	
	
	
  //========================================================================================================================
  // PUBLIC METHODS
  //========================================================================================================================
  
  //----------------------------------------------------------------------------------------------------------------
  void setOrientation(int orientation) 
  //----------------------------------------------------------------------------------------------------------------
  {
  	// The value goes straight to setDisplayOrientation without range checks.
  	camera.setDisplayOrientation(orientation);
  }
  
  
  
  //----------------------------------------------------------------------------------------------------------------
  void setOrientationToMatchDeviceRotation(int deviceRotation) 
  //----------------------------------------------------------------------------------------------------------------
  {
  	// Maps the Surface rotation constant to degrees; any other value throws before the camera is
  	// touched.
  	int degrees = 0;
  	int result = 0;
  	
  	switch (deviceRotation) 
  	{
	  	case Surface.ROTATION_0: 		degrees = 0; 		break;
	  	case Surface.ROTATION_90: 	degrees = 90; 	break;
	  	case Surface.ROTATION_180: 	degrees = 180; 	break;
	  	case Surface.ROTATION_270: 	degrees = 270; 	break;
			default: throw new IllegalArgumentException("The given device rotation is unknown.");
  	}
	  
  	// Front cameras are mirrored, so their rotation is compensated in the opposite direction
  	if (cameraInfo.getCameraType() == TYPE_FRONT) 
  		result = (360 - (cameraInfo.getOrientation() + degrees) % 360) % 360;
  	else result = (cameraInfo.getOrientation() - degrees + 360) % 360;
  	
  	// Example: a front camera with orientation 270 at ROTATION_90 gives (270+90)%360 = 0, then
  	// (360-0)%360 = 0; a back camera with orientation 90 at ROTATION_270 gives (90-270+360)%360 =
  	// 180. On the front path the outer %360 turns a result of 360 into 0.
  	camera.setDisplayOrientation(result);
  }
  

	
  //----------------------------------------------------------------------------------------------------------------
  public void startCapturing(int width, int height, int frameRate, int capturingImageFormat) throws Exception
  //----------------------------------------------------------------------------------------------------------------
  {
  	// Camera.Size is an inner class, so its constructor takes the enclosing Camera first; passing
  	// null builds a plain width/height pair without needing an open camera.
  	final Size size = (Size) Camera.Size.class.getDeclaredConstructors()[0].newInstance(null, width, height);
		
		// Checked against the capturing flag, which becomes true only once the UI-thread runnable
		// below has run.
		if(capturing) throw new IllegalStateException("Trying to start a Camera that is already capturing.");
    
    Size optimalSize = size;
		
		// An unsupported size is replaced by the closest one CameraInfo computes, and a warning is
		// printed; callers learn the size actually used from getCapturingSize.
		if(!cameraInfo.supportsVideoSize(size))
		{
	    optimalSize = cameraInfo.getBestSizeFromSupportedVideoSizes(size.width, size.height, 0.5);
	    System.out.println("WARNING: The specified size (" + size.width + "x" + size.height + ") is not supported by the camera at index '" + cameraInfo.getCameraIndex() + "'. An optimal size has been calculated (" + optimalSize.width + "x" + optimalSize.height + ").");
	  }
    
    int optimalFrameRate = frameRate;
    
    // Same fallback for the frame rate, so an unsupported rate never reaches setPreviewFrameRate.
    if(!cameraInfo.supportsVideoFrameRate(frameRate))
    {
    	optimalFrameRate = cameraInfo.getBestVideoFrameRateFromSupportedVideoFrameRates(frameRate);
      System.out.println("WARNING: The specified frame rate '" + frameRate + "' is not supported by the camera at index '" + cameraInfo.getCameraIndex() + "'. An optimal frame rate has been calculated '" + optimalFrameRate + "'.");
    }
    
    // The format has no fallback; this throw comes before any field is written or any callback
    // installed, so a rejected call leaves the object unchanged.
    if(!CameraService_2_2.getInstance().supportsImageFormat(capturingImageFormat))
    	throw new IllegalArgumentException("The given capturing image format '" + capturingImageFormat + "' is not supported by the camera at index '" + cameraInfo.getCameraIndex() + "'.");
    
    // ============================================================================================
    // Se crea esta capa de abstraccion para que cuando se quiera dar soporte a futuros formatos de
    // imagen se pueda realizar la conversion de alguna manera.
    camera.setPreviewCallback(new PreviewCallback()
    {
			public void onPreviewFrame(byte[] data, Camera camera) 
			{
	 			// TODO Abstraer el formato de las imagenes.
				notifyCameraListenersFrameCaptured(data);
			}
    });
    
		// Written on the calling thread before the runnable is posted, because the runnable reads
		// these fields rather than local copies.
		capturingSize = optimalSize;
    capturingFrameRate = optimalFrameRate;
    Camera_2_2.this.capturingImageFormat = capturingImageFormat;
    
    // TODO Esto seguramente se movera a un metodo "setupCameraToStartCapturing"
    
    Activity activity = (Activity)CameraService_2_2.getInstance().getContext();
		// runOnUiThread runs the task at once when called on the UI thread and otherwise queues
		// it, so isCapturing can still read false for a while after this method returns.
		activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
			   Parameters parameters = camera.getParameters();
			    
			   parameters.setPreviewSize(capturingSize.width, capturingSize.height);
			   parameters.setPreviewFrameRate(capturingFrameRate);
			   parameters.setPreviewFormat(Camera_2_2.this.capturingImageFormat);
			   
			   try
				 {
						// The hook runs after the parameters are built but before they are
						// applied; any exception it throws is logged and ends the process with
						// status -1.
						innerSetupCameraToStartCapturing();
				 }
				 catch (Exception e)
				 {
						Log.log(Log.LogLevel.IDTK_LOG_ERROR, "Exception while internal camera setup to start capturing: " + e.getMessage());
						e.printStackTrace();
						System.exit(-1);
				 }
				 
				 // Parameters must be applied before startPreview so the first frames already have
				 // the chosen size, rate and format; the flag is raised last.
				 camera.setParameters(parameters);
			   camera.startPreview();
			   capturing = true;
			}
		});
  }
  
  
  
  //----------------------------------------------------------------------------------------------------------------
	protected void innerSetupCameraToStartCapturing() throws Exception
	//----------------------------------------------------------------------------------------------------------------
  {
  	// This method is intended to be overriden.
  	
  	// Caution: This method is invoked from the ui thread the android activity, so it must be fast. 
  }
  
  
  
  //----------------------------------------------------------------------------------------------------------------
  public void stopCapturing()
  //----------------------------------------------------------------------------------------------------------------
  {
    // Stopping twice, or before the capture runnable has set the flag, throws
    // IllegalStateException.
    if(!capturing) throw new IllegalStateException("Trying to stop a Camera that is not capturing.");

    // The camera can be null here because Camera_2_3 closes and nulls it when its surface or the
    // screen goes away; the recorded settings are still cleared.
    if(camera != null)
    {
	    camera.setPreviewCallback(null);
	    camera.stopPreview();
    }
    
    	
    capturing = false;
    
    // Zeroes the shared Size object in place, so any caller holding the reference from
    // getCapturingSize also sees 0x0; capturingSize is non-null here because it is assigned before
    // capturing can become true.
    capturingSize.height = 0;
    capturingSize.width = 0;
    
    capturingFrameRate = 0;
    capturingImageFormat = 0;
  }
  

  
  //----------------------------------------------------------------------------------------------------------------
  public void takePicture(Size size, int imageFormat)
  //----------------------------------------------------------------------------------------------------------------
  {
  	// Only takingPicture is checked; a picture may be requested with or without a running capture.
  	if(takingPicture) throw new IllegalStateException("Trying to take a picture while already taking one.");
		
    Size optimalSize = size;
		
		// Same size fallback as startCapturing, but against the supported picture sizes; the
		// chosen size is what MyPictureCallback later records.
		if(!cameraInfo.supportsPictureSize(size))
		{
	    optimalSize = cameraInfo.getBestSizeFromSupportedPictureSizes(size.width, size.height, 0.5);
	    System.out.println("WARNING: The specified size (" + size.width + "x" + size.height + ") is not supported by the camera at index '" + cameraInfo.getCameraIndex() + "'. An optimal size has been calculated (" + optimalSize.width + "x" + optimalSize.height + ").");
	  }
    
		// The format is validated before any picture state is reset, so a rejected format leaves
		// the previous picture's size, format and pictureTaken flag intact.
		if(!CameraService_2_2.getInstance().supportsImageFormat(imageFormat))
    	throw new IllegalArgumentException("The given picture image format '" + imageFormat + "' is not supported by the camera at index '" + cameraInfo.getCameraIndex() + "'.");
		
    // TODO Abstraer el formato de las imagenes:
    // TODO Ver el caso de las plantillas: no habra que ponerselo a -1 y caso de usar los callbacks: si habria que abstraerlo
    
    pictureSize = null;
    // The previous result is cleared before the request, so while a picture is pending
    // isPictureTaken reads false.
    pictureImageFormat = 0;
    pictureTaken = false;
    takingPicture = true;
    
    // The parameters are read, modified and written back so the camera's other settings are kept.
    Parameters parameters = camera.getParameters();
    parameters.setPictureSize(optimalSize.width, optimalSize.height);
    parameters.setPictureFormat(imageFormat);
    
		camera.setParameters(parameters);
		
		PictureCallback pictureCallback = new MyPictureCallback(optimalSize, imageFormat);
    // In the Android API the third argument is the JPEG callback; the shutter and raw callbacks
    // are passed as null and not used.
    camera.takePicture(null, null, pictureCallback);
  }
}
