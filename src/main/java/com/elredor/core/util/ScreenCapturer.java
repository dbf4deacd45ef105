/*
 * Draws an activity's window into an ARGB_8888 bitmap, either directly on the calling thread or
 * through runOnUiThread, with the result handed to a listener.
 */
package com.elredor.core.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public final class ScreenCapturer {

	/**
	 * Receives the captured screen, on the UI thread.
	 */
	public interface ScreenCapturerListener {
		public void screenCaptured(Bitmap screenshot);
	}

	private ScreenCapturer() {
		// Not instantiable
	}

	/**
	 * Draws the activity's whole window (its decor view) into a new bitmap of the same size, on
	 * the calling thread.
	 */
	public static Bitmap captureScreenSync(Activity activity) {
		View view = activity.getWindow().getDecorView().getRootView();
		// Four bytes per pixel: a 1080 by 1920 window takes 8,294,400 bytes, and a window not laid
		// out yet has a zero size, for which createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Captures on the UI thread, where views may be drawn, then hands the bitmap to the listener.
	 */
	public static void captureScreenAsync(final Activity activity, final ScreenCapturerListener listener) {
		// runOnUiThread runs at once when called on the UI thread and otherwise posts, so the
		// listener may be called before this method returns.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.screenCaptured(captureScreenSync(activity));
			}
		});
	}
}
