/*
 * Robolectric tests that launch iActivityQ and check what reaches the page. Activity events are
 * seen through the javascript: URLs the WebView last loaded. The manifest switches are seen
 * through ShadowLog and the default exception handler. Tests that change process-wide statics,
 * such as applicationMainQ fields or the default handler, restore them in finally blocks, because
 * that state outlives a single test.
 */
package i7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Insets;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import i7.util.AppLogger;
import i7.util.FileUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

// The start, the manifest's switches, and the activity's events reaching the page
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Events reach the page as loadUrl calls with javascript: URLs, so the last loaded URL is the
	 * last script sent.
	 */
	private static String lastJs(iActivityQ activity) {
		return shadowOf(activity.webView).getLastLoadedUrl();
	}

	// README's start command runs this test alone
	@Test
	public void start() {
		// Only create has run at this point, so the URL read next is the one iWeb loaded during
		// onCreate, before start and resume.
		ActivityController<iActivityQ> controller = Robolectric.buildActivity(iActivityQ.class).create();
		iWeb web = controller.get().webView;
		ShadowWebView page = shadowOf(web);
		String opened = page.getLastLoadedUrl();
		controller.start().resume();
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("iWeb opened: " + opened);
		System.out.println("bound IAPP: " + page.getJavascriptInterface("IAPP") + ", IAPP_Java: "
				+ page.getJavascriptInterface("IAPP_Java") + ", IAJ: " + page.getJavascriptInterface("IAJ"));

		assertTrue(RuntimeEnvironment.getApplication() instanceof applicationMainQ);
		assertEquals("file:///android_asset/index.htm", opened);
		// The IAPP bridge is an app holding this same iWeb, and the activity keeps the same object
		// as jsBridge.
		app bridge = (app) page.getJavascriptInterface("IAPP");
		assertSame(web, bridge.web);
		assertSame(bridge, controller.get().jsBridge);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().height);

		// The WebView's parent takes the system bars as padding: 60 on top and 40 below.
		View root = (View) web.getParent();
		Insets bars = Insets.of(0, 60, 0, 40);
		root.dispatchApplyWindowInsets(new WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), bars).build());
		assertEquals(60, root.getPaddingTop());
		assertEquals(40, root.getPaddingBottom());
		// With the keyboard shown, the bottom padding becomes the keyboard's 500 instead of the
		// bars' 40.
		root.dispatchApplyWindowInsets(new WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), bars)
				.setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 500)).setVisible(WindowInsets.Type.ime(), true).build());
		assertEquals(500, root.getPaddingBottom());
	}

	@Test
	public void manifestSwitchesOnLogAndCrashLog() throws Exception {
		// Building the activity starts the app, which reads the manifest switches; this test's
		// manifest turns logging on.
		Robolectric.buildActivity(iActivityQ.class).setup();
		Activity context = Robolectric.buildActivity(Activity.class).get();
		ShadowLog.clear();
		AppLogger.log(context, Log.WARN, "logged");
		assertEquals("logged", ShadowLog.getLogsForTag("i7").get(0).msg);

		Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Set before Create, so CacheManager saves it as the previous handler and the crash can be
		// seen handed on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		try {
			applicationMainQ.Create(RuntimeEnvironment.getApplication());
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("crashed here");
			});
			crashing.start();
			// The default handler runs on the dying thread before it ends, so join also waits for
			// the crash to be logged.
			crashing.join();
			assertEquals("crashed here", handedOn[0].getMessage());
			// The log is appended to, so earlier runs may have left lines; contains checks only
			// for this crash.
			File log = new File(FileUtil.getStoragePath(RuntimeEnvironment.getApplication()) + "/i/app/crash.log");
			assertTrue(Files.readString(log.toPath()).contains("IllegalStateException: crashed here"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void withoutSwitchesNothingIsLogged() {
		Robolectric.buildActivity(iActivityQ.class).setup();
		// The package's meta-data is changed in place, so the next Create sees neither switch.
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.applicationInfo.metaData.remove("i_app_logOutput");
		info.applicationInfo.metaData.remove("i_app_errLogOutput");
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.UncaughtExceptionHandler other = (t, e) -> { };
		Thread.setDefaultUncaughtExceptionHandler(other);
		// a new process starts with logging off
		applicationMainQ.logOutput = false;
		try {
			// With both switches gone, Create leaves logging off and the handler as it was; the
			// two asserts check both.
			applicationMainQ.Create(RuntimeEnvironment.getApplication());
			ShadowLog.clear();
			AppLogger.log(RuntimeEnvironment.getApplication(), Log.WARN, "not logged");
			assertTrue(ShadowLog.getLogsForTag("i7").isEmpty());
			assertSame(other, Thread.getDefaultUncaughtExceptionHandler());
		} finally {
			// Set back on because other tests in this process expect the logging that the manifest
			// gives.
			applicationMainQ.logOutput = true;
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void lifecycleReachesPage() {
		ActivityController<iActivityQ> controller = Robolectric.buildActivity(iActivityQ.class).setup();
		iActivityQ activity = controller.get();
		// Each lifecycle callback sends one script. The full text for pause shows the try/catch
		// wrapper that ignores a missing or failing page function.
		controller.pause();
		assertEquals("javascript:{ try{app.androidPauseX()}catch(e){} }", lastJs(activity));
		controller.resume();
		assertTrue(lastJs(activity).contains("app.androidResumeX()"));
		controller.pause().stop();
		assertTrue(lastJs(activity).contains("app.androidStopX()"));
		controller.restart();
		assertTrue(lastJs(activity).contains("app.androidRestartX()"));
		controller.stop().destroy();
		assertTrue(lastJs(activity).contains("app.androidDestroyX()"));
	}

	@Test
	public void keysReachPageAndAreConsumedAsSet() {
		iActivityQ activity = Robolectric.buildActivity(iActivityQ.class).setup().get();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
		try {
			// 29 is KEYCODE_A. With 导航键响应 at 0, both keys go to the page and neither is consumed.
			assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, down));
			assertTrue(lastJs(activity).contains("app.androidKeyDownX(29, 0)"));
			assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, up));
			assertTrue(lastJs(activity).contains("app.androidKeyUpX(29, 0)"));
			// 1 consumes both down and up, 2 only down, and 3 only up, as the asserts that follow
			// show.
			applicationMainQ.导航键响应 = 1;
			assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, down));
			assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, up));
			applicationMainQ.导航键响应 = 2;
			assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, down));
			assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, up));
			applicationMainQ.导航键响应 = 3;
			assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, down));
			assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, up));
		} finally {
			// Reset because the field is static and shared by every later test.
			applicationMainQ.导航键响应 = 0;
		}
	}

	@Test
	public void resultsReachPage() {
		iActivityQ activity = Robolectric.buildActivity(iActivityQ.class).setup().get();
		// The URI holds a quote and a backslash, so both must be escaped before going into the
		// single-quoted argument; -1 is RESULT_OK.
		activity.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://a/it's\\x")));
		assertEquals("javascript:{ try{app.androidActivityResultX(5, -1, 'content://a/it\\'s\\\\x')}catch(e){} }", lastJs(activity));
		// A null Intent still sends the string 'null', and RESULT_CANCELED is 0.
		activity.onActivityResult(6, Activity.RESULT_CANCELED, null);
		assertTrue(lastJs(activity).contains("app.androidActivityResultX(6, 0, 'null')"));
		activity.onRequestPermissionsResult(7, new String[] {"android.permission.CAMERA"}, new int[] {0});
		// Arrays are sent as their bracketed list text, each in single quotes.
		assertTrue(lastJs(activity).contains("app.androidRequestPermissionsResultX(7, '[android.permission.CAMERA]', '[0]')"));
	}
}
