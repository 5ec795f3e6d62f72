/*
 * Passes a WebView's fullscreen-video and file-chooser requests to its iWeb. The iWeb holds the
 * fullscreen state and the pending chooser callback; resourceHandler is only stored here.
 */
package i7;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ChromeClient extends WebChromeClient {
	final iWeb web;
	final ResourceHandler resourceHandler;
	final boolean allowFullscreen;

	ChromeClient(iWeb w, ResourceHandler h, boolean allowFullscreen) {
		this.web = w;
		this.resourceHandler = h;
		this.allowFullscreen = allowFullscreen;
	}

	@Override
	public final void onShowCustomView(View view, CustomViewCallback callback) {
		if (this.allowFullscreen && this.web.getContext() instanceof Activity) {
			this.web.onShowCustomViewX((Activity) this.web.getContext(), view, callback);
		} else {
			// A refusal tells the callback that the view is already hidden; ChromeTest expects
			// exactly one such call for each refused video.
			callback.onCustomViewHidden();
		}
	}

	@Override
	public final void onHideCustomView() {
		this.web.onHideCustomViewX();
	}

	@Override
	public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
		// The iWeb keeps the callback until the result for fileChooserRequestCode arrives.
		// Returning true tells WebView that this callback will be answered.
		this.web.filePathCallback = callback;
		((Activity) webView.getContext()).startActivityForResult(params.createIntent(), this.web.fileChooserRequestCode);
		return true;
	}
}
