/*
 * The life cycle is init with an activity, any number of createAlertDialogAndShow calls, then end;
 * calls outside that window throw IllegalStateException. Each call posts the whole build to the
 * activity's UI thread and shows the dialog right away, keeping no reference to it. Every press is
 * forwarded to the engine through NativeApplication.processEvent.
 */
package com.elredor.core.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Shows the engine's message boxes. A message box has a title, a message, one button for each
 * option and an exit button. The one press it allows is handed to the engine with the closure
 * caller id that came with the message box and the number of the button pressed:
 * <ul>
 * <li>an option button: its index in the option buttons, from 0;</li>
 * <li>the exit button: {@link #EXIT_BUTTON} (-1).</li>
 * </ul>
 * The message box cannot be cancelled (back key or a touch outside), so the engine always hears
 * exactly one press.
 */
public class NativeAlertDialogManager {

	/**
	 * The button number the engine gets when the exit button is pressed.
	 */
	public static final int EXIT_BUTTON = -1;

	/**
	 * Guards the pairing of init and end: a second init, or an end before init, throws.
	 */
	private boolean initialized;
	private Activity activity;

	public NativeAlertDialogManager() {
		initialized = false;
		activity = null;
	}

	public void init(Activity activity) {
		if (initialized) {
			throw new IllegalStateException("Trying to initialize an already initialized "
					+ getClass().getName() + " instance.");
		}

		if (activity == null) {
			throw new NullPointerException("The given activity cannot be null.");
		}

		this.activity = activity;
		initialized = true;
	}

	public void end() {
		if (!initialized) {
			throw new IllegalStateException("Trying to end a non initialized "
					+ getClass().getName() + " instance.");
		}

		activity = null;
		initialized = false;
	}

	/**
	 * Builds the message box on the UI thread and shows it. The options are buttons under the
	 * message; the exit button is the dialog's own (negative) button.
	 */
	public void createAlertDialogAndShow(final long closureCallerId, final String title, final String message,
			final String exitButton, final String[] optionButtons) {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		// Copied to a local so that the posted runnable keeps this activity even if end clears the
		// field before the runnable runs.
		final Activity activity = this.activity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setCancelable(false);
				// The dialog's own button closes the dialog by itself, so its listener only
				// reports the press.
				builder.setNegativeButton(exitButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						buttonPressed(closureCallerId, EXIT_BUTTON);
					}
				});

				LinearLayout options = new LinearLayout(activity);
				options.setOrientation(LinearLayout.VERTICAL);
				// The empty layout is set as the view before create, and the buttons are added
				// after it, so that each button can capture the created dialog to dismiss it.
				builder.setView(options);

				final AlertDialog alertDialog = builder.create();

				// A null options array gives a box with only the exit button.
				if (optionButtons != null) {
					for (int i = 0; i < optionButtons.length; i++) {
						// Copied on each pass because the listener needs a final value; with
						// options ["A", "B"], pressing B sends 1.
						final int index = i;
						Button button = new Button(activity);
						button.setText(optionButtons[i]);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Unlike the dialog's own buttons, a plain view does not close the
								// dialog, so the option dismisses it before reporting.
								alertDialog.dismiss();
								buttonPressed(closureCallerId, index);
							}
						});
						options.addView(button);
					}
				}

				alertDialog.show();
			}
		});
	}

	private void buttonPressed(final long closureCallerId, final int button) {
		NativeApplication.getInstance().processEvent(new Runnable() {
			@Override
			public void run() {
				nativeMessageBoxButtonPressed(closureCallerId, button);
			}
		});
	}

	private native void nativeMessageBoxButtonPressed(long closureCallerId, int button);
}
