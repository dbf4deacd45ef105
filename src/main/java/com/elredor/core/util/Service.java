/*
 * Base for activity-bound services that hold a property map and a native pointer value, where 0
 * means unlinked; init sets the pointer and end clears it. Subclasses implement handleContent for
 * a request code, result code and Intent.
 */
package com.elredor.core.util;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public abstract class Service {
	
	protected Activity activity;
	protected long nativeServicePtr = 0;
	protected Map<String, Object> properties;
	
	public Service(Activity activity, Map<String, Object> properties) {
		this.activity = activity;
		this.properties = properties;
	}
	
	public void end() {
		nativeServicePtr = 0;
	}
	
	public abstract boolean handleContent(int requestCode, int resultCode, Intent data);
	
	protected boolean hasValidNativeServicePtr() {
		return nativeServicePtr != 0;
	}
	
	public void init(long nativeServicePtr) {
		this.nativeServicePtr = nativeServicePtr;
	}
}
