/*
 * Sends every message to android.util.Log under the one tag, choosing d, i, w or e by the level;
 * the two-argument form passes a null throwable.
 */
package com.elredor.core.util;

/**
 * The framework's logging, written onto android.util.Log with one tag. Each level maps onto the
 * Android priority of the same name.
 */
public class Log {

	/**
	 * The tag of every line the framework logs.
	 */
	private static final String TAG = "IDTK";

	/**
	 * The levels a message can be logged at.
	 */
	public enum LogLevel {
		IDTK_LOG_DEBUG,
		IDTK_LOG_INFO,
		IDTK_LOG_WARNING,
		IDTK_LOG_ERROR
	}

	public static void log(LogLevel level, String message) {
		log(level, message, null);
	}

	/**
	 * Logs the message with the throwable's stack trace; a null throwable logs the message alone.
	 */
	public static void log(LogLevel level, String message, Throwable throwable) {
		// A null level makes this switch throw NullPointerException; every enum value has a case,
		// so no message is dropped.
		switch (level) {
		case IDTK_LOG_DEBUG:
			android.util.Log.d(TAG, message, throwable);
			break;
		case IDTK_LOG_INFO:
			android.util.Log.i(TAG, message, throwable);
			break;
		case IDTK_LOG_WARNING:
			android.util.Log.w(TAG, message, throwable);
			break;
		case IDTK_LOG_ERROR:
			android.util.Log.e(TAG, message, throwable);
			break;
		}
	}
}
