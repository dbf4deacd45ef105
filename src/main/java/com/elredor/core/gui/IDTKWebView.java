/*
 * Wraps an Android WebView for a native engine, identified by the pointer given at construction,
 * and forwards page events and JavaScript messages to native methods. The WebView lives in a
 * private LinearLayout that is attached to a caller-supplied parent. All view work is posted to
 * the UI thread with runOnUiThread, and native callbacks are posted through NativeApplication's
 * processEvent. The layout rectangle and visibility are stored in fields, so every recreated
 * WebView receives them again. JavaScript reaches Java through JSCallbackObject, and calls that
 * need a result block their caller on a Condition for at most 5000 ms.
 */
package com.elredor.core.gui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elredor.core.framework.NativeApplication;
import com.elredor.core.util.ApplicationLifeCycleListener;
import com.elredor.core.util.Condition;
import com.elredor.core.util.FileSystem;
import com.elredor.core.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Locale;

public class IDTKWebView implements ApplicationLifeCycleListener{
	
    /**
     * Replaced on every createWebView call and set to null by destroyWebview, so methods that run
     * later on the UI thread see whichever instance is current then.
     */
    private WebView webView = null;
    /**
     * Null means full size; otherwise its width and height become the view size and its left and
     * top become margins inside mLayout.
     */
    private Rect rect = null;
    private Activity activity;
    private String currentURL = "";
   
    /**
     * Passed unchanged as the first argument of every native callback, except CocoonJSResultAsync,
     * which passes the callback id in that position.
     */
    private long nativePtr;
    
	/**
	 * Signals that CocoonJSResult has delivered the answer for evaluateJSScriptForResult; it also
	 * guards cocoonJSResult and cocoonJSResultId.
	 */
	private Condition condition = new Condition(false);
	/**
	 * Signals that the native side has answered CocoonJSMessageForResult.
	 */
	private Condition webViewCondition = new Condition(false);
	
	/**
	 * Kept separately from the view so that show or hide called before a WebView exists still
	 * takes effect when init or a load applies it.
	 */
	private int visibility = View.GONE;
	private JSCallbackObject jsCallbackObject;
	
	private String cocoonJSResult;
	/**
	 * Numbers each evaluateJSScriptForResult call, so a late result of a timed out call is not
	 * taken for the next one's. Guarded by condition.
	 */
	private int cocoonJSResultId = 0;
	private String webviewResult;
	
	private boolean useAcceleratedWebView = false;
	private boolean enableRemoteDebug = true;

	private LinearLayout mLayout = null;
	private ViewGroup mParentLayout = null; 
	
	public IDTKWebView(Activity activity, ViewGroup parent, long ptr) {
		super();
		mLayout = new LinearLayout(activity);	
		mParentLayout = parent;
		this.activity = activity;
		nativePtr = ptr;
		jsCallbackObject = new JSCallbackObject();
		visibility = View.GONE;
	}
	
	/**
	 * Lets only one evaluateJSScriptForResult run at a time, so only one id and one result slot
	 * are in use.
	 */
	private Object cocoonJSLock = new Object();
	
	native void nativeWebViewOnPageLoaded(long ptr);
	native void nativeWebViewOnPageStarted(long ptr);
	native void nativeWebViewOnPageFailed(long ptr, int errorCode, String description, String failingUrl);
	native void nativeWebViewProcessMessage(long ptr, String url);
	native void nativeWebViewProcessMessageBinary(long ptr, String url, byte[] data);
	native String nativeWebViewProcessMessageForResult(long ptr, String url);
	native void nativeWebViewProcessResultAsync(long ptr, String url);
	native void nativeWebViewRestoreAllJSBindingsAndDependencies( long ptr );

	
	private class IDTKWebViewClient extends WebViewClient {
		
		private boolean pageLoaded = false;
		
