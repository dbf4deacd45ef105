/*
 * Implementers must supply all twelve callbacks, or extend ActivityAdapter for empty ones. The
 * arguments are those the Activity received, handed over unchanged.
 */
package com.elredor.core.util;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Listens to the activity events that an ActivityNotifier passes on, one callback for each
 * Activity method of the same name.
 */
public interface ActivityListener {
	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onConfigurationChanged(Configuration newConfig);

	/**
	 * savedInstanceState may be null, as it is in Activity.onCreate on a fresh start.
	 */
	public void onCreate(Bundle savedInstanceState);

	public void onDestroy();

	public void onLowMemory();

	public void onNewIntent(Intent intent);

	public void onPause();

	public void onRestart();

	public void onResume();

	public void onStart();

	public void onStop();

	public void onWindowFocusChanged(boolean hasFocus);
}
