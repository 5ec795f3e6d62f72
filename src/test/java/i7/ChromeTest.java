/*
 * Drives the ChromeClient and iWeb of a launched iActivityQ directly. A counter of callback calls
 * shows when a video is hidden or refused. The system UI flags and the container's parent show
 * whether fullscreen is on. ShadowWebView history entries stand for pages, so each Back step can
 * be followed by URL and by goBack count.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

// Fullscreen video, the file chooser and back navigation, through the launched activity's ChromeClient
@RunWith(RobolectricTestRunner.class)
public class ChromeTest {
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	/**
	 * The same Back press marked as a repeat, which every Back path is expected to ignore.
	 */
	private static final KeyEvent BACK_REPEATED = KeyEvent.changeTimeRepeat(BACK, 0, 1);
	private iActivityQ activity;
	private iWeb web;
	private WebChromeClient chrome;
	/**
	 * Counts calls to the custom-view callback, that is, how often a video was hidden or refused.
	 */
	private int hidden;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(iActivityQ.class).setup().get();
		web = activity.webView;
		chrome = shadowOf(web).getWebChromeClient();
	}

	private View showVideo() {
		View video = new View(activity);
		// Goes through the activity's own ChromeClient, which allows fullscreen.
		chrome.onShowCustomView(video, () -> hidden++);
		return video;
	}

	private int systemUi() {
		return activity.getWindow().getDecorView().getSystemUiVisibility();
	}

	@Test
	public void videoGoesFullscreenAndBackLeavesIt() {
		// Saved to check that leaving fullscreen restores the exact system UI flags.
		int before = systemUi();
		View video = showVideo();
		FrameLayout container = web.fullscreenContainer;
		assertSame(container, video.getParent());
		assertSame(activity.findViewById(android.R.id.content), container.getParent());
		assertEquals(Color.BLACK, ((ColorDrawable) container.getBackground()).getColor());
		// Mask 6 keeps just SYSTEM_UI_FLAG_FULLSCREEN (4) and SYSTEM_UI_FLAG_HIDE_NAVIGATION (2).
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, systemUi() & 6);

		// A second video while one is showing is refused: its callback fires once and the view is
		// never attached.
		View second = showVideo();
		assertEquals(1, hidden);
		assertNull(second.getParent());

		// Back is consumed to leave fullscreen, which also hides the first video (hidden becomes
		// 2) and does not finish the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertNull(container.getParent());
		assertNull(web.fullscreenContainer);
		assertEquals(before, systemUi());
		assertEquals(2, hidden);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pageOrWebKeyLeavesFullscreen() {
		showVideo();
		// Fullscreen can also be left by the page hiding the view, or by Back sent through the
		// iWeb itself.
		chrome.onHideCustomView();
		assertNull(web.fullscreenContainer);
		showVideo();
		web._onKeyDown(activity, BACK);
		assertNull(web.fullscreenContainer);
		assertEquals(2, hidden);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void webWithoutFullscreenHandsVideoBack() {
		// A second iWeb built by hand; its ChromeClient refuses the video at once and never makes
		// a container.
		iWeb plain = new iWeb(activity);
		plain.appInfo = new AppInfo(activity);
		plain.initWeb(true, false, null, new ActivityWebCallback(plain));
		shadowOf(plain).getWebChromeClient().onShowCustomView(new View(activity), () -> hidden++);
		assertEquals(1, hidden);
		assertNull(plain.fullscreenContainer);
	}

	@Test
	public void fileChooserResultAnswersThePage() {
		ValueCallback<Uri[]> callback = value -> { };
		WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
			// Only createIntent is used by ChromeClient; the other members are required by the
			// abstract class.
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[0]; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
		};
		assertTrue(chrome.onShowFileChooser(web, callback, params));
		assertSame(callback, web.filePathCallback);
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());

		// A result for another request code leaves the pending callback in place.
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		assertSame(callback, web.filePathCallback);
		// Robolectric has no WebView provider, so FileChooserParams.parseResult throws here: the answer can be
		// followed only as far as _onActivityResult catching that and forgetting the callback
		activity.onActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
		assertNull(web.filePathCallback);
	}

	@Test
	public void backGoesOnePageOrThreeFromTheSameUrl() {
		ShadowWebView history = shadowOf(web);
		for (String url : new String[] {"a", "b", "c", "d", "e"}) {
			history.pushEntryToHistory(url);
		}
		// From e, one goBack lands on d.
		assertTrue(web._Back());
		assertEquals("d", web.getUrl());
		// the page sent the user back where Back started from
		history.pushEntryToHistory("e");
		// Back now starts from e again, the same URL it last started from, so three steps are
		// taken, e to b, making four goBack calls in all.
		assertTrue(web._Back());
		assertEquals("b", web.getUrl());
		assertEquals(4, history.getGoBackInvocations());
		// From b one step reaches a; after that no history is left and _Back returns false.
		web._Back();
		assertFalse(web._Back());
	}

	@Test
	public void backKeysGoBackThenFinishAndIgnoreRepeats() {
		ShadowWebView history = shadowOf(web);
		history.pushEntryToHistory("a");
		history.pushEntryToHistory("b");
		history.pushEntryToHistory("c");
		// Repeated presses are ignored by both key paths: no goBack happens, and _onKeyDown_web3
		// returns false.
		web._onKeyDown(activity, BACK_REPEATED);
		assertFalse(web._onKeyDown_web3(activity, BACK_REPEATED));
		assertEquals(0, history.getGoBackInvocations());

		// _onKeyDown_web3 goes back one page yet returns false. At the first page it returns true
		// without finishing.
		assertFalse(web._onKeyDown_web3(activity, BACK));
		assertEquals("b", web.getUrl());
		web._onKeyDown(activity, BACK);
		assertEquals("a", web.getUrl());
		assertFalse(activity.isFinishing());
		assertTrue(web._onKeyDown_web3(activity, BACK));
		assertFalse(activity.isFinishing());
		// Only _onKeyDown at the first page finishes the activity.
		web._onKeyDown(activity, BACK);
		assertTrue(activity.isFinishing());
	}
}