		/**
		 * Takes the text after the last dot, lowercases it, and maps two extensions by hand before
		 * asking MimeTypeMap; for example "www/app.JS" gives "js" and then text/javascript. With
		 * no dot, the whole string is used as the extension.
		 */
		private String getMimeTypeFromPath(String url) {
			String mimeType = "text/html";
			String extension = url;
			{
				int i = extension.lastIndexOf('.');
				if (i != -1) {
					extension = extension.substring(i + 1);
				}
			}
			extension = extension.toLowerCase(Locale.getDefault());
			if(extension.equals("3ga")) {
				mimeType = "audio/3gpp";
			}
			else if(extension.equals("js")) {
				mimeType = "text/javascript";
			}
			else {
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			}
			return mimeType;		
		}
		
	       @Override
	       @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
	    	   // Returning null lets the WebView load the URL itself, which is the outcome of
	    	   // every branch that does not build a response.
	    	   WebResourceResponse webResourceResponseResult = null;
	    	   
	    	   // Requests are only intercepted below Honeycomb and from Jelly Bean MR1 on
	    	   if( Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB && 
	    			   Build.VERSION.SDK_INT  < Build.VERSION_CODES.JELLY_BEAN_MR1) {
	    		   return webResourceResponseResult;
	    	   }
	    	   
	    	   
	    	   if(URLUtil.isAssetUrl(url)) {
	    		   String what = url.substring("file:///android_asset".length()+1);
	    		   {
	    			   int i = what.indexOf("?");
	    			   if(i > 0) {
	    				   what = what.substring(0,i);
	    			   }
	    		   }	 
	    		   // The asset is read through the engine's APP_STORAGE loader; a missing or empty
	    		   // result falls back to the WebView's own loading.
	    		   byte[] data = NativeApplication.loadFile( FileSystem.StorageType.APP_STORAGE, what );
	    		   if( data == null || data.length <= 0 ) {
	    			   return webResourceResponseResult; 
	    		   }	    		   
	    		   
	    		   ByteArrayInputStream bis = new ByteArrayInputStream(data);
	    		   webResourceResponseResult = new WebResourceResponse(getMimeTypeFromPath(what),"UTF8",bis);
	    	   }
	    	   else if(URLUtil.isFileUrl(url)) {
	    		   try {
					// The path comes from the file URL through URI parsing; a missing file is
					// logged and the request is left to the WebView.
					InputStream is = new FileInputStream(URI.create(url).getPath());	    		   
		    		   String mimeType = getMimeTypeFromPath(url);
		    		   webResourceResponseResult = new WebResourceResponse(mimeType,"UTF8",is);
	    		   } catch (FileNotFoundException e) {
					e.printStackTrace();
	    		   }
	    	   }
	    	   else if(URLUtil.isNetworkUrl(url)) {
	    		   String pathToLoad = null;
	    		   if( url.endsWith("cordova.js") ) {
	    			   pathToLoad = "www/cordova.js";
	    		   }
	    		   else if( url.endsWith("cordova_plugins.js") ) {
	    			   pathToLoad = "www/cordova_plugins.js";
	    		   }
	    		   else if( url.contains("plugins/") ) {
	    			   int index = url.indexOf("plugins/");
	    			   pathToLoad = "www/" + url.substring(index);
	    		   }
	    		   
	    		   if( pathToLoad != null ) {
		    		   try {
	    				InputStream is = activity.getAssets().open(pathToLoad);	    		   
			    		   String mimeType = getMimeTypeFromPath(url);
			    		   webResourceResponseResult = new WebResourceResponse(mimeType,"UTF8",is);
		    		   } catch (IOException e) {
	    				e.printStackTrace();
		    		   }
	    		   }
	    	   }
	    	   return webResourceResponseResult;
	    }		
		
