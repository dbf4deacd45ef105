/*
 * Describes one camera by index. The constructor reads its facing and mounting orientation from
 * Android once, while every support query and best-size search reads the Parameters it was given
 * at the time of the call. The size searches prefer sizes whose aspect ratio is close to the
 * requested one and fall back to all sizes when none qualifies. The frame-rate search picks the
 * nearest supported rate.
 */
package android.com.elredor.service.camera;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;

import java.util.List;

/**
 * What one camera offers, read from Android's camera info for its index and from its parameters.
 * Video is what startCapturing captures, the preview stream, so the video sizes and frame rates
 * are the supported preview ones. Each size query reads the parameters again, so a Size handed
 * out is never one of the supported lists (Camera_2_2 zeroes its capturing size in place).
 */
@SuppressWarnings("deprecation")
public class CameraInfo
{
	private int cameraIndex = 0;
	private int cameraType = Camera_2_2.TYPE_UNKNOWN;
	private int orientation = 0;
	/**
	 * Kept by reference and queried on every call, so the lists reflect this Parameters object as
	 * it stands when asked.
	 */
	private Parameters parameters = null;
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public CameraInfo(int cameraIndex, Parameters parameters)
	//----------------------------------------------------------------------------------------------------------------
	{
		super();
		
		this.cameraIndex = cameraIndex;
		this.parameters = parameters;
		
		Camera.CameraInfo info = new Camera.CameraInfo();
		// getCameraInfo fills info in place for the given index.
		Camera.getCameraInfo(cameraIndex, info);
		// Only the two known facings are mapped; any other facing leaves cameraType at
		// TYPE_UNKNOWN.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) cameraType = Camera_2_2.TYPE_BACK;
		else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) cameraType = Camera_2_2.TYPE_FRONT;
		orientation = info.orientation;
	}
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public int getCameraIndex() { return cameraIndex; }
	//----------------------------------------------------------------------------------------------------------------
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	/** One of Camera_2_2's TYPE_ constants. */
	public int getCameraType() { return cameraType; }
	//----------------------------------------------------------------------------------------------------------------
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	/** The clockwise degrees that the camera's image must turn to stand upright on the screen. */
	public int getOrientation() { return orientation; }
	//----------------------------------------------------------------------------------------------------------------
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public boolean supportsVideoSize(Size size) { return parameters.getSupportedPreviewSizes().contains(size); }
	//----------------------------------------------------------------------------------------------------------------
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public boolean supportsVideoFrameRate(int frameRate) { return parameters.getSupportedPreviewFrameRates().contains(frameRate); }
	//----------------------------------------------------------------------------------------------------------------
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public boolean supportsPictureSize(Size size) { return parameters.getSupportedPictureSizes().contains(size); }
	//----------------------------------------------------------------------------------------------------------------
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public Size getBestSizeFromSupportedVideoSizes(int width, int height, double aspectRatioTolerance)
	//----------------------------------------------------------------------------------------------------------------
	{
		// Video sizes are the supported preview sizes; an empty list gives null.
		return getBestSize(parameters.getSupportedPreviewSizes(), width, height, aspectRatioTolerance);
	}
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public Size getBestSizeFromSupportedPictureSizes(int width, int height, double aspectRatioTolerance)
	//----------------------------------------------------------------------------------------------------------------
	{
		// The same search over the supported picture sizes; an empty list gives null.
		return getBestSize(parameters.getSupportedPictureSizes(), width, height, aspectRatioTolerance);
	}
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	public int getBestVideoFrameRateFromSupportedVideoFrameRates(int frameRate)
	//----------------------------------------------------------------------------------------------------------------
	{
		// The nearest supported rate; of two as near, the first listed.
		int bestFrameRate = frameRate;
		// MAX_VALUE lets the first supported rate always win its comparison; with an empty list
		// the requested rate comes back unchanged.
		int bestDifference = Integer.MAX_VALUE;
		
		for (int supportedFrameRate : parameters.getSupportedPreviewFrameRates())
		{
			// For a request of 24 over the list [15, 30, 20], the differences are 9, 6 and 4, so
			// 20 is returned.
			if (Math.abs(supportedFrameRate - frameRate) < bestDifference)
			{
				bestFrameRate = supportedFrameRate;
				bestDifference = Math.abs(supportedFrameRate - frameRate);
			}
		}
		
		return bestFrameRate;
	}
	
	
	
	//----------------------------------------------------------------------------------------------------------------
	private static Size getBestSize(List<Size> sizes, int width, int height, double aspectRatioTolerance)
	//----------------------------------------------------------------------------------------------------------------
	{
		// The size nearest in pixel count among those whose width/height ratio is within the
		// tolerance of the requested one, or among all of them when none is.
		double aspectRatio = (double) width / height;
		// Still null after both passes only when the list is empty.
		Size bestSize = null;
		
		// Pass 0 keeps only sizes within the ratio tolerance; pass 1 runs only when pass 0 found
		// nothing and then accepts every size, so a non-empty list always yields a size.
		for (int pass = 0; pass < 2 && bestSize == null; pass++)
		{
			for (Size size : sizes)
			{
				// Example: for a request of 1280x720 (ratio 1.778) with tolerance 0.05, 640x480
				// (ratio 1.333) is skipped and 1920x1080 (ratio 1.778) is kept.
				if (pass == 0 && Math.abs((double) size.width / size.height - aspectRatio) > aspectRatioTolerance) continue;
				
				// Pixel counts are multiplied as long so that large sizes cannot overflow int, and
				// strict less-than keeps the first listed of equally near sizes. For a 1280x720
				// request (921600 pixels), 1920x1080 differs by 1152000 and 960x540 by 403200, so
				// 960x540 wins.
				if (bestSize == null || Math.abs((long) size.width * size.height - (long) width * height) < Math.abs((long) bestSize.width * bestSize.height - (long) width * height))
					bestSize = size;
			}
		}
		
		return bestSize;
	}
}
