/*
 * On every broadcast it receives, whatever the intent, it reads the online state from
 * SystemInfo.isDeviceOnline and passes it to the application's SystemInfo instance.
 */
package com.elredor.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.elredor.core.framework.NativeApplication;
import com.elredor.core.framework.SystemInfo;

/**
 * The connectivity receiver that SystemInfo registers: on each connectivity change it tells the
 * framework's SystemInfo whether the active network is connected.
 */
public class NetworkStateListener extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NativeApplication.getInstance().getSystemInfo().notifyNetworkStatusChanged(SystemInfo.isDeviceOnline());
	}
}
