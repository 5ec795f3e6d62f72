/*
 * Checks, under Robolectric, that iWeb.getInstance builds a working WebView when a plain Activity
 * the app owns calls it. The first test reads what the view loaded and what it registered. The
 * second shows that a bridge class without a usable constructor is skipped. The third drives the
 * host-facing calls in lifecycle order and ends with _onDestroy.
 */
package i7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import i7.util.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

// An app's own activity embeds an iWeb through iWeb.getInstance
@RunWith(RobolectricTestRunner.class)
public class EmbedTest {
	/**
	 * A fresh Activity, taken through create, start and resume before each test, so every iWeb is
	 * built on a live context.
	 */
	private Activity host;

	/**
	 * The bridge class handed to getInstance; the IAPP_Java check expects its constructor to
	 * receive the built view.
	 */
	public static class HostBridge {
		final iWeb web;

		public HostBridge(iWeb web) {
			this.web = web;
		}
	}

	@Before
	public void launch() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void embeddedWebOpensHostPageWithBridges() {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A no-op default handler and a cleared alt mean the assertions below pass only if
		// getInstance itself installs CacheManager's handler and sets alt; the finally block puts
		// the runner's handler back.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
		applicationMainQ.alt = null;
		try {
			iWeb web = iWeb.getInstance(host, "com.example.host", "/data/host", HostBridge.class);
			ShadowWebView page = shadowOf(web);
			assertTrue(page.getLastLoadedUrl().matches("file:///data/host/bin/web/index\\.htm\\?v=\\d+"));
			assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().width);
			assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().height);
			// IAPP holds an app and IAPP_Java an instance of the given class, each pointing back
			// at this same view.
			assertSame(web, ((app) page.getJavascriptInterface("IAPP")).web);
			assertSame(web, ((HostBridge) page.getJavascriptInterface("IAPP_Java")).web);
			assertNotNull(applicationMainQ.alt);
			assertSame(CacheManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void hostBridgeIsLeftOutWhenItCannotBeMade() {
		// Neither a null class nor String, which has no constructor taking an iWeb, makes
		// getInstance throw; IAPP_Java is simply not registered.
		assertNull(shadowOf(iWeb.getInstance(host, "com.example.host", "/data/host", null)).getJavascriptInterface("IAPP_Java"));
		assertNull(shadowOf(iWeb.getInstance(host, "com.example.host", "/data/host", String.class)).getJavascriptInterface("IAPP_Java"));
	}

	@Test
	public void hostCallsReachTheView() {
		iWeb web = iWeb.getInstance(host, "com.example.host", "/data/host", null);
		FrameLayout layout = new FrameLayout(host);
		layout.addView(web);
		ShadowWebView page = shadowOf(web);

		// Without a callback the script goes through loadUrl inside a javascript: block; with one
		// it goes through evaluateJavascript and keeps the same callback object.
		web.js("go()");
		assertEquals("javascript:{ go() }", page.getLastLoadedUrl());
		ValueCallback<String> callback = value -> { };
		web.js("1+1", callback);
		assertEquals("1+1", page.getLastEvaluatedJavascript());
		assertSame(callback, page.getLastEvaluatedJavascriptCallback());

		web._onStop();
		assertFalse(web.getSettings().getJavaScriptEnabled());
		web._onResume();
		assertTrue(web.getSettings().getJavaScriptEnabled());

		web.setUserAgent("HostAgent/1");
		assertEquals("HostAgent/1", web.getSettings().getUserAgentString());
		assertEquals("HostAgent/1", web.getUserAgent());

		ValueCallback<Object> chooser = value -> { };
		web.filePathCallback = chooser;
		// A first argument that is not an iWeb leaves the pending chooser callback alone; a
		// cancelled result for the web clears it.
		iWeb._onActivityResult("not a web", web.fileChooserRequestCode, Activity.RESULT_OK, null);
		assertSame(chooser, web.filePathCallback);
		iWeb._onActivityResult(web, web.fileChooserRequestCode, Activity.RESULT_CANCELED, null);
		assertNull(web.filePathCallback);

		web._onDestroy();
		assertNull(web.getParent());
		assertTrue(page.wasDestroyCalled());
	}
}
