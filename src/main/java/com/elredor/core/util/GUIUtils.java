/*
 * Two static helpers around Android views: one builds an AlertDialog through AlertDialog.Builder,
 * and the other empties a ViewGroup.
 */
package com.elredor.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

public class GUIUtils {

	/**
	 * Builds, without showing it, an alert dialog with the first numberOfButtons of the
	 * positive, negative and neutral buttons; the listener hears each of them.
	 */
	public static AlertDialog createAlertDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener, int numberOfButtons, String positiveButton,
			String negativeButton, String neutralButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);

		// numberOfButtons picks the buttons in a fixed order: 1 gives positive only, 2 adds
		// negative, and 3 or more adds neutral, while 0 or less gives none. The listener's which
		// argument tells the buttons apart.
		if (numberOfButtons > 0) {
			builder.setPositiveButton(positiveButton, listener);
		}
		if (numberOfButtons > 1) {
			builder.setNegativeButton(negativeButton, listener);
		}
		if (numberOfButtons > 2) {
			builder.setNeutralButton(neutralButton, listener);
		}

		return builder.create();
	}

	/**
	 * Removes every view from the given group.
	 */
	public static void removeEverything(ViewGroup viewGroup) {
		viewGroup.removeAllViews();
	}
}
