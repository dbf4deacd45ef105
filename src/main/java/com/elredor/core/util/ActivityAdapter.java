/*
 * Every ActivityListener method gets an empty body here, so a subclass overrides only the
 * callbacks it uses; GLEventProcessor, for one, overrides just onPause and onResume.
 */
package com.elredor.core.util;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * An ActivityListener that does nothing on any event, for listeners that need only a few.
 */
public class ActivityAdapter implements ActivityListener {
	/**
	 * Because the bodies are empty, a listener built on this class ignores any event it does not
	 * override instead of failing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onLowMemory() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
}
