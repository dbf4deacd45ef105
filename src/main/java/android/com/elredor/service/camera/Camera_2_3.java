/*
 * Extends the camera wrapper so the preview runs against a 1x1 transparent SurfaceView added to
 * the application layout, and keeps a capture alive when that surface or the screen goes away.
 * When the surface is destroyed or the screen turns off, DummySurfaceView first copies the capture
 * settings and then closes and nulls the inherited camera field. When the surface is created or
 * the screen turns on, it reopens the camera at the saved index and, if the capture is still
 * marked running, reapplies the saved settings and restarts the preview.
 */
package android.com.elredor.service.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elredor.core.framework.NativeApplication;

@SuppressWarnings("deprecation")
public class Camera_2_3 extends Camera_2_2
{
	
	/**
	 * Created asynchronously by the constructor's UI-thread runnable, so it is null until that
	 * runs and again after release.
	 */
	private DummySurfaceView dummySurfaceView = null;
	private BroadcastReceiver receiver = null;
	
	private class DummySurfaceView extends SurfaceView implements SurfaceHolder.Callback
	{
		/**
		 * Index used by reinitCamera to reopen the camera; it stays 0 until
		 * saveCameraCapturingData has run once.
		 */
		private int cameraIndex = 0;
		private SurfaceHolder dummySurfaceHolder;
	
		/**
		 * A separate Size owned by this view, so the saved values stay independent of the parent's
		 * capturingSize object.
		 */
		private Size capturingSize = camera.new Size(0, 0);
		private double capturingFrameRate = 0;
		private int capturingImageFormat = 0;
		/**
		 * True only while the camera in use was opened by reinitCamera; endCamera clears it, and
		 * restartCapturing acts only when it is set.
		 */
		private boolean cameraReinit = false;
		
		//--------------------------------------------------------------------------
		public DummySurfaceView(Context context)
		//--------------------------------------------------------------------------
		{
			super(context);
		    
		  // Install a SurfaceHolder.Callback so we get notified when the
		  // underlying surface is created and destroyed.
		  dummySurfaceHolder = getHolder();
		  dummySurfaceHolder.addCallback(this);
		  // Push-buffer surfaces are the type the camera preview writes into on older Android
		  // versions.
		  dummySurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		
		
		
		//--------------------------------------------------------------------------
		private void endCamera()
		//--------------------------------------------------------------------------
		{
			// Clears the callback before stopping and releasing, so no frame reaches the listeners
			// from a released camera; the null check makes repeated calls do nothing.
			if(camera != null)
			{
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;

				cameraReinit = false;
			}
		}
		
		
		
		//--------------------------------------------------------------------------
		private void reinitCamera()
		//--------------------------------------------------------------------------
		{
			if(camera == null)
			{
				// Opening happens only when the field is null, so a camera closed by endCamera is
				// reopened once; a failure to attach the display ends the process.
				camera = Camera.open(cameraIndex);
						
				try 
				{
					camera.setPreviewDisplay(getHolder());	
				} 
				
				catch (Exception e) 
				{
					e.printStackTrace();
					System.exit(1);
				}
				
				cameraReinit = true;
			}
		}
		


		//--------------------------------------------------------------------------
		private void restartCapturing()
		//--------------------------------------------------------------------------
		{
			// Does nothing unless the camera was reopened here while capturing. For example, the
			// first surfaceChanged after startCapturing leaves the settings to the parent class, and
			// a capture that was stopped, or never started, is not restarted.
			if(cameraReinit && isCapturing())
		  {
				camera.setPreviewCallback(new PreviewCallback()
				{
					public void onPreviewFrame(byte[] data, Camera camera) 
					{
			 			// TODO Abstraer el formato de las imagenes.
						notifyCameraListenersFrameCaptured(data);
					}
				});
					
				Parameters parameters = camera.getParameters();
				parameters.setPreviewSize(capturingSize.width, capturingSize.height);
				// The parent stores the rate as an int, so casting the saved double back loses
				// nothing.
				parameters.setPreviewFrameRate((int)capturingFrameRate);
				parameters.setPreviewFormat(capturingImageFormat);

				camera.setParameters(parameters);
				camera.startPreview();
		  }
		}
		
		
		
		//--------------------------------------------------------------------------
		private void saveCameraCapturingData()
		//--------------------------------------------------------------------------
		{
			// Copies the values rather than the Size reference, because stopCapturing zeroes that
			// object in place. Before startCapturing has run there is no size to copy.
			cameraIndex = cameraInfo.getCameraIndex();
			Size capturingSize = getCapturingSize();
			if (capturingSize != null)
			{
				this.capturingSize.width = capturingSize.width;
				this.capturingSize.height = capturingSize.height;
			}
			capturingFrameRate = getCapturingFrameRate();
			capturingImageFormat = getCapturingImageFormat();
		}
		
		
		
		//--------------------------------------------------------------------------
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
		//--------------------------------------------------------------------------
    {
			try 
			{
				// Any exception here is ignored, including one from a null camera, so
				// restartCapturing is still reached.
				camera.setPreviewDisplay(holder);
	    }
			catch (Exception e) {}
			
      restartCapturing();
		}
		
		
		
		//--------------------------------------------------------------------------
		public void surfaceCreated(SurfaceHolder holder)
		//--------------------------------------------------------------------------
    {
			reinitCamera();
    }
		
		
		
		//--------------------------------------------------------------------------
		public void surfaceDestroyed(SurfaceHolder holder) 
		//--------------------------------------------------------------------------
		{
			// Settings are saved before endCamera because the getters read the parent's fields,
			// and the camera is closed while the surface still exists.
			saveCameraCapturingData();
			endCamera();
		}
	}

	
	
