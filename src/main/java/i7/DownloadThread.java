/*
 * Runs iWeb.runDownload on its own thread. The result is posted to the main looper, where the
 * counter drops and, if showToast is set, a success or failure toast names the file.
 */
package i7;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

// One download: counted in web.iDownFile from start() on the view's thread until its end is posted back there
final class DownloadThread extends Thread {
	final iWeb web;
	final String url;
	final File file;
	final String name;

	DownloadThread(iWeb w, String url, File file, String name) {
		this.web = w;
		this.url = url;
		this.file = file;
		this.name = name;
	}

	@Override
	public final synchronized void start() {
		// The counter rises before the thread starts, so a caller that reads iDownFile right after
		// start() already sees it.
		this.web.iDownFile++;
		super.start();
	}

	@Override
	public final void run() {
		int ret = iWeb.runDownload(this.web, this.url, this.file.getPath());
		new Handler(Looper.getMainLooper()).post(() -> {
			// The counter drops on the main thread, not the worker, so both changes happen on the
			// same thread.
			this.web.iDownFile--;
			if (this.web.showToast) {
				Toast.makeText(this.web.getContext(), (ret == 0 ? "下载完成：" : "下载失败：") + this.name, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
