/*
 * Wraps two URL operations behind an init/end gate. A boolean is set by init and cleared by end,
 * and both openURL and combineURL check it first, so calls must come between init and end. openURL
 * builds a view intent and starts it from the application's activity. combineURL relies on
 * java.net.URL to resolve one URL against another and falls back to the second string when that
 * fails.
 */
package com.elredor.core.framework;

import android.content.Intent;
import android.net.Uri;

import com.elredor.core.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL helpers for the engine: opening a URL outside the app and resolving a relative URL.
 */
public class NativeWebUtils {

	/**
	 * Starts false, and init and end each throw when called twice in a row, so the two calls must
	 * alternate.
	 */
	private boolean initialized;

	public NativeWebUtils() {
		initialized = false;
	}

	public void init() {
		if (initialized) {
			throw new IllegalStateException("Trying to initialize an already initialized "
					+ getClass().getName() + " instance.");
		}

		initialized = true;
	}

	public void end() {
		if (!initialized) {
			throw new IllegalStateException("Trying to end a non initialized "
					+ getClass().getName() + " instance.");
		}

		initialized = false;
	}

	/**
	 * Hands the URL to whichever app views it (a browser for http), through the framework's
	 * activity.
	 */
	public void openURL(String url) {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		NativeApplication.getInstance().getActivity().startActivity(intent);
	}

	/**
	 * Resolves url2 against url1, as a page resolves a link: "http://a.com/b/c.html" and
	 * "../d.png" give "http://a.com/d.png"; an absolute url2 is returned as it is. When they
	 * cannot be combined (url1 is no URL, or url2 has a scheme Java does not know), url2 is
	 * returned as it is.
	 */
	public String combineURL(String url1, String url2) {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		try {
			return new URL(new URL(url1), url2).toString();
		}
		catch (MalformedURLException exception) {
			// The failure is logged as a warning and not rethrown, so callers always get a string
			// back.
			Log.log(Log.LogLevel.IDTK_LOG_WARNING, "Cannot combine the URLs " + url1 + " and " + url2 + ".", exception);
			return url2;
		}
	}
}
