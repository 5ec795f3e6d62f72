/*
 * Runs real downloads against a local HTTP server and presses the dialogs that iWeb opens. Each
 * test gets a fresh server and activity from launch. Because the download threads run in real time
 * while their ends are posted to the main looper, tests wait by polling iDownFile and idling the
 * looper together. Names, sizes, limits and files opened in other apps are checked through
 * dialogs, toasts and started intents.
 */
package i7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.DownloadListener;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Downloads from the iWeb's DownloadListener through the dialogs, and files opened in other apps
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private static final String APK = "application/vnd.android.package-archive";
	private HttpServer server;
	private String base;
	private iActivityQ activity;
	private iWeb web;
	private DownloadListener listener;

	@Before
	public void launch() throws Exception {
		// Port 0 lets the system pick a free port. Every body is the request path, so a saved file
		// shows which URL was fetched, and /missing paths answer 404.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		activity = Robolectric.buildActivity(iActivityQ.class).setup().get();
		web = activity.webView;
		listener = shadowOf(web).getDownloadListener();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		// Clicks post their work to the main looper, which Robolectric runs only when it is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls for up to 10 seconds, idling the looper each time, because the posted end of each
	 * download is what lowers iDownFile.
	 */
	private void awaitDownloads() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		do {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		} while (web.iDownFile > 0 && System.currentTimeMillis() < end);
		assertEquals(0, web.iDownFile);
	}

	private void download(String path, String disposition, String mime) throws InterruptedException {
		listener.onDownloadStart(base + path, "UA", disposition, mime, 5);
		press(AlertDialog.BUTTON_POSITIVE);
		awaitDownloads();
	}

	@Test
	public void downloadAsksThenSavesIntoDownDir() throws Exception {
		// The name comes from the Content-Disposition filename, not the URL, and 1536 bytes shows
		// as 1.5KB.
		listener.onDownloadStart(base + "/files/a.bin", "UA", "attachment; filename=\"report.txt\"", "text/plain", 1536);
		assertEquals("是否下载文件", shadowOf(dialog()).getTitle().toString());
		assertEquals("确定要下载文件：report.txt（1.5KB）", shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast("开始下载：report.txt"));
		awaitDownloads();
		assertEquals("下载完成：report.txt", ShadowToast.getTextOfLatestToast());
		// The file is saved under that name with the served body, and the temporary download
		// folder ends empty.
		assertEquals("/files/a.bin", Files.readString(new File(web.DownDir, "report.txt").toPath()));
		assertEquals(0, new File(web.TempDownDir).list().length);
	}

	@Test
	public void fileNameComesFromTheUrlWhenNotGiven() {
		// With no disposition, the name is the last part of the URL path, percent-decoded, and the
		// query is dropped even though it holds a slash.
		listener.onDownloadStart(base + "/files/%E6%8A%A5%E5%91%8A.txt?x=a/b", "UA", null, "text/plain", 5);
		assertEquals("确定要下载文件：报告.txt（5B）", shadowOf(dialog()).getMessage().toString());
		dialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// An inline disposition gives no name, and the APK MIME type adds .apk; 3 × 1024 × 1024
		// bytes shows as 3MB.
		listener.onDownloadStart(base + "/files/app?v=2", "UA", "inline", APK, 3 * 1024 * 1024);
		assertEquals("确定要下载文件：app.apk（3MB）", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void cancelOrBackForgetsTheDialog() {
		listener.onDownloadStart(base + "/a.txt", "UA", null, "text/plain", 5);
		AlertDialog first = dialog();
		// While a dialog is open, a second request opens no other dialog.
		listener.onDownloadStart(base + "/b.txt", "UA", null, "text/plain", 5);
		assertEquals(first, dialog());
		// Both the negative button and cancel clear web.dialog, so the next request can open a new
		// dialog.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(web.dialog);
		listener.onDownloadStart(base + "/b.txt", "UA", null, "text/plain", 5);
		assertFalse(first == dialog());
		dialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(web.dialog);
	}

	@Test
	public void existingFileAsksToDownloadAgainOrOpen() throws Exception {
		// The first download makes the file. Writing old into it shows whether a later download
		// replaces it with the served /same.txt.
		download("/same.txt", null, "text/plain");
		File file = new File(web.DownDir, "same.txt");
		Files.writeString(file.toPath(), "old");

		listener.onDownloadStart(base + "/same.txt", "UA", null, "text/plain", 5);
		// Confirming a name that already exists opens a second dialog instead of downloading.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("文件重复", shadowOf(dialog()).getTitle().toString());
		// Its positive button downloads again over the old file.
		press(AlertDialog.BUTTON_POSITIVE);
		awaitDownloads();
		assertEquals("/same.txt", Files.readString(file.toPath()));

		listener.onDownloadStart(base + "/same.txt", "UA", null, "text/plain", 5);
		press(AlertDialog.BUTTON_POSITIVE);
		// Its neutral button opens the existing file in another app.
		press(AlertDialog.BUTTON_NEUTRAL);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(file.getPath(), open.getData().getPath());
		assertNull(web.dialog);

		listener.onDownloadStart(base + "/same.txt", "UA", null, "text/plain", 5);
		press(AlertDialog.BUTTON_POSITIVE);
		// Its negative button only closes the dialog.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(web.dialog);
	}

	@Test
	public void fourthDownloadAtOnceIsRefused() {
		// Three running downloads is the limit: the fourth confirmation only shows a toast and
		// leaves the counter at 3.
		web.iDownFile = 3;
		listener.onDownloadStart(base + "/many.txt", "UA", null, "text/plain", 5);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("当前下载任务太多了!\n下载失败：many.txt", ShadowToast.getTextOfLatestToast());
		assertEquals(3, web.iDownFile);
	}

	@Test
	public void nameLeavingDownDirDownloadsNothing() {
		// %2F decodes to a slash, so the name would climb out of DownDir; such a download is
		// dropped with no toast and no thread.
		listener.onDownloadStart(base + "/..%2F..%2Fescaped.txt", "UA", null, "text/plain", 5);
		press(AlertDialog.BUTTON_POSITIVE);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(0, web.iDownFile);
		assertFalse(new File(web.DownDir, "../../escaped.txt").exists());
	}

	@Test
	public void failedDownloadLeavesNoFile() throws Exception {
		// A 404 gives the failure toast and leaves nothing in either folder.
		download("/missing.txt", null, "text/plain");
		assertEquals("下载失败：missing.txt", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(web.DownDir, "missing.txt").exists());
		assertEquals(0, new File(web.TempDownDir).list().length);
	}

	@Test
	public void downloadedApkGoesToInstaller() throws Exception {
		// An APK download ends by launching the installer on the saved app.apk.
		download("/app", null, APK);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(APK, install.getType());
		assertEquals(new File(web.DownDir, "app.apk").getPath(), install.getData().getPath());
	}

	@Test
	public void openFileHandsAReadableUriToAnotherApp() throws Exception {
		File picture = new File(activity.getFilesDir(), "p.png");
		Files.write(picture.toPath(), new byte[] {1, 2});
		web.OpenFile(picture);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/png", view.getType());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The content URI is the provider authority followed by the file's path.
		assertEquals("content://i7.shell.fileprovider" + picture.getPath(), view.getDataString());

		File apk = new File(activity.getFilesDir(), "x.APK");
		Files.write(apk.toPath(), new byte[] {1});
		// The uppercase extension still maps to the APK type, and the install intent carries
		// FLAG_ACTIVITY_NEW_TASK.
		web.OpenFile(apk);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(APK, install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// A file that does not exist starts nothing.
		web.OpenFile(new File(activity.getFilesDir(), "none.png"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void goUrlOpensWebOrFilePageElsewhere() {
		// An http or https URL is handed to another app as it is.
		web.goUrl("https://example.com/p");
		assertEquals("https://example.com/p", shadowOf(activity).getNextStartedActivity().getDataString());
		// A file: page is sent with type text/html and its path.
		web.goUrl("file:///sdcard/p.htm");
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals("text/html", page.getType());
		assertEquals("/sdcard/p.htm", page.getData().getPath());
	}
}
