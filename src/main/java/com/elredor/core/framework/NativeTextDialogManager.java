/*
 * Keeps the engine's text dialogs in a map from id to the created AlertDialog. newTextDialog takes
 * an id at once under the instance lock and posts the build to the UI thread; show, hide and
 * release are posted after it and so find the dialog. Each button, and the cancel listener, reads
 * the text box at the moment of the press and forwards the reference, the button number and the
 * text through NativeApplication.processEvent. Calls before init or after end throw
 * IllegalStateException.
 */
package com.elredor.core.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.HashMap;

/**
 * The engine's text dialogs: a title, a message, a text box and up to three buttons (yes, no,
 * cancel; a button with an empty title is left out), each dialog known by the id that
 * newTextDialog returns. A press hands the engine the reference given with the dialog, the
 * number of the button and the text typed:
 * <ul>
 * <li>{@link #YES_BUTTON} (0), {@link #NO_BUTTON} (1), {@link #CANCEL_BUTTON} (2);</li>
 * <li>a cancel by the user (back key or a touch outside) of a cancelable dialog counts as the
 * cancel button.</li>
 * </ul>
 * Dialogs can only be built and changed on the UI thread: every call is posted there in order,
 * and only the UI thread touches the dialogs.
 */
public class NativeTextDialogManager {

	public static final int YES_BUTTON = 0;
	public static final int NO_BUTTON = 1;
	public static final int CANCEL_BUTTON = 2;

	private boolean initialized;
	private Activity activity;
	/**
	 * Only incremented, and only under the instance lock, so ids start at 1 and are not reused.
	 */
	private int lastId;
	/**
	 * An id that is not in the map, because it was never made or was already released, makes the
	 * posted runnable throw NullPointerException on the UI thread.
	 */
	private HashMap<Integer, AlertDialog> textDialogs;

	public NativeTextDialogManager() {
		initialized = false;
		activity = null;
		lastId = 0;
		textDialogs = new HashMap<Integer, AlertDialog>();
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

	/**
	 * Dismisses and drops every dialog that was not released.
	 */
	public void end() {
		if (!initialized) {
			throw new IllegalStateException("Trying to end a non initialized "
					+ getClass().getName() + " instance.");
		}

		// The cleanup runs later on the UI thread while the fields are cleared now, so calls after
		// end throw at once, even before the dialogs are gone.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (AlertDialog textDialog : textDialogs.values()) {
					textDialog.dismiss();
				}
				textDialogs.clear();
			}
		});

		activity = null;
		initialized = false;
	}

	/**
	 * Dialogs made from now on belong to the given activity.
	 */
	public void setActivity(Activity activity) {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		if (activity == null) {
			throw new NullPointerException("The given activity cannot be null.");
		}

		this.activity = activity;
	}

	/**
	 * textInputType is the text box's input type (android.text.InputType), textBoxHeight its
	 * height in lines.
	 */
	public int newTextDialog(final long reference, final String textTitle, final String textMessage,
			final String titleYesButton, final String titleNoButton, final String titleCancelButton,
			final int textInputType, final int textBoxHeight, final boolean isCancelable) {
		final int id;
		synchronized (this) {
			id = ++lastId;
		}

		// Read before posting, so the dialog belongs to the activity that is current at call time.
		final Activity activity = this.activity;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText editText = new EditText(activity);
				// The input type first: a single line type would otherwise undo the height.
				editText.setInputType(textInputType);
				editText.setLines(textBoxHeight);

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(textTitle);
				builder.setMessage(textMessage);
				builder.setView(editText);
				builder.setCancelable(isCancelable);
				// Set whether or not the dialog is cancelable; when isCancelable is false, no
				// cancel by the user reaches the dialog and this listener is not called.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// The text is read at cancel time, so the engine gets whatever was typed
						// before the cancel.
						buttonPressed(reference, CANCEL_BUTTON, editText.getText().toString());
					}
				});

				// isEmpty is true for both null and "", so either one leaves the button out; with
				// all three titles empty, the dialog closes only through hide, release or a cancel
				// by the user.
				if (!TextUtils.isEmpty(titleYesButton)) {
					builder.setPositiveButton(titleYesButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							buttonPressed(reference, YES_BUTTON, editText.getText().toString());
						}
					});
				}

				if (!TextUtils.isEmpty(titleNoButton)) {
					builder.setNegativeButton(titleNoButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							buttonPressed(reference, NO_BUTTON, editText.getText().toString());
						}
					});
				}

				if (!TextUtils.isEmpty(titleCancelButton)) {
					// The cancel button is the neutral one and reports the same number as a cancel
					// by the user, so the engine cannot tell the two apart.
					builder.setNeutralButton(titleCancelButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							buttonPressed(reference, CANCEL_BUTTON, editText.getText().toString());
						}
					});
				}

				// create does not show the dialog; it stays hidden until show is called for this
				// id.
				textDialogs.put(id, builder.create());
			}
		});

		return id;
	}

	public void show(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textDialogs.get(id).show();
			}
		});
	}

	public void hide(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textDialogs.get(id).dismiss();
			}
		});
	}

	public void releaseTextDialog(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog leaves the map and is dismissed in one step, even if it was never
				// shown; a second release of the same id throws.
				textDialogs.remove(id).dismiss();
			}
		});
	}

	private void buttonPressed(final long reference, final int button, final String text) {
		NativeApplication.getInstance().processEvent(new Runnable() {
			@Override
			public void run() {
				nativeTextDialogButtonPressed(reference, button, text);
			}
		});
	}

	private void runOnUiThread(Runnable runnable) {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		// The initialized check here is what makes show, hide, release and the build in
		// newTextDialog throw before init or after end.
		activity.runOnUiThread(runnable);
	}

	private native void nativeTextDialogButtonPressed(long reference, int button, String text);
}
