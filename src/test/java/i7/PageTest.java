/*
 * Launches iActivityQ, takes its iWeb and the WebViewClient that Robolectric recorded on it, and
 * calls that client's callbacks directly, as WebView would. It then reads the outcome from
 * ShadowWebView and the shadows: the last URL loaded, the last data page, started intents and
 * alert dialogs. Each test gets a fresh launch from the @Before method.
 */
package i7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

// Links, load errors, SSL errors, local resources and TV mode, through the launched activity's WebPageClient
@RunWith(RobolectricTestRunner.class)
public class PageTest {
	private iActivityQ activity;
	private iWeb web;
	private WebViewClient client;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(iActivityQ.class).setup().get();
		web = activity.webView;
		client = shadowOf(web).getWebViewClient();
	}

	/**
	 * A minimal request: a GET with no headers, not for the main frame and without a gesture, so
	 * only the URL differs between calls.
	 */
	private static WebResourceRequest request(String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return false; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Map.of(); }
		};
	}

	private static String read(WebResourceResponse response) throws Exception {
		return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void linksLoadInPageOrGoToAnotherApp() {
		web.app(); // Robolectric takes the resume's javascript: call for the page's URL; show the start page again
		// The string overload loads a local file itself and returns true, so the WebView makes no
		// load of its own.
		assertTrue(client.shouldOverrideUrlLoading(web, "file:///sdcard/b.htm"));
		assertEquals("file:///sdcard/b.htm", shadowOf(web).getLastLoadedUrl());
		// Finishing each followed page is what records it for the base URL checks further down.
		client.onPageFinished(web, "file:///sdcard/b.htm");
		assertTrue(client.shouldOverrideUrlLoading(web, request("https://example.com/a")));
		assertEquals("https://example.com/a", shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, "https://example.com/a");
		// a web page's link to a local file is not followed
		assertTrue(client.shouldOverrideUrlLoading(web, "file:///sdcard/e.htm"));
		assertEquals("https://example.com/a", shadowOf(web).getLastLoadedUrl());
		// a page that no link loaded leaves the base URLs as they are
		client.onPageFinished(web, "https://example.com/c");
		// A base URL equal to the last followed page, a, gets the page before it, b.htm, as its
		// history URL. A base URL that no link loaded, d, gets the last followed page, a.
		web.LoadDataWithBaseURL(web, "https://example.com/a", "<p>");
		assertEquals("file:///sdcard/b.htm", shadowOf(web).getLastLoadDataWithBaseURL().historyUrl);
		web.LoadDataWithBaseURL(web, "https://example.com/d", "<p>");
		assertEquals("https://example.com/a", shadowOf(web).getLastLoadDataWithBaseURL().historyUrl);

		// A tel: link is not loaded in the page: the call returns true and starts an ACTION_VIEW
		// intent with the same URI from the activity.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("tel:10086"), intent.getData());
	}

	@Test
	public void lostConnectionIsRetriedOnceThenShowsErrorPage() {
		// The apostrophe tests both escapes: a backslash inside the javascript: retry and %27
		// inside the error page's onclick.
		String url = "https://example.com/it's";
		// Code -1 is ERROR_UNKNOWN. The first such error is retried by replacing the location
		// through a javascript: URL, and no error page is loaded yet.
		client.onReceivedError(web, -1, "net::ERR_FAILED", url);
		assertEquals("javascript:window.location.replace('https://example.com/it\\'s')", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(web).getLastLoadDataWithBaseURL());

		// The second failure loads an error page with the failed URL as its base. The page holds
		// the message, reason, URL, a timestamp and a reload button, and retryCount is back at 0.
		client.onReceivedError(web, -1, "net::ERR_FAILED", url);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		assertEquals(url, page.baseUrl);
		assertTrue(page.data.contains("连接无响应<br/>net::ERR_FAILED<br/>" + url + "<br/><br/>"));
		assertTrue(page.data.matches("(?s).*<br/><br/>\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d</p>.*"));
		assertTrue(page.data.contains("onclick=\"window.location.replace('https://example.com/it%27s')\">重新加载"));
		assertEquals(0, web.retryCount);
	}

	@Test
	public void otherErrorShowsItsReasonAtOnce() {
		// The first failure leaves a retry pending. A -8 error, ERROR_TIMEOUT, still shows its
		// page at once with its own message and the reason, and retryCount ends at 0.
		client.onReceivedError(web, -1, "net::ERR_FAILED", "https://example.com/");
		client.onReceivedError(web, -8, "timed out", "https://example.com/");
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("连接超时<br/>timed out"));
		assertEquals(0, web.retryCount);
	}

	@Test
	public void sslErrorAsksWhetherToGoOn() {
		// answers[0] counts proceed calls and answers[1] counts cancel calls.
		int[] answers = new int[2];
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() { answers[0]++; }

			@Override
			public void cancel() { answers[1]++; }
		};
		SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", new Date(), new Date()), "https://bad.example/");
		client.onReceivedSslError(web, handler, error);
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("https://bad.example/"));
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's handling runs through the main looper, so the looper is idled before
		// counting.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, answers[0]);

		// Both the negative button and cancelling the dialog without a button end in cancel:
		// proceed stays at 1 and cancel reaches 2.
		client.onReceivedSslError(web, handler, error);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		client.onReceivedSslError(web, handler, error);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, answers[0]);
		assertEquals(2, answers[1]);
	}

	@Test
	public void appAssetsAreServedUnderTheirPrefix() throws Exception {
		WebResourceResponse page = client.shouldInterceptRequest(web, request("file:///android_asset/I@!_/index.htm"));
		assertEquals("text/html", page.getMimeType());
		assertTrue(read(page).contains("androidActivityResultX"));
		assertNull(client.shouldInterceptRequest(web, request("file:///android_asset/I@!_/missing.js")));
	}

	@Test
	public void scriptsUnderBinWebAreServedFromTheirFiles() throws Exception {
		// A temporary directory laid out as an app folder: one script directly in bin/web, one in
		// a subfolder of it, and one beside it in bin.
		File web3 = Files.createTempDirectory("app").toFile();
		new File(web3, "bin/web/lib").mkdirs();
		Files.writeString(new File(web3, "bin/web/a.js").toPath(), "var a;");
		Files.writeString(new File(web3, "bin/web/lib/b.js").toPath(), "var b;");
		Files.writeString(new File(web3, "bin/c.js").toPath(), "var c;");
		String base = "file://" + web3.getPath() + "/bin/web/";
		// Only a file URL for a script directly under bin/web is served, as text/javascript with
		// the file's content. The subfolder script, the path climbing out with .., and the same
		// path over https all give null.
		WebResourceResponse script = client.shouldInterceptRequest(web, request(base + "a.js"));
		assertEquals("text/javascript", script.getMimeType());
		assertEquals("var a;", read(script));
		assertNull(client.shouldInterceptRequest(web, request(base + "lib/b.js")));
		assertNull(client.shouldInterceptRequest(web, request(base + "../c.js")));
		assertNull(client.shouldInterceptRequest(web, request("https://example.com" + web3.getPath() + "/bin/web/a.js")));
	}

	// TV mode is read once from the assets and kept; the test clears what the launch kept
	private static void forgetTvMode() throws Exception {
		Field cache = iWeb.class.getDeclaredField("tvModeCache");
		cache.setAccessible(true);
		cache.setInt(null, 0);
	}

	/**
	 * Builds an iWeb straight on the given context instead of through the activity, then finishes
	 * a page so that whatever runs on page finish has run.
	 */
	private static iWeb pageOn(Context context) {
		iWeb tv = new iWeb(context);
		tv.appInfo = new AppInfo(context);
		tv.initWeb(null);
		shadowOf(tv).getWebViewClient().onPageFinished(tv, "https://example.com/");
		return tv;
	}

	@Test
	public void tvAssetSwitchesOnAutoplayAndFocusScript() throws Exception {
		forgetTvMode();
		// Without the TV asset, media still needs a gesture and nothing is evaluated when the page
		// finishes.
		iWeb plain = pageOn(activity);
		assertTrue(plain.getSettings().getMediaPlaybackRequiresUserGesture());
		assertNull(shadowOf(plain).getLastEvaluatedJavascript());

		// A temporary APK holding an empty assets/__tv_i.app entry; only the entry's presence is
		// under test.
		File apk = File.createTempFile("tv_assets", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/__tv_i.app"));
		}
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		// Cleared again so the wrapped context's assets are read instead of the value kept from
		// the plain page.
		forgetTvMode();
		try {
			iWeb tv = pageOn(new ContextWrapper(activity) {
				@Override
				public AssetManager getAssets() {
					return assets;
				}
			});
			// With the asset present, media plays without a gesture, and a focus script that marks
			// data-tv-processed is evaluated on page finish.
			assertFalse(tv.getSettings().getMediaPlaybackRequiresUserGesture());
			assertTrue(shadowOf(tv).getLastEvaluatedJavascript().contains("data-tv-processed"));
		} finally {
			forgetTvMode();
		}
	}
}
