/*
 * Keeps the engine's progress dialogs in a map from id to ProgressDialog, with a side map of
 * progress values to reapply on show. Ids are handed out at once under the instance lock, while
 * the dialog itself is made by a runnable posted to the UI thread. Every later call for that id is
 * posted after the build and so finds the dialog in place. The life cycle is init, calls, then
 * end; before init or after end, every call throws IllegalStateException.
 */
package com.elredor.core.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.HashMap;

/**
 * The engine's progress dialogs, each known by the id that newProgressDialog returns. A dialog is
 * a horizontal progress bar (so that max and progress show) and is not cancelable until the
 * engine makes it so with setCancelable; from then on a cancel by the user (back key or a touch
 * outside) hands the engine the reference given with it.
 * Dialogs can only be built and changed on the UI thread: every call is posted there in order,
 * and only the UI thread touches the dialogs.
 */
public class NativeProgressDialogManager {

	private boolean initialized;
	private Activity activity;
	/**
	 * Only incremented, and only under the instance lock, so ids start at 1 and are never reused.
	 */
	private int lastId;
	/**
	 * An id missing from the map, because it was never made or was already released, makes the
	 * posted runnable throw NullPointerException on the UI thread.
	 */
	private HashMap<Integer, ProgressDialog> progressDialogs;
	/**
	 * The progress last set while a dialog was not showing. Android's ProgressDialog applies
	 * setProgress only while it shows, so show sets it again.
	 */
	private HashMap<Integer, Integer> progressesSetWhileHidden;

	public NativeProgressDialogManager() {
		initialized = false;
		activity = null;
		lastId = 0;
		progressDialogs = new HashMap<Integer, ProgressDialog>();
		progressesSetWhileHidden = new HashMap<Integer, Integer>();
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

		// The dismissals run later on the UI thread, but the activity and the flag are cleared at
		// once, so calls made after end throw even while the cleanup is still queued.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (ProgressDialog progressDialog : progressDialogs.values()) {
					progressDialog.dismiss();
				}
				progressDialogs.clear();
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

	public int newProgressDialog() {
		final int id;
		synchronized (this) {
			id = ++lastId;
		}

		// Read before posting, so the dialog is built on the activity that is current at call time
		// even if setActivity changes it before the runnable runs.
		final Activity activity = this.activity;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialog progressDialog = new ProgressDialog(activity);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// Starts non-cancelable; only setCancelable changes this, and it also attaches the
				// cancel listener.
				progressDialog.setCancelable(false);
				progressDialogs.put(id, progressDialog);
			}
		});

		return id;
	}

	public void show(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialog progressDialog = progressDialogs.get(id);
				progressDialog.show();
				// remove rather than get: the saved value is applied once and then forgotten, so
				// any later update made while hidden starts a new record.
				Integer progress = progressesSetWhileHidden.remove(id);
				if (progress != null) {
					progressDialog.setProgress(progress);
				}
			}
		});
	}

	public void hide(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialogs.get(id).dismiss();
			}
		});
	}

	public void releaseProgressDialog(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialogs.remove(id).dismiss();
			}
		});
	}

	public void setMessage(final int id, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialogs.get(id).setMessage(message);
			}
		});
	}

	public void setMax(final int id, final int max) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialogs.get(id).setMax(max);
			}
		});
	}

	public void setProgress(final int id, final int progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialog progressDialog = progressDialogs.get(id);
				// Applied to the dialog at once as well; when the dialog is hidden, the value is
				// also saved for show to reapply.
				progressDialog.setProgress(progress);
				if (!progressDialog.isShowing()) {
					progressesSetWhileHidden.put(id, progress);
				}
			}
		});
	}

	public void incrementProgress(final int id, final int value) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Keeps the saved value in step with the increment: if 40 is saved and the
				// increment is 10, the saved value becomes 50, which show then reapplies. With
				// nothing saved, the increment only goes to the dialog.
				Integer progress = progressesSetWhileHidden.get(id);
				if (progress != null) {
					progressesSetWhileHidden.put(id, progress + value);
				}
				progressDialogs.get(id).incrementProgressBy(value);
			}
		});
	}

	public void setIndeterminate(final int id, final boolean indeterminate) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialogs.get(id).setIndeterminate(indeterminate);
			}
		});
	}

	/**
	 * While cancelable, a cancel by the user hands the engine the given reference.
	 */
	public void setCancelable(final int id, final boolean cancelable, final long reference) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialog progressDialog = progressDialogs.get(id);
				progressDialog.setCancelable(cancelable);
				// Turning cancelation off sets a null listener, which drops any earlier one, so
				// only the latest reference given while cancelable is ever reported.
				progressDialog.setOnCancelListener(!cancelable ? null : new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Forwarded through processEvent, like every other engine event in this
						// class.
						NativeApplication.getInstance().processEvent(new Runnable() {
							@Override
							public void run() {
								nativeProgressDialogCancelled(reference);
							}
						});
					}
				});
			}
		});
	}

	private void runOnUiThread(Runnable runnable) {
		if (!initialized) {
			throw new IllegalStateException("The instance has not been initialized yet.");
		}

		// The initialized check here is what makes every per-dialog call throw before init or
		// after end.
		activity.runOnUiThread(runnable);
	}

	private native void nativeProgressDialogCancelled(long reference);
}