	//--------------------------------------------------------------------------
	public Camera_2_3(Camera camera, CameraInfo cameraInfo) 
  //--------------------------------------------------------------------------
  {
		super(camera, cameraInfo);
		
		// TODO De momento esto solo funciona sobre el hilo UI
		
		final Activity activity = (Activity)CameraService_2_2.getInstance().getContext();
		activity.runOnUiThread(new Runnable() 
		{
	  		public void run() 
	  		{
	  			dummySurfaceView = new DummySurfaceView(activity);
	  			// EXP No se que pasara con esto:
	  			dummySurfaceView.setZOrderOnTop(true);
	  			// A transparent 1x1 view on top gives the camera a valid preview surface without
	  			// showing anything visible.
	  			dummySurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
	  			NativeApplication.getInstance().getLayout().addView(dummySurfaceView, 1, 1);
	  			
	  			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	  			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
	  			receiver = new ScreenReceiver();
	  			// The receiver handles screen on and off the same way as surface creation and
	  			// destruction.
	  			activity.registerReceiver(receiver, intentFilter);
	  		}
	  });
	}

	
	
	//--------------------------------------------------------------------------
	@Override
	public void release() 
	//--------------------------------------------------------------------------
	{
		final Activity activity = (Activity)CameraService_2_2.getInstance().getContext();
  	
		activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				try
  			{
  				// unregisterReceiver throws if the receiver is not registered, for example when
  				// the constructor runnable has not run yet; the catch absorbs that.
  				activity.unregisterReceiver(receiver);
  			}
				catch (Exception e)
				{
				}
  			
	  		if(dummySurfaceView != null)
	  		{
	  			// endCamera releases and nulls the inherited camera, so no separate call to the
	  			// parent's release is needed.
	  			dummySurfaceView.endCamera();
		  		NativeApplication.getInstance().getLayout().removeView(dummySurfaceView);
			    dummySurfaceView.dummySurfaceHolder.removeCallback(dummySurfaceView);
			    dummySurfaceView.dummySurfaceHolder = null;
			    dummySurfaceView = null;
	  		}
			}
		});
	}
	
	
	
	//--------------------------------------------------------------------------
	@Override
	protected void innerSetupCameraToStartCapturing() throws Exception
	//--------------------------------------------------------------------------
	{
		super.innerSetupCameraToStartCapturing();
		
		// La inicializacion sobre el dummySurfaceview se realiza sobre el hilo UI
		
		Activity activity = (Activity)CameraService_2_2.getInstance().getContext();
		activity.runOnUiThread(new Runnable() 
		{
			public void run() 
	  	{
	  		try 
				{
	  			// This hook is called from startCapturing's UI-thread runnable, so runOnUiThread
	  			// runs it immediately and the display is attached before setParameters and
	  			// startPreview.
	  			camera.setPreviewDisplay(dummySurfaceView.getHolder());
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					System.exit(1);
				}
	  	}
		});
	}
	
	
	
	//--------------------------------------------------------------------------
	public class ScreenReceiver extends BroadcastReceiver 
	//--------------------------------------------------------------------------
	{
	  @Override
	  public void onReceive(Context context, Intent intent)
	  {
	    // Screen off saves the settings and closes the camera; screen on reopens it and resumes
	    // only if the capture is still marked running.
	    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
	    {
	  		dummySurfaceView.saveCameraCapturingData();
	      dummySurfaceView.endCamera(); 
	    }
	    
	    else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
	    {
	    	dummySurfaceView.reinitCamera();
	  		dummySurfaceView.restartCapturing();
	    }     
	  }
	}
}
