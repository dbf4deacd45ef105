/*
 * Runs Cordova plugin calls made from native code and returns each result through a native method.
 * The web view is read by reflection from the current activity's appView field on each exec call
 * and bridge lookup. The bridge is read from the engine's bridge field once and then cached.
 * Results travel from SelvinexCallbackContext to sendPluginResult, and then to nativePluginResult
 * with the servicePtr stored by init.
 */
package com.selvinex.cordova;

import android.util.Log;

import com.elredor.core.framework.NativeApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class AndroidCordovaBridge {
	/**
	 * Stays 0 until init runs, and is passed unchanged to every native result.
	 */
	private long servicePtr = 0;
	private CordovaBridge cordovaBridge;
	private CordovaWebView cordovaWebView;

	/**
	 * Only looks up the bridge while the cached one is null. Any reflection failure, including
	 * getField's own exception, is rethrown as a RuntimeException that names the bridge field.
	 */
	private void checkValidCordovaBridge() {
		checkValidCordovaWebView();
		if (cordovaBridge == null) {
			try {
				CordovaWebViewEngine webViewEngine = cordovaWebView
						.getEngine();

				Class<?> webViewEngineClass = webViewEngine.getClass();
				Field bridgeField = getField(webViewEngineClass, "bridge");
				bridgeField.setAccessible(true);
				Object bridge = bridgeField.get(webViewEngine);
				if (bridge != null && (bridge instanceof CordovaBridge)) {
					cordovaBridge = (CordovaBridge) bridge;
				} else {
					throw new Exception(
							"bridge field is not instance of CordovaBridge");
				}
			} catch (Exception e) {
				throw new RuntimeException(
						"Cannot find CordovaBridge via reflection. The field 'bridge' does not exist or is invalid. Error: "
								+ e.toString());
			}
		}
	}

	/**
	 * The cast fails for a non-Cordova activity, and that failure is also wrapped in a
	 * RuntimeException.
	 */
	private void checkValidCordovaWebView() {
		try {
			CordovaActivity cordovaActivity = (CordovaActivity) NativeApplication
					.getInstance().getActivity();

			Class<?> activityClass = cordovaActivity.getClass();
			Field androidAppViewField = getField(activityClass, "appView");
			androidAppViewField.setAccessible(true);

			Object appView = androidAppViewField.get(cordovaActivity);
			if (appView != null && (appView instanceof CordovaWebView)) {
				cordovaWebView = (CordovaWebView) appView;
			} else {
				throw new Exception(
						"appView field is not instance of CordovawebView");
			}

		} catch (Exception e) {
			throw new RuntimeException(
					"Cannot find CordovaWebView via reflection. The field 'appView' does not exist or is invalid. Error: "
							+ e.toString());
		}
	}

	/**
	 * Walks up the superclass chain, so a private field declared in a base class is still found.
	 */
	private static Field getField(Class<?> classToUse, String fieldName) {
		Class<?> originalClass = classToUse;
		do {
			Field[] fields = classToUse.getDeclaredFields();
			for (Field field : fields) {
				if (field.getName().equals(fieldName)) {
					field.setAccessible(true);
					return field;
				}
			}
			classToUse = classToUse.getSuperclass();
		} while (classToUse != null);
		throw new RuntimeException("Field '" + fieldName + "' not found on class " + originalClass);
	}

    private static native void nativePluginResult(long servicePtr, long callbackIdentifier, int status, String[] message, boolean keepCallback);


	/**
	 * Returns true once execute returns, even if it rejected the action. Returns false for an
	 * unknown plugin or a JSONException; an error result is still sent in those cases.
	 */
	public boolean exec(long callbackId, String service, String action, String actionArguments) {
		boolean result = false;
		checkValidCordovaWebView();
		String callbackIdString = Long.toString(callbackId);
        CordovaPlugin plugin = this.cordovaWebView.getPluginManager().getPlugin(service);
        if (plugin == null) {
            Log.e("Cordova", "exec() call to unknown plugin: " + service);
            PluginResult cr = new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
            sendPluginResult(cr, callbackIdString);
        }
        else {
        	SelvinexCallbackContext callbackContext = new SelvinexCallbackContext(callbackIdString, this);
            try {
				if(!plugin.execute(action, actionArguments, callbackContext)) {
				    PluginResult cr = new PluginResult(PluginResult.Status.INVALID_ACTION);
				    sendPluginResult(cr, callbackIdString);
				}
				result = true;
			} catch (JSONException e) {
			    PluginResult cr = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
			    sendPluginResult(cr, callbackIdString);
			}
        }
		
		return result;
	}

	public CordovaWebView getCordovaWebView() {
		return cordovaWebView;
	}
	
	
	public void init(long servicePtr) {
		this.servicePtr = servicePtr;
	}

	public String prompt(String message, String defaultValue) {
		checkValidCordovaBridge();
		CordovaWebViewEngine webViewEngine = cordovaWebView.getEngine();
		return cordovaBridge.promptOnJsPrompt(webViewEngine.getUrl(), message,
				defaultValue);
	}

	public String retrieveJsMessages(int queueIndex, boolean fromOnlineEvent)
			throws IllegalAccessException {
		checkValidCordovaBridge();
		return cordovaBridge.jsRetrieveJsMessages(queueIndex, fromOnlineEvent);
	}
	
	
	/**
	 * A multipart result becomes one array entry per part; any other result becomes a single
	 * entry.
	 */
	public void sendPluginResult(final PluginResult pluginResult, final String callbackId) {
        ArrayList<String> messages = new ArrayList<String>();
        if (pluginResult.getMessageType() == PluginResult.MESSAGE_TYPE_MULTIPART) {
            for (int i = 0; i < pluginResult.getMultipartMessagesSize(); i++) {
                messages.add(pluginResult.getMultipartMessage(i).getMessage());
            }
        } else {
        	messages.add(pluginResult.getMessage());
        }
        
        

        final String[] args = messages.toArray(new String[messages.size()]);
        final boolean keep = pluginResult.getKeepCallback();
        // This works because exec builds the id with Long.toString; a non-numeric id throws
        // NumberFormatException.
        final long callbackIdentifier = Long.parseLong(callbackId);
        // Native status codes: 0 = OK, 1 = error, 2 = no result
        int status = 1;
        // Every other status, for example ERROR, keeps the value 1.
        if(pluginResult.getStatus() == PluginResult.Status.OK.ordinal()) {
        	status = 0;
        }
        else if(pluginResult.getStatus() == PluginResult.Status.NO_RESULT.ordinal()) {
        	status = 2;
        }
        
        final int finalStatus = status;
        
        // The native call is queued as a Runnable, so it captures the final copies made above.
        NativeApplication.getInstance().processEvent(new Runnable()  {
			@Override
			public void run() {
				AndroidCordovaBridge.nativePluginResult(servicePtr, callbackIdentifier, finalStatus, args, keep);
			}
        } );
		
	}

}
