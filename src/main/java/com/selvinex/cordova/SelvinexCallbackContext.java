/*
 * Callback context that sends plugin results through AndroidCordovaBridge and tracks completion
 * with its own flag.
 */
package com.selvinex.cordova;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class SelvinexCallbackContext extends CallbackContext {
	AndroidCordovaBridge bridge;
	
	public SelvinexCallbackContext(String callbackId, AndroidCordovaBridge bridge) {
		super(callbackId, bridge.getCordovaWebView());
		this.bridge = bridge;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	private boolean finished = false;

	@Override
	public void sendPluginResult(PluginResult pluginResult) {
		// Checking and setting the flag under the lock stops two concurrent sends from both
		// passing. A result with keepCallback set leaves the context open for further results.
		synchronized (this) {
			if (finished) {
				Log.e("Cordova",
						"Attempted to send a second callback for ID: "
								+ getCallbackId() + "\nResult was: "
								+ pluginResult.getMessage());
				return;
			} else {
				finished = !pluginResult.getKeepCallback();
			}
		}
		this.bridge.sendPluginResult(pluginResult, getCallbackId());
	}
}
