/*
 * Checks the debug overlay that DebugView puts on the app layout. The overlay has a strip of
 * key:value properties with three icons, placed in a corner, and tabs of log entries with Clear,
 * Close and Actions buttons. Each test launches the app, takes its layout, starts a trace and
 * calls DebugView.init(); DebugView.end() runs before the app is left. all() collects views of one
 * type, depth-first, and strip(), tabs(), texts(), corner(), icons() and rows() build on it to
 * read what the overlay shows.
 */
package com.elredor.service.debug;

import static android.widget.RelativeLayout.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.elredor.EngineTrace;
import com.elredor.core.framework.LaunchedApp;
import com.elredor.core.framework.NativeApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DebugViewTest {
	private LaunchedApp launched;
	private EngineTrace trace;
	private ViewGroup layout;

	@Before
	public void launch() {
		launched = new LaunchedApp();
		layout = NativeApplication.getInstance().getLayout();
		trace = new EngineTrace();
		DebugView.init();
	}

	@After
	public void leave() {
		DebugView.end();
		launched.leave();
	}

	/**
	 * A parent comes before its children, and children come in child order, so the result follows
	 * the on-screen tree order.
	 */
	private static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The property strip, when it is on the layout. */
	private LinearLayout strip() {
		for (int i = 0; i < layout.getChildCount(); i++) {
			// The class must match exactly, so subclasses of LinearLayout are skipped; the first
			// match is returned.
			if (layout.getChildAt(i).getClass() == LinearLayout.class) {
				return (LinearLayout) layout.getChildAt(i);
			}
		}
		return null;
	}

	private String texts(View root) {
		String s = "";
		for (TextView t : all(root, TextView.class)) {
			s += t.getText() + " ";
		}
		// Texts are joined with single spaces and the trailing space is trimmed.
		return s.trim();
	}

	private String corner() {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) strip().getLayoutParams();
		// Letters come in the order T, B, L, R, so a strip aligned top and right reads "TR".
		return (p.getRule(ALIGN_PARENT_TOP) != 0 ? "T" : "") + (p.getRule(ALIGN_PARENT_BOTTOM) != 0 ? "B" : "")
				+ (p.getRule(ALIGN_PARENT_LEFT) != 0 ? "L" : "") + (p.getRule(ALIGN_PARENT_RIGHT) != 0 ? "R" : "");
	}

	private static String icons(View strip) {
		String s = "";
		for (ImageView image : all(strip, ImageView.class)) {
			// One digit per ImageView in tree order: 1 if visible, 0 otherwise.
			s += image.getVisibility() == View.VISIBLE ? "1" : "0";
		}
		return s;
	}

	private TabHost tabs() {
		List<TabHost> found = all(layout, TabHost.class);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The rows of one tab, as shown. */
	private String rows(int tab) {
		// The tab must be selected first so that the current view is its ListView; each row view
		// is built with no view to reuse.
		tabs().setCurrentTab(tab);
		ListView list = (ListView) tabs().getCurrentView();
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s += ((TextView) list.getAdapter().getView(i, null, list)).getText();
		}
		return s;
	}

	private void press(String button) {
		for (Button b : all(layout, Button.class)) {
			// Every button with that text is clicked, not only the first.
			if (b.getText().toString().equals(button)) {
				b.performClick();
			}
		}
	}

	@Test
	public void propertiesShowAsKeyValueUpdateAndGo() {
		DebugView.showDebugView();
		DebugView.setPropertyView("fps", "60");
		assertEquals("fps:60", texts(strip()));
		// Setting an existing key replaces its value in place, and a new key is appended after it.
		DebugView.setPropertyView("fps", "59");
		DebugView.setPropertyView("mem", "12");
		assertEquals("fps:59 mem:12", texts(strip()));
		DebugView.removePropertyView("fps");
		assertEquals("mem:12", texts(strip()));
		DebugView.hideDebugView();
		assertNull(strip());
	}

	@Test
	public void theStripGoesToEachCorner() {
		DebugView.showDebugView();
		String[] corners = {"TL", "TR", "BL", "BR"};
		// The loop ends on corner 0, so setting 3 while hidden below is a real change; index 0 is
		// top-left, 1 top-right, 2 bottom-left and 3 bottom-right.
		for (int corner : new int[] {1, 2, 3, 0}) {
			DebugView.setPropertiesLocationView(corner);
			assertEquals(corners[corner], corner());
		}
		// Set while hidden, a corner takes effect when the strip is shown again.
		DebugView.hideDebugView();
		DebugView.setPropertiesLocationView(3);
		DebugView.showDebugView();
		assertEquals("BR", corner());
	}

	@Test
	public void errorIconWinsOverWarningIcon() {
		DebugView.setPropertyView("fps", "60");
		DebugView.showDebugView();
		// The strip is kept in hand so its icons can still be read while it is off the layout.
		LinearLayout strip = strip();
		// Hidden, the strip shows no error.
		DebugView.hideDebugView();
		DebugView.showErrorImage();
		// By the assertions, the first digit is the icon shown with neither warning nor error, the
		// second the warning icon and the third the error icon.
		assertEquals("100", icons(strip));
		DebugView.showDebugView();
		DebugView.showWarningImage();
		assertEquals("010", icons(strip));
		DebugView.showErrorImage();
		assertEquals("001", icons(strip));
		DebugView.showWarningImage();
		DebugView.hideWarningImage();
		// While the error icon is shown, a warning neither replaces it nor clears it, and hiding
		// the error brings back the first icon.
		assertEquals("001", icons(strip));
		DebugView.hideErrorImage();
		assertEquals("100", icons(strip));
	}

	@Test
	public void pressingTheStripAsksForTheLogWhichIsSplitIntoTabs() {
		DebugView.setPropertyView("fps", "60");
		DebugView.showDebugView();
		strip().performClick();
		// Clicking the strip only asks the engine for the log.
		assertEquals(asList("nativeRequestLog()"), trace.lines());
		DebugView.setLogEntries(new String[] {"1:a", "2:b", "3:c", "1:d"});
		// Entries are "level:text". Tab 0 shows all of them newest first, and tabs 1, 2 and 3 show
		// levels 1, 2 and 3, so "1:a" and "1:d" give "da".
		assertEquals(asList("dcba", "da", "b"), asList(rows(0), rows(1), rows(2)));
		// Errors shown: a reminder the user may turn off, which the engine keeps.
		ShadowAlertDialog.reset();
		// Showing tab 3 brings up the reminder dialog, whose negative button, once the looper is
		// idled, tells the engine exactly once.
		assertEquals("c", rows(3));
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Important Message", shadowOf(reminder).getTitle().toString());
		reminder.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, trace.calls("nativeDoNotShowDebugServiceViewErrorWarningMessageAgain").size());
	}

	@Test
	public void clearEmptiesTheTabsAndCloseHidesThem() {
		DebugView.setLogEntries(new String[] {"1:a", "2:b", "3:c"});
		press("Clear");
		// Clear empties all four tabs and tells the engine.
		assertEquals(asList("", "", "", ""), asList(rows(0), rows(1), rows(2), rows(3)));
		assertEquals(asList("nativeClearLog()"), trace.calls("nativeClearLog"));
		press("Close");
		assertNull(tabs());
	}

	@Test
	public void anAddedActionReachesTheEngineWhenPressed() {
		DebugView.addButton("Reload");
		DebugView.addButton("Quit");
		// The repeated "Reload" is added only once, so the list holds two actions and item 1 is
		// "Quit".
		DebugView.addButton("Reload");
		// An empty log still opens the tabs, which carry the Actions button.
		DebugView.setLogEntries(new String[0]);
		press("Actions");
		ShadowAlertDialog actions = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, actions.getItems().length);
		actions.clickOnItem(1);
		assertEquals(asList("nativeButtonCallback(\"Quit\")"), trace.calls("nativeButtonCallback"));
		// Choosing an action also closes the tabs.
		assertNull(tabs());
	}
}
