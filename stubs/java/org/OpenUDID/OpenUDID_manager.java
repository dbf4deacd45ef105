package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Stand-in for the OpenUDID library's manager (an outside library no registry serves), written from
 * its callers: only the members SystemInfo calls. sync() gives the app an open unique device id: a
 * random 64-bit id, made once and kept in SharedPreferences so that it stays the same across runs.
 */
public class OpenUDID_manager {
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	private static String openUDID = null;
	private static boolean initialized = false;

	/**
	 * Unlike the library, which without a stored id first asks other apps, this stub is
	 * initialized on return.
	 */
	public static void sync(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = preferences.getString(PREF_KEY, null);
		if (id == null) {
			id = String.format("%016x", new SecureRandom().nextLong());
			preferences.edit().putString(PREF_KEY, id).commit();
		}
		openUDID = id;
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}
