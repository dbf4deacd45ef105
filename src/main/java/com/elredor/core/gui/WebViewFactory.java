/*
 * Builds the WebView instances the framework uses and gives every one of them the same settings
 * and per-version adjustments. When asked, and on API 14 or later, it first tries a chromium-based
 * WebView subclass loaded by reflection. If that class is missing or fails to build, it makes a
 * stock WebView subclass instead. That subclass turns a one-character delete into a DEL key press
 * and copies every touch event to the application's GL surface view. Both kinds of view then pass
 * through initDefaultSettings and applyWorkarounds, in that order, before being returned.
 */
package com.elredor.core.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import com.elredor.core.framework.NativeApplication;
import com.elredor.core.util.GLSurfaceView;
import com.elredor.core.util.Log;

/**
 * A WebView factory, which can create vanilla Android WebView instances and
 * also in the case the Selvinex chromium library is present, can create optimized
 * ones for this library.
 */
public class WebViewFactory {


    /**
     * Creates a new WebView, which can use Chromium if available.
     * 
     * @param context
     * the Context to be used
     * @param requestChromium
     * if a Selvinex chromium WebView should be tried first
     * @param remoteDebugging
     * the remote debugging flag for the Selvinex chromium WebView
     * @return the created instance.
     */
    @SuppressWarnings("deprecation")
	public static WebView createWebView( Context context, boolean requestChromium, boolean remoteDebugging) {

        // Stays null until one of the two creation paths succeeds. A null value after the
        // reflection attempt is what selects the stock fallback below.
        WebView view = null;

        if (requestChromium){
            // The reflection path is only tried on API 14 and later. On older devices, or when
            // requestChromium is false, control goes straight to the stock WebView.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	            try {
	                // Set the remote debugger flag
	                Class<?> clazz = Class.forName("com.selvinex.chromium.SelvinexContentView");
	                // The public static flag is set with a null target. This happens before the
	                // WebView constructor runs, so the value is already in place when the instance
	                // is created.
	                Field field = clazz.getField("REMOTE_DEBUGGING");
	                field.setBoolean(null, remoteDebugging);
	                Constructor<?> constructor;
	
		                // The class variable is reused to load the WebView class. Only a
		                // constructor that takes a single Context is looked up. A
		                // ClassCastException from the cast to WebView falls into the same catch
		                // block.
		                clazz = Class.forName("com.selvinex.chromium.SelvinexWebView");
		                constructor = clazz.getConstructor(Context.class);
		                view = (WebView)constructor.newInstance(context);
	
	            }
	            catch (Exception e){
	            	// Any failure lands here and is only logged: a missing class, field or
	            	// constructor, or an exception thrown inside the constructor. view then stays
	            	// null, so the stock WebView is created instead.
	            	Log.log(Log.LogLevel.IDTK_LOG_ERROR, "Exception creating SelvinexWebView, fallback to system: " + e.getMessage());
	            }
            }
        }
        
        if (view == null){

        	// An anonymous WebView subclass, built only when the reflected view was not requested
        	// or could not be created.
        	view = new WebView(context) {

    			private boolean touchEnabled = true;
	
    			@Override
    			public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    				// A BaseInputConnection with fullEditor set to false, so it does not act as a
    				// full text editor.
    				return new BaseInputConnection(this, false){
	
    					@Override
    		            public boolean deleteSurroundingText (int beforeLength, int afterLength)  {
    						// Deleting exactly one character before the cursor and none after is
    						// treated as backspace. It is turned into a DEL key down followed by a
    						// DEL key up, so the page receives real key events. Because of &&, the
    						// key up is not sent if the key down fails, and the method returns
    						// true only if both sends succeed.
    						if (beforeLength == 1 && afterLength == 0){
    		                    // backspace
								return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
    		                                 && super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    		            	}
    		            	else{
    		            		// Any other range, for example 2 before and 0 after, or 0 before
    		            		// and 1 after, goes to the default implementation.
    		            		return super.deleteSurroundingText(beforeLength,afterLength);
    		            	}
    		            }
    				};
    			}

    			@Override
    			public boolean onTouchEvent(MotionEvent event) {
    				// touchEnabled only controls whether the WebView handles the touch itself. The
    				// forwarding to the GL view below happens either way.
    				if (touchEnabled){
						super.onTouchEvent(event);
					}
					// Every touch is also sent to the application's GL surface view, so the layer
					// under the page sees the same gesture. Forwarding is skipped only when no GL
					// view is present.
					NativeApplication application = NativeApplication.getInstance();
					GLSurfaceView view = application.getGLSurfaceView();
					if (view != null){
						view.dispatchTouchEvent(event);
					}
    				// Always returning true marks the gesture as consumed. This keeps the later
    				// move and up events of the gesture coming to this view even when touchEnabled
    				// is false.
    				return true;
    			}
    			
    			public void setTouchEnabled(boolean enabled){
    				touchEnabled = enabled;
    			}
    		};

        }

        // Initialize the default settings
        initDefaultSettings(view, context);
        
        // Runs after the default settings, so the file-access flags in fixXHRIssues and the
        // background color in fixTransparencyIssues replace what initDefaultSettings set.
        applyWorkarounds(view);
        
        return view;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void fixHardwareAccelerationIssues(WebView view) {
        // Only called from applyWorkarounds for API 14 and 15. Setting a software layer turns off
        // hardware drawing for this one view.
        Log.log(Log.LogLevel.IDTK_LOG_INFO, "Disabling hardware acceleration in the Webview for Android 4.0 <= X <= 4.0.4");

        // ICE_CREAM_SANDWICH (API 14) to ICE_CREAM_SANDWICH_MR1 (API 15):
        // render the WebView in software
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private static void fixKeyboardIssues(WebView view) {
        // Applies only below API 11. On newer versions the view gets no extra focus handling.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            Log.log(Log.LogLevel.IDTK_LOG_INFO, "Fixing WebView keyboard issues for Android < 3.0");

            // issue: keyboard does not appear
            view.requestFocus(View.FOCUS_DOWN);

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                        switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (!v.hasFocus()) {
                                // Takes focus on the first finger-down when the view does not
                                // already have it, so the keyboard can be shown for inputs on the
                                // page.
                                v.requestFocus();
                            }
                            break;
                        default:
                            break;
                        }
                    }
                    // Returns false so the touch still goes on to the WebView's own onTouchEvent.
                    return false;
                }
            });
        }
    }

    private static void fixTransparencyIssues(WebView view) {
        // Honeycomb to ICS
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Log.log(Log.LogLevel.IDTK_LOG_INFO, "Fixing WebView transparency issues for Android 3.0 <= X <= 4.0.4");

            // Uses alpha 1 out of 255 with black, so the view is almost invisible rather than
            // fully transparent. All other versions get a fully transparent background.
            view.setBackgroundColor(Color.argb(1, 0, 0, 0));
        }
        else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void fixXHRIssues(WebView view) {
        // JELLY_BEAN (API 16) and up
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                Log.log(Log.LogLevel.IDTK_LOG_INFO, "Fixing WebView XHR issues for Android > 4.0.3");

                // A local page reaches local resources (below), but no other origin
                view.getSettings().setAllowUniversalAccessFromFileURLs(false);
                // This is for the resources in a local file system
                view.getSettings().setAllowFileAccess(true);
                // For a resource with file scheme is granted to access
                // resources with the scheme file
                view.getSettings().setAllowFileAccessFromFileURLs(true);
            } catch (NullPointerException e) {
                // A NullPointerException from getSettings or the setters is logged and ignored.
                // The view keeps whatever settings it had before.
                Log.log(Log.LogLevel.IDTK_LOG_ERROR, "Fixing XHR issues exception", e);
            }
        }
    }

    /**
     * This method attempts to fix the reported issues with the standard
     * WebView class, related with keyboard, transparency, rendering etc
     * for the various versions of Android
     * @param view the WebView to apply the method
     */
    private static void applyWorkarounds(WebView view) {
    	
        // XHR, keyboard and transparency fixes are called unconditionally because each one checks
        // the API level itself. The hardware fix is guarded here instead.
        fixXHRIssues(view);
        fixKeyboardIssues(view);
        fixTransparencyIssues(view);
        // ICE_CREAM_SANDWICH (API 14) to ICE_CREAM_SANDWICH_MR1 (API 15)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
        	fixHardwareAccelerationIssues(view);
        }

    }

    /**
     * Sets up the default settings for a WebView for the specified context
     * @param view the view to apply the settings to
     * @param context the context to get info from
     */
    private static void initDefaultSettings(WebView view, Context context) {
        // Clears the cache, including files on disk, every time a view is created. Together with
        // LOAD_NO_CACHE at the end, pages are always fetched fresh.
        view.clearCache(true);
        view.setScrollbarFadingEnabled(true);
        view.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
        view.setVerticalScrollBarEnabled(false);
        view.setHorizontalScrollBarEnabled(false);
        view.setNetworkAvailable(true);

        view.setFocusableInTouchMode(true);
        view.setFocusable(true);
        view.setHapticFeedbackEnabled(true);
        view.setClickable(true);

        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setBuiltInZoomControls(false);

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true); //This must work with setLoadWithOverviewMode to set the zoom = 100%
        settings.setDomStorageEnabled(true);
        settings.setLightTouchEnabled(true);
        // DATABASE
        settings.setDatabaseEnabled(true);
        // Uses the application context, so the path does not depend on the activity passed in.
        // getDir creates the private "database" folder if it does not exist. The same path is used
        // for web databases and for geolocation data.
        String databasePath = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(databasePath);
        settings.setGeolocationDatabasePath(databasePath);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

}
