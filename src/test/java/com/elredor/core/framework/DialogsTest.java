/*
 * Drives NativeApplication's message box, progress dialog and text dialog calls as the engine
 * would. The resulting dialogs are checked through Robolectric shadows, and the buttons and
 * cancels reported to the engine through the trace. Each test builds and sets up a fresh activity
 * and takes a new trace. Every check idles the main looper first, so the work the calls posted has
 * run.
 */
package com.elredor.core.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elredor.EngineTrace;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private ActivityController<NativeApplicationActivity> controller;
	private EngineTrace trace;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(NativeApplicationActivity.class).setup();
		trace = new EngineTrace();
	}

	@After
	public void leave() {
		// A test that destroys the activity itself clears controller, so it is not paused and
		// stopped a second time.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		NativeApplication.releaseInstance();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search through the view tree for a TextView whose text equals the given string
	 * exactly. It returns the first match in child order, or null. It reaches message box buttons
	 * that are not the standard dialog buttons.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void messageBoxShowsItsButtonsAndTellsTheEngineWhichWasPressed() {
		NativeApplication.createMessageBoxAndShow(7, "Title", "Body", "Exit", new String[] {"One", "Two"});
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadow = shadowOf(dialog);
		assertTrue(dialog.isShowing());
		assertEquals("Title", shadow.getTitle().toString());
		assertEquals("Body", shadow.getMessage().toString());
		assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Back does not close a message box; only a button does.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		// "Two" sits at index 1 of the button labels, which is the 1 reported for box 7.
		find(dialog.getWindow().getDecorView(), "Two").performClick();
		idle();
		assertFalse(dialog.isShowing());

		NativeApplication.createMessageBoxAndShow(8, "T", "M", "Exit", new String[] {"One"});
		idle();
		// The negative "Exit" button is reported as -1, for box 8.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Arrays.asList("nativeMessageBoxButtonPressed(7, 1)", "nativeMessageBoxButtonPressed(8, -1)"),
				trace.calls("nativeMessageBoxButtonPressed"));
	}

	@Test
	public void progressDialogFollowsTheEngineUntilReleased() {
		int id = NativeApplication.newProgressDialog();
		// Each call gives a new id.
		assertTrue(id != NativeApplication.newProgressDialog());
		NativeApplication.setProgressDialogMessage(id, "Loading");
		NativeApplication.setProgressDialogMax(id, 50);
		NativeApplication.showProgressDialog(id);
		NativeApplication.setProgressDialogProgress(id, 10);
		// The increment adds to the progress: 10 + 5 gives the 15 checked below.
		NativeApplication.setProgressDialogIncrement(id, 5);
		idle();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Loading", shadowOf(dialog).getMessage().toString());
		assertEquals(50, dialog.getMax());
		assertEquals(15, dialog.getProgress());
		assertFalse(dialog.isIndeterminate());

		NativeApplication.setProgressDialogIndeterminate(id, true);
		// Set indeterminate and hidden in one pass; the same dialog object is shown again later,
		// so the dialog is kept while hidden.
		NativeApplication.hideProgressDialog(id);
		idle();
		assertTrue(dialog.isIndeterminate());
		assertFalse(dialog.isShowing());
		NativeApplication.showProgressDialog(id);
		idle();
		assertTrue(dialog.isShowing());
		// Release dismisses the dialog that is showing.
		NativeApplication.releaseProgressDialog(id);
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void progressDialogShowsTheProgressSetWhileItWasNotShowing() {
		int id = NativeApplication.newProgressDialog();
		NativeApplication.setProgressDialogMax(id, 250);
		NativeApplication.setProgressDialogProgress(id, 100);
		NativeApplication.showProgressDialog(id);
		idle();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, dialog.getProgress());

		// 200 is set while shown, then 240 while hidden, then 5 more. Showing again gives 245, so
		// values set while hidden carry over and the increment adds on.
		NativeApplication.setProgressDialogProgress(id, 200);
		NativeApplication.hideProgressDialog(id);
		NativeApplication.setProgressDialogProgress(id, 240);
		NativeApplication.setProgressDialogIncrement(id, 5);
		NativeApplication.showProgressDialog(id);
		idle();
		assertEquals(245, dialog.getProgress());
	}

	@Test
	public void progressDialogCancelReachesTheEngineOnlyWhenCancelable() {
		int id = NativeApplication.newProgressDialog();
		NativeApplication.showProgressDialog(id);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A new progress dialog is not cancelable: back leaves it showing.
		dialog.onBackPressed();
		idle();
		assertTrue(dialog.isShowing());

		// Once cancelable with 42, back closes the dialog and reports 42.
		NativeApplication.setProgressDialogCancelable(id, true, 42);
		idle();
		dialog.onBackPressed();
		idle();
		assertFalse(dialog.isShowing());

		NativeApplication.setProgressDialogCancelable(id, false, 43);
		NativeApplication.showProgressDialog(id);
		idle();
		// After cancelable is set to false with 43, a direct cancel() is not reported, so 42 stays
		// the only line.
		dialog.cancel();
		idle();
		assertEquals(Arrays.asList("nativeProgressDialogCancelled(42)"), trace.calls("nativeProgressDialogCancelled"));
	}

	@Test
	public void textDialogHandsTheEngineTheButtonAndTheText() {
		// Dialog 5 has labels Yes and No and an empty neutral label, a number input of at least 3
		// lines, and true as the last argument.
		int id = NativeApplication.newTextDialog(5, "Name", "Type it", "Yes", "No", "", InputType.TYPE_CLASS_NUMBER, 3, true);
		NativeApplication.showTextDialog(id);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText text = (EditText) shadowOf(dialog).getView();
		assertEquals(InputType.TYPE_CLASS_NUMBER, text.getInputType());
		assertEquals(3, text.getMinLines());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		text.setText("42");
		// Positive is reported as 0, with the typed text "42".
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		NativeApplication.showTextDialog(id);
		idle();
		// Negative is reported as 1; the reused dialog still holds "42".
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		NativeApplication.showTextDialog(id);
		idle();
		// With true as its last argument, back closes this dialog and is reported as 2, the same
		// code the neutral button gives dialog 6.
		dialog.onBackPressed();
		idle();
		NativeApplication.showTextDialog(id);
		idle();
		// Hiding closes the dialog without reporting anything.
		NativeApplication.hideTextDialog(id);
		idle();
		assertFalse(dialog.isShowing());
		NativeApplication.releaseTextDialog(id);

		int other = NativeApplication.newTextDialog(6, "T", "M", "", "", "Cancel", InputType.TYPE_CLASS_TEXT, 1, false);
		NativeApplication.showTextDialog(other);
		idle();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		// Empty labels hide their buttons: here positive, above neutral.
		assertEquals(View.GONE, second.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		// With false, back leaves the dialog showing and reports nothing.
		second.onBackPressed();
		idle();
		assertTrue(second.isShowing());
		second.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(Arrays.asList("nativeTextDialogButtonPressed(5, 0, \"42\")", "nativeTextDialogButtonPressed(5, 1, \"42\")",
				"nativeTextDialogButtonPressed(5, 2, \"42\")", "nativeTextDialogButtonPressed(6, 2, \"\")"),
				trace.calls("nativeTextDialogButtonPressed"));
	}

	@Test
	public void leavingTheAppDismissesTheDialogsLeftOpen() {
		NativeApplication.showProgressDialog(NativeApplication.newProgressDialog());
		idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		NativeApplication.showTextDialog(NativeApplication.newTextDialog(1, "T", "M", "Yes", "", "", InputType.TYPE_CLASS_TEXT, 1, true));
		idle();
		Dialog text = ShadowDialog.getLatestDialog();
		// Destroying the activity dismisses both dialogs that were left open.
		controller.pause().stop().destroy();
		controller = null;
		idle();
		assertFalse(progress.isShowing());
		assertFalse(text.isShowing());
	}
}
