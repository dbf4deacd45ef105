/*
 * Checks IDTKWebView, the web overlay the engine controls through a numeric pointer, here 7, which
 * is the first argument of every engine call in the trace. launch() creates the overlay over the
 * framework's layout and calls init(). view() then finds the current WebView as the first child of
 * a LinearLayout in that layout, and page() returns the object the view exposes to page scripts.
 * Several operations replace the WebView, so tests call view() again after them instead of keeping
 * the old one. Page callbacks are made from separate threads.
 */
package com.elredor.core.gui;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.elredor.EngineTrace;
import com.elredor.core.framework.LaunchedApp;
import com.elredor.core.framework.NativeApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class IDTKWebViewTest {
	private LaunchedApp launched;
	private EngineTrace trace;
	private ViewGroup layout;
	private IDTKWebView web;

	@Before
	public void launch() {
		launched = new LaunchedApp();
		NativeApplication app = NativeApplication.getInstance();
		layout = app.getLayout();
		trace = new EngineTrace();
		// The engine makes the overlay with the activity, the framework's layout and its pointer.
		web = new IDTKWebView(app.getActivity(), layout, 7);
		// init() adds the first, blank view; without it the overlay has no view, as the tests that
		// build a second overlay on pointer 8 show.
		web.init();
	}

	@After
	public void leave() {
		launched.leave();
	}

	/**
	 * Returns null when no overlay is in the layout, as after end().
	 */
	private WebView view() {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof LinearLayout && ((LinearLayout) child).getChildAt(0) instanceof WebView) {
				return (WebView) ((LinearLayout) child).getChildAt(0);
			}
		}
		return null;
	}

	private IDTKWebView.JSCallbackObject page() {
		return (IDTKWebView.JSCallbackObject) shadowOf(view()).getJavascriptInterface("CocoonJSWebViewCallbackObject");
	}

	private static void inThread(Runnable r) throws InterruptedException {
		Thread t = new Thread(r);
		t.start();
		t.join();
	}

	@Test
	public void initAddsTheOverlayToTheLayoutAndEndRemovesIt() {
		WebView v = view();
		// A fresh overlay holds an empty page and stays hidden until show().
		assertEquals("<html></html>", shadowOf(v).getLastLoadData().data);
		assertEquals(View.GONE, v.getVisibility());
		// A local page reaches local files, but no other origin.
		assertTrue(v.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(v.getSettings().getAllowUniversalAccessFromFileURLs());
		// end() both removes the view from the layout and destroys it.
		web.end();
		assertNull(view());
		assertTrue(shadowOf(v).wasDestroyCalled());
	}

	@Test
	public void loadURLAndLoadFromPathLoadInAFreshViewAndPageEventsReachTheEngine() {
		WebView first = view();
		web.loadURL("http://example.com/");
		WebView v = view();
		// Loading replaces the view: the earlier one is destroyed and a new one loads the URL.
		assertTrue(shadowOf(first).wasDestroyCalled());
		assertEquals("http://example.com/", shadowOf(v).getLastLoadedUrl());
		assertEquals("http://example.com/", web.getURL());
		WebViewClient client = shadowOf(v).getWebViewClient();
		client.onPageStarted(v, "http://example.com/", null);
		client.onPageFinished(v, "http://example.com/");
		// A second finish for the same page with only a fragment added produces no second load
		// event, so the trace holds a single OnPageLoaded.
		client.onPageFinished(v, "http://example.com/#a");
		web.loadFromPath("file:///sdcard/index.html");
		assertEquals("file:///sdcard/index.html", shadowOf(view()).getLastLoadedUrl());
		// Each new view, from loadURL and from loadFromPath, restores the engine's JS bindings,
		// which is why that call comes first and last.
		assertEquals(asList("nativeWebViewRestoreAllJSBindingsAndDependencies(7)", "nativeWebViewOnPageStarted(7)",
				"nativeWebViewOnPageLoaded(7)", "nativeWebViewRestoreAllJSBindingsAndDependencies(7)"), trace.lines());
	}

	@Test
	public void showHideRectangleAndFullScreenApplyNowAndToTheNextView() {
		// Rect(10, 20, 110, 70) gives a view 100 wide and 50 high, placed 10 from the left and 20
		// from the top.
		web.setRectangle(new Rect(10, 20, 110, 70));
		web.show();
		assertTrue(web.isVisible());
		// Setting the rectangle and visibility before loading shows that both are kept and applied
		// to the view the load creates.
		web.loadURL("http://example.com/");
		WebView v = view();
		assertEquals(View.VISIBLE, v.getVisibility());
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
		assertEquals(asList(100, 50, 10, 20), asList(p.width, p.height, p.leftMargin, p.topMargin));
		web.setFullScreen();
		p = (LinearLayout.LayoutParams) v.getLayoutParams();
		// Full screen means MATCH_PARENT (-1) in both directions with no margins.
		assertEquals(asList(-1, -1, 0, 0), asList(p.width, p.height, p.leftMargin, p.topMargin));
		web.hide();
		assertFalse(web.isVisible());
		web.loadURL("http://example.com/");
		assertEquals(View.GONE, view().getVisibility());
		// After hide and a reload, the new view is hidden and still full screen, so the last
		// layout choice carries over.
		assertEquals(-1, view().getLayoutParams().width);
	}

	@Test
	public void evaluateJSScriptRunsTheScript() {
		web.evaluateJSScript("start()");
		// The script runs by being loaded as a javascript: URL.
		assertEquals("javascript:start()", shadowOf(view()).getLastLoadedUrl());
	}

	@Test
	public void evaluateJSScriptForResultReturnsWhatThePageHandsBackAndEmptyWithoutAnAnswer() {
		final ShadowWebView shadow = shadowOf(view());
		final IDTKWebView.JSCallbackObject page = page();
		new Thread(new Runnable() {
			public void run() {
				Matcher call;
				// The helper thread spins until the loaded URL ends in the result callback with a
				// request number, then answers that number with "42", as the page would.
				while (!(call = Pattern.compile(".*\\.CocoonJSResult\\(__ret,(\\d+)\\);").matcher(String.valueOf(shadow.getLastLoadedUrl()))).matches()) {
					Thread.yield();
				}
				page.CocoonJSResult("42", Integer.parseInt(call.group(1)));
			}
		}).start();
		// evaluateJSScriptForResult blocks until the answer for its request number arrives.
		assertEquals("42", web.evaluateJSScriptForResult("6*7"));
		// Without an answer it gives up after 5 s, and the last answer is not reused.
		assertEquals("", web.evaluateJSScriptForResult("never()"));
		// An overlay that was never initialised has no view and answers empty.
		assertEquals("", new IDTKWebView(launched.activity, layout, 8).evaluateJSScriptForResult("1"));
	}

	@Test
	public void cocoonjsMessagesFromThePageReachTheEngine() throws Exception {
		final IDTKWebView.JSCallbackObject page = page();
		final String[] answers = new String[2];
		// The messages are sent from a second thread, which is joined before the trace is read.
		inThread(new Runnable() {
			public void run() {
				page.CocoonJSMessage("cocoonjs://show");
				page.CocoonJSMessage("http://example.com/");
				// The scheme check ignores case, while http and about: URLs are not passed on to
				// the engine.
				page.CocoonJSMessage("COCOONJS://hide");
				answers[0] = page.CocoonJSMessageForResult("cocoonjs://ask");
				answers[1] = page.CocoonJSMessageForResult("about:blank");
			}
		});
		assertEquals(asList("nativeWebViewProcessMessage(7, \"cocoonjs://show\")", "nativeWebViewProcessMessage(7, \"COCOONJS://hide\")",
				"nativeWebViewProcessMessageForResult(7, \"cocoonjs://ask\")"), trace.lines());
		// Only the forwarded request gets the engine's reply, "engine"; the one that was not
		// forwarded answers null.
		assertEquals(asList("engine", null), asList(answers));
	}

	@Test
	public void goBackAndCanGoBackFollowTheHistory() {
		ShadowWebView shadow = shadowOf(view());
		assertFalse(web.canGoBack());
		// Two history entries are needed before canGoBack turns true; one step back leaves the
		// first entry, with nothing before it.
		shadow.pushEntryToHistory("a.html");
		shadow.pushEntryToHistory("b.html");
		assertTrue(web.canGoBack());
		web.goBack();
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(web.canGoBack());
		assertFalse(new IDTKWebView(launched.activity, layout, 8).canGoBack());
		// Without a view there is nothing to stop.
		new IDTKWebView(launched.activity, layout, 8).stop();
	}

	@Test
	public void assetURLsAreAnsweredFromAppStorage() throws Exception {
		// The txt mapping is registered so that the response's MIME type can be checked.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		WebView v = view();
		// The query string is ignored when mapping the asset URL to a file, and the MIME type
		// comes from the extension.
		WebResourceResponse r = shadowOf(v).getWebViewClient().shouldInterceptRequest(v, "file:///android_asset/hello.txt?v=2");
		assertEquals("text/plain", r.getMimeType());
		assertEquals("hello", new String(r.getData().readAllBytes(), "UTF-8"));
		// A missing asset gives null, which leaves the request to the WebView's normal loading.
		assertNull(shadowOf(v).getWebViewClient().shouldInterceptRequest(v, "file:///android_asset/missing.txt"));
	}
}
