/*
 * Checks NativeApplication's web helpers: opening a URL, resolving one URL against another,
 * sharing text and copying to the clipboard. The intents these helpers start are read back from
 * the activity's Robolectric shadow with getNextStartedActivity.
 */
package com.elredor.core.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebUtilsTest {
	private LaunchedApp launched;

	@Before
	public void launch() {
		launched = new LaunchedApp();
	}

	@After
	public void leave() {
		launched.leave();
	}

	@Test
	public void openURLStartsAViewIntentWithTheURL() {
		NativeApplication.openURL("http://example.com/page?q=1");
		Intent intent = shadowOf(launched.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The URL is passed unchanged as the intent's data.
		assertEquals(Uri.parse("http://example.com/page?q=1"), intent.getData());
	}

	@Test
	public void combineURLResolvesTheSecondAgainstTheFirst() {
		// Resolution follows the usual rules: ../ climbs out of /b/, a bare name replaces c.html,
		// a leading slash starts at the host, and an absolute second URL replaces the base.
		assertEquals("http://a.com/d.png", NativeApplication.combineURL("http://a.com/b/c.html", "../d.png"));
		assertEquals("http://a.com/b/e?x=1", NativeApplication.combineURL("http://a.com/b/c.html", "e?x=1"));
		assertEquals("http://a.com/f", NativeApplication.combineURL("http://a.com/b/c.html", "/f"));
		assertEquals("https://o.org/g", NativeApplication.combineURL("http://a.com/b/c.html", "https://o.org/g"));
		// Neither a base that is no URL nor a scheme Java doesn't know can be combined: the second comes back.
		assertEquals("img.png", NativeApplication.combineURL("no url", "img.png"));
		assertEquals("cocoonjs://x", NativeApplication.combineURL("http://a.com/", "cocoonjs://x"));
	}

	@Test
	public void shareStartsAChooserForTheText() {
		NativeApplication.share("hello");
		Intent chooser = shadowOf(launched.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void copyClipboardPutsTheTextOnTheClipboard() {
		NativeApplication.copyClipboard("copied");
		// The main looper is idled before reading, since the copy is only expected to be done once
		// it has run.
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) launched.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
