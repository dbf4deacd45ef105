/*
 * Hosts the framework inside a Cordova activity: after Cordova's own setup and start-page load, a
 * full-screen TouchEventsHandlingLayout is laid over the web view and the framework is initialized
 * on it in view-component mode, then ended after Cordova's destroy. The activity passes itself
 * both as the activity and as the ActivityNotifier, whose listener methods do nothing.
 */
package com.elredor.example;

import android.os.Bundle;
import android.view.ViewGroup;

import com.elredor.core.framework.NativeApplication;
import com.elredor.core.util.ActivityListener;
import com.elredor.core.util.ActivityNotifier;
import com.elredor.core.util.TouchEventsHandlingLayout;

import org.apache.cordova.CordovaActivity;

/**
 * An example Cordova host: a Cordova app that embeds the framework as a view component, so that the
 * engine can call the app's Cordova plugins through AndroidCordovaBridge. It loads its start page
 * (res/xml/config.xml's content), loads the engine and runs the framework in a layout over the
 * Cordova web view.
 */
public class CordovaHostActivity extends CordovaActivity implements ActivityNotifier {

	static {
		// Runs once, when the class is first loaded, so the engine library is in place before
		// onCreate reaches the framework.
		System.loadLibrary("engine");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cordova's activity is an AppCompat one.
		setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
		super.onCreate(savedInstanceState);
		// Cordova's onCreate sets launchUrl from its configuration, so this load must come after
		// the super call.
		loadUrl(launchUrl);

		final TouchEventsHandlingLayout layout = new TouchEventsHandlingLayout(this);
		// addContentView stacks the layout on top of the web view, where setContentView would
		// replace it.
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The host owns the activity: the framework is one of its views.
		NativeApplication.getInstance().setUsingFrameworkAsViewComponent(true);
		NativeApplication.getInstance().init(this, this, layout, null, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		NativeApplication.getInstance().end();
	}

	// The least ActivityNotifier that the framework's init needs: this host passes no activity
	// events on to the framework.

	@Override
	public void addActivityListener(ActivityListener listener) {
	}

	@Override
	public void removeActivityListener(ActivityListener listener) {
	}

	@Override
	public void removeAllActivityListeners() {
	}
}
