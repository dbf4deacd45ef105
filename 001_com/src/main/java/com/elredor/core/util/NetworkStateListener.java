package com.elredor.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elredor.core.framework.NativeApplication;

/**
 * The connectivity receiver that SystemInfo registers: on each connectivity change it tells the
 * framework's SystemInfo whether the active network is connected.
 */
public class NetworkStateListener extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean hasInternetAccess = activeNetwork != null && activeNetwork.isConnected();

		NativeApplication.getInstance().getSystemInfo().notifyNetworkStatusChanged(hasInternetAccess);
	}
}