		@Override
		   public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		  }
		
	    @Override
	    public void onLoadResource(WebView view, String url) {
	    }	    
	    
	    @Override
	   public void onPageFinished(WebView view, String url) {
	    	// pageLoaded makes repeated finish events after one start notify the native side once;
	    	// onPageStarted clears it again.
	    	if (webView != null && pageLoaded == false) {
	    		pageLoaded = true;
		    	webView.getSettings().setLoadWithOverviewMode(true);
		        webView.getSettings().setUseWideViewPort(true);
		    	NativeApplication.getInstance().processEvent(new Runnable () {
				    public void run () {
						nativeWebViewOnPageLoaded( nativePtr ); 
				    }
			    });
	    	}
	    }
	    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	pageLoaded = false;
	    	NativeApplication.getInstance().processEvent(new Runnable () {
			    public void run () {
					nativeWebViewOnPageStarted( nativePtr ); 
			    }
		    });
	    }
	    
	    @Override
	    public void onReceivedError( WebView view, final int errorCode, final String description, final String failingUrl ) {
	    	NativeApplication.getInstance().processEvent(new Runnable () {
			    public void run () {
			    	nativeWebViewOnPageFailed( nativePtr, errorCode, description, failingUrl); 
			    }
		    });	    	
	    }
	    
	}
	
	private class IDTKWebChromeClient extends WebChromeClient {
		/**
		 * 100 * 1024 * 1024 = 104,857,600 bytes.
		 */
		private long MAX_QUOTA = 100 * 1024 * 1024;
		
		@Override
	    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
	            long estimatedDatabaseSize,
	            long totalQuota,
	            WebStorage.QuotaUpdater quotaUpdater) {
			// A database estimated below the cap gets exactly its estimated size; for example 50
			// MiB is granted. At or above the cap the quota stays at its current value.
			if (estimatedDatabaseSize < MAX_QUOTA) {
				quotaUpdater.updateQuota(estimatedDatabaseSize);
			} else {
				quotaUpdater.updateQuota(quota);
			}
		}
	}
	
	private void createWebView(Context context) {
		// Any previous view is torn down first, so at most one WebView belongs to this object.
		if (webView != null) {
			destroyWebview();
		}	
		webView = WebViewFactory.createWebView(context, useAcceleratedWebView, enableRemoteDebug);
		webView.setWebViewClient(new IDTKWebViewClient());
	    webView.setWebChromeClient(new IDTKWebChromeClient());
		// Exposes jsCallbackObject to page scripts under this global name, which the injected
		// javascript: calls below depend on.
		webView.addJavascriptInterface(jsCallbackObject, "CocoonJSWebViewCallbackObject");
		
		if(rect != null) {
            // For example, a rect of (10,20,110,220) gives a 100x200 view placed 10 pixels from
            // the left and 20 from the top of mLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rect.width(), rect.height());
            params.leftMargin = rect.left;
            params.topMargin = rect.top;
            webView.setLayoutParams(params);
		}
		else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            webView.setLayoutParams(params);
		}
	}	
	
    private void destroyWebview(){
    	if(webView!= null){    		
    		// The view is detached from mLayout before destroy(), and the field is cleared so
    		// later guarded calls skip it.
    		mLayout.removeView(webView);    		
    		webView.destroyDrawingCache();
    		webView.destroy();
    		webView = null;
    		System.gc();
    	}
    }
    
    /**
     * Compares identity against direct children only; views nested deeper are not found.
     */
    private static boolean hasChildren( ViewGroup parent, View child ) {
    	boolean result = false;
        for(int i = 0; i < parent.getChildCount(); i++) {
        	if(parent.getChildAt(i) == child) {
        		result = true;
        		break;
        	}
        }
        
        return result;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)	
	private void pauseWebView() {
    	// The WebView pause and resume calls are only made from Honeycomb on.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
    		webView.onPause();	
    	}
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void resumeWebView() {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
    		webView.onResume();
    	}
    }    
    
	@Override
	public void applicationActivated() {
		// The null check runs on the calling thread; the posted runnable reads the field again
		// when it runs.
		if(webView != null) {
	    	activity.runOnUiThread(new Runnable() {
				public void run() {
					resumeWebView();
					webView.requestLayout();
				}
			});
		}
		
	}
	@Override
	public void applicationActivatingFromSuspension() {
		if(webView != null) {
	    	activity.runOnUiThread(new Runnable() {
				public void run() {	
					resumeWebView();
					webView.requestLayout();
				}
			});
		}
	}
	@Override
	public void applicationFinished() {
	}
	@Override
	public void applicationHandleContent(int requestCode, int resultCode,
			Intent data) {
	}
	@Override
	public void applicationLaunched(int width, int height) {
	}
	@Override
	public void applicationOrientationChanged(int orientation) {
	}
	@Override
	public void applicationOrientationChanging(int newOrientation) {
	}
	@Override
	public void applicationResized(int width, int height) {
	}
	@Override
	public void applicationSuspended() {
		// Only suspension pauses the view; applicationActivated and
		// applicationActivatingFromSuspension resume it.
		if(webView != null) {
	    	activity.runOnUiThread(new Runnable() {
				public void run() {	
					pauseWebView();
				}
			});
		}		
	}
	@Override
	public void applicationSuspending() {
	}
	@Override
	public void applicationTick() {
	}
	@Override
	public void applicationTouchBegins(int touchID, float x, float y) {
	}
	@Override
	public void applicationTouchEnds(int touchID, float x, float y) {
	}
	@Override
	public void applicationTouchesCancelled(int[] touchID, float[] x, float[] y) {
	}
	@Override
	public void applicationTouchesMoved(int[] touchID, float[] x, float[] y) {
	}
    
    /**
     * Runs on the UI thread, so it takes effect after any UI work that is already queued.
     */
    public void end() {
    	activity.runOnUiThread(new Runnable() {
			public void run() {
				destroyWebview();	
		    	//remove my layout from the mParentLayout		    			    	
		    	mParentLayout.removeView(mLayout);
			}
		});
    }
    
    public void evaluateJSScript(final String jsScript) {
    	if(webView != null) {
	        activity.runOnUiThread(new Runnable() {
				public void run() {
					// Fire-and-forget: the script's value is not read back.
					webView.loadUrl("javascript:"+jsScript);
				}
			});
    	}
    }
    
    public void evaluateJSScriptAsyncResult(final String jsScript, final long callbackId) {
    	if(webView != null) {
	        activity.runOnUiThread(new Runnable() {
				public void run() {
                    // The value goes into the global __ret, and the statement ends in undefined so
                    // the javascript: URL does not replace the page with the result. The second
                    // load hands __ret back with the callback id as a string.
                    webView.loadUrl("javascript:var __ret=null; __ret=" +jsScript+ ";undefined;");
                    webView.loadUrl("javascript:window.CocoonJSWebViewCallbackObject.CocoonJSResultAsync(__ret,'"+callbackId+"');");
				}
			});
    	}
    }    
    
    /**
     * Blocks the caller until CocoonJSResult matches the current id or 5000 ms pass; on timeout or
     * interrupt it returns an empty string, and a null result is also returned as empty.
     */
    public String evaluateJSScriptForResult(final String jsScript) {
    	synchronized (cocoonJSLock) {
    	if(webView != null) {
    		final int id;
    		synchronized (condition) {
    			// Reset, clearing and numbering happen under condition, so a callback from an
    			// earlier timed-out call either sees the old id and is dropped, or finishes before
    			// the reset.
    			condition.reset();
    			cocoonJSResult = null;
    			id = ++cocoonJSResultId;
    		}
            activity.runOnUiThread(new Runnable() {
				public void run() {							
					webView.loadUrl("javascript:var __ret=null ; __ret=" +jsScript+ ";undefined;");
					// The id is built into the script text, so the callback reports which request
					// it answers.
					webView.loadUrl("javascript:window.CocoonJSWebViewCallbackObject.CocoonJSResult(__ret," + id + ");");
				}
			});
			
			try {
				condition.wait_for_true(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Condition.Timed_out e) {
                Log.log( Log.LogLevel.IDTK_LOG_ERROR, "Javascript code evaluation took more than 5 secs to complete: " + jsScript);
			}
    	}
		}
		return (cocoonJSResult == null ? "" : cocoonJSResult);
    }	
	
	public class JSCallbackObject {
        /**
         * Makes calls to CocoonJSMessageForResult wait for one another, because they share
         * webviewResult and webViewCondition.
         */
        private Object webViewLock = new Object();
        
        @JavascriptInterface
        public void log(String message) {
            Log.log( Log.LogLevel.IDTK_LOG_DEBUG, "CocoonJSWebViewCallbackObject.log: " + message);
        }

		@JavascriptInterface
		public void CocoonJSResult(String result, int id) {
			synchronized (condition) {
				// A result whose id is not the latest is ignored, and the waiter keeps waiting.
				if (id == cocoonJSResultId) {
					cocoonJSResult = result;
					condition.set_true();
				}
			}
		}	
		
		@JavascriptInterface
		public void CocoonJSResultAsync(final String result, final String callID) {
			NativeApplication.getInstance().processEvent( new Runnable(){
				@Override
				public void run() {
                    // The callback id string is parsed back to a long and passed in the pointer
                    // position; a non-numeric id would throw when the event runs.
                    nativeWebViewProcessResultAsync(Long.parseLong(callID), result);
				}
			});
		}
		
		@JavascriptInterface
		public void CocoonJSMessage(final String message) {
			// Eleven is the length of the scheme prefix; messages that are too short or have
			// another prefix are dropped without notice.
			if(message != null && message.length() > 11 &&
					message.substring(0,11).equalsIgnoreCase("cocoonjs://")) {
					NativeApplication.getInstance().processEvent(new Runnable () {
						public void run () {
                            nativeWebViewProcessMessage( nativePtr, message);
						}
					});
				}			
		}		
		
		@JavascriptInterface
		public void CocoonJSMessageBinary(final String message, final String data) {
			if(message != null && message.length() > 11 &&
					message.substring(0,11).equalsIgnoreCase("cocoonjb://")) {
					NativeApplication.getInstance().processEvent(new Runnable () {
						public void run () {
							// Each UTF-16 char is split into two bytes, high byte first, so the
							// array is twice as long; for example char 0x1234 becomes 0x12
							// followed by 0x34.
							char [] dataChars = data.toCharArray();
							
							byte [] dataBytes = new byte[2*dataChars.length];
		
							for( int i = 0 ; i < dataChars.length ; i ++ ) {
								dataBytes[2*i]    = (byte) (dataChars[i] >> 8); 
								dataBytes[2*i +1] = (byte)  dataChars[i]; 			
							}
							
                            nativeWebViewProcessMessageBinary( nativePtr, message, dataBytes);
						}
					});
				}
		}
		
		@JavascriptInterface
		public String CocoonJSMessageForResult(final String message) {
			synchronized (webViewLock) {
				webViewCondition.reset();
				webviewResult = null;
				NativeApplication.getInstance().processEvent(new Runnable () {
					public void run () {
						if(message != null && message.length() > 11 &&
								message.substring(0,11).equalsIgnoreCase("cocoonjs://")) {
                                webviewResult = nativeWebViewProcessMessageForResult(nativePtr, message);
						}
						// The condition is set even when the prefix check fails, so rejected
						// messages return null at once instead of waiting out the timeout.
						webViewCondition.set_true();
					}
				});
				
				try {
					webViewCondition.wait_for_true(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Condition.Timed_out e) {
                    Log.log( Log.LogLevel.IDTK_LOG_ERROR, "Javascript code evaluation took more than 5 secs to complete: " + message);
				}
			}
			return webviewResult;
		}
	}
		
	public Rect getRectangle() {
		return rect;
	}
	
	public String getURL() {
		return currentURL;
	}
	
	public void goBack() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(webView != null) {
					webView.goBack();
				}
			}
		});		
	}
	
	public void hide() {
		visibility = View.GONE;
		if(webView != null) {
			activity.runOnUiThread(new Runnable() {		
				@Override
				public void run() {
					webView.setVisibility(visibility);		        							
				}
			});
		}
	}
	
	public boolean isVisible() {
		// Reads the live view state, not the stored visibility field, so it is false while no
		// WebView exists.
		return ( webView != null && (webView.getVisibility() == View.VISIBLE));
	}
	
	public void init() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replaces any existing view, then shows an empty UTF-8 document until a real
				// load.
				createWebView(activity);
				//load an empty HTML document with UTF-8
				webView.loadData("<html></html>", "text/html", "UTF-8");
				webView.setVisibility(visibility);
				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);	
				// mLayout fills the parent, and the WebView's own layout params place it inside
				// mLayout.
				mParentLayout.addView(mLayout,lparams);

				if(!hasChildren(mParentLayout, webView)) {
					mLayout.addView(webView);
				}
			}
		});
    }
	
	public void loadFromPath(final String path) {
		// Stored before the asynchronous load starts, so getURL reports the requested path even if
		// loading later fails.
		currentURL = path;
		activity.runOnUiThread(new  Runnable() {
			public void run() {
				// The order is: recreate the view on the UI thread, restore native bindings
				// through the engine's event queue, then return to the UI thread to load, apply
				// visibility and attach.
				createWebView(activity);
				NativeApplication.getInstance().processEvent(new Runnable () {
				    public void run () {
						nativeWebViewRestoreAllJSBindingsAndDependencies( nativePtr ); 
						activity.runOnUiThread(new Runnable() {
							public void run() {	
								webView.loadUrl(path);
				                webView.setVisibility(visibility);
				        		if(!hasChildren(mParentLayout, webView)) {
				        			mLayout.addView(webView);
				        		}							    
							}
						});
				    }
			    });
			}
		});
	}
	
	public void loadURL(final String url) {
		// Same three-step order as loadFromPath: recreate, restore bindings, then load and attach.
		currentURL = url;
		activity.runOnUiThread(new  Runnable() {
			public void run() {
				createWebView(activity);
				NativeApplication.getInstance().processEvent(new Runnable () {
				    public void run () {
						nativeWebViewRestoreAllJSBindingsAndDependencies( nativePtr ); 
						activity.runOnUiThread(new Runnable() {
							public void run() {	
								webView.loadUrl(url);
				                webView.setVisibility(visibility);
				        		
				        		if(!hasChildren(mParentLayout, webView)) {
				        			mLayout.addView(webView);
				        		}							    
							}
						});
				    }
			    });
			}
		});
	}	
	
    /**
     * Read only by createWebView, so it affects the next view created.
     */
    public void setAcceleratedWebViewEnabled(boolean accelerated) {
    	useAcceleratedWebView = accelerated;
    }
    
	public void setFullScreen() {
		// Clearing rect makes later recreations full size too.
		rect = null;
		if(webView != null) {
			activity.runOnUiThread(new Runnable() {		
				@Override
				public void run() {		                    
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		            webView.setLayoutParams(params);
				}
			});
		}
	}
	
	public void setRectangle(final Rect rect) {
		// Stored so createWebView applies the same geometry to any later view.
		this.rect = rect;	
		if(webView != null) {			
			activity.runOnUiThread(new Runnable() {		
				@Override
				public void run() {		                    
				    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rect.width(), rect.height());
				    params.leftMargin = rect.left;
				    params.topMargin = rect.top;
		            webView.setLayoutParams(params);		    
				}
			});	
		}
	}
	
    /**
     * Like acceleration, this takes effect only when the next WebView is created.
     */
    public void setRemoteDebugEnabled(boolean enabled) {
    	enableRemoteDebug = enabled;
    }	
	
	public void setTouchEnabled(boolean enable) {
		//Not implemented
	}
	
	public void show() {
		visibility = View.VISIBLE;
		if(webView != null) {
			activity.runOnUiThread(new Runnable() {		
				@Override
				public void run() {	
					webView.setVisibility(visibility);
				}
			});
		}
	}
	
	public void stop() {
		if(webView != null) {
	    	activity.runOnUiThread(new Runnable() {
				public void run() {
					webView.stopLoading();
				}
			});
		}
	}

	/**
	 * Written on the UI thread and read by the waiting caller once the local condition is set.
	 */
	boolean canGoBack = false;
	
	/**
	 * Synchronized on this object so concurrent callers do not share canGoBack; it returns false
	 * when there is no view or the UI thread does not answer within 5000 ms.
	 */
	synchronized public boolean canGoBack() {
		boolean result = false;
		if(webView != null) {
			canGoBack = false;
			final Condition condition = new Condition(false);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					canGoBack = webView.canGoBack();
					condition.set_true();
				}
			});
			try {
				condition.wait_for_true(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Condition.Timed_out e) {
				e.printStackTrace();
			}
			result = canGoBack;
		}
		return result;
	}
}
