/*
 * Routes WebView callbacks back into iWeb. It tracks the last two finished page URLs and retries
 * ERROR_UNKNOWN loads up to iWeb's limit before showing an error page. SSL errors go to NetUtil
 * and navigation decisions to iWeb.UrlLoading. Two kinds of request are answered directly: assets
 * under a special path prefix, through iWeb.loadAssetResponse, and local .js files in a bin/web
 * folder outside its lib subfolder, after canonical-path checks.
 */
package i7;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import i7.util.AppLogger;
import i7.util.NetUtil;

final class WebPageClient extends WebViewClient {
	final iWeb web;
	final ResourceHandler resourceHandler;

	WebPageClient(iWeb w, ResourceHandler h) {
		this.web = w;
		this.resourceHandler = h;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (this.web.isFinished) {
			// A new URL moves lastBaseUrl into fallbackBaseUrl, unless fallback already differs
			// from last and equals the new URL: last=A, fallback=B, url=B keeps fallback B and
			// sets last to B.
			if (!url.equals(this.web.lastBaseUrl)) {
				if (this.web.fallbackBaseUrl == null) {
					this.web.fallbackBaseUrl = this.web.lastBaseUrl;
				} else if (!this.web.fallbackBaseUrl.equals(this.web.lastBaseUrl) && !this.web.fallbackBaseUrl.equals(url)) {
					this.web.fallbackBaseUrl = this.web.lastBaseUrl;
				}
				this.web.lastBaseUrl = url;
			}
		}
		// The flag is cleared after every finished page, so URL tracking runs only for loads where
		// it was set again beforehand.
		this.web.isFinished = false;
		if (this.web.isTV_iapp(view.getContext())) {
			iWeb.injectFocusAndVideoScript(view);
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		this.web.isFinished = false;
		// Any error other than ERROR_UNKNOWN, or reaching maxRetries, resets the counter and shows
		// the error page instead of retrying.
		if (errorCode != ERROR_UNKNOWN || this.web.retryCount >= this.web.maxRetries) {
			iWeb.resetRetryCount(this.web);
			iWeb.showErrorPage(this.web, view, failingUrl, description, errorCode);
			return;
		}
		this.web.retryCount++;
		view.stopLoading();
		// escaped for use inside a single-quoted JS string
		String target = String.valueOf(failingUrl).replace("\\", "\\\\").replace("'", "\\'");
		// location.replace reloads the failed URL without adding a new history entry.
		view.loadUrl("javascript:window.location.replace('" + target + "')");
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		NetUtil.handleSslError(view.getContext(), handler, error.getUrl());
	}

	@Override
	public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
		String filePath = request.getUrl().getPath();
		if (filePath.startsWith("/android_asset/I@!_/")) {
			// Strips the 20-character prefix "/android_asset/I@!_/", leaving the asset-relative
			// path.
			filePath = filePath.substring(20);
			return this.web.loadAssetResponse(filePath);
		} else if ("file".equals(request.getUrl().getScheme()) && filePath.endsWith(".js") && filePath.contains("/bin/web/") && !filePath.contains("/bin/web/lib/")) {
			try {
				File scriptFile = resolveWebScript(filePath);
				if (scriptFile != null) {
					InputStream inputStream = new FileInputStream(scriptFile);
					return new WebResourceResponse("text/javascript", "utf-8", inputStream);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On failure, the request falls through to default WebView loading below.
				AppLogger.log(this.web.context, Log.INFO, String.valueOf(e));
			}
		}
		return super.shouldInterceptRequest(webView, request);
	}

	private static File resolveWebScript(String filePath) throws IOException {
		int index = filePath.indexOf("/bin/web/");
		// index + 9 keeps the trailing "/bin/web/" in the base. Canonical paths resolve ".." and
		// links, so /x/bin/web/../a.js becomes /x/a.js, fails the prefix test and yields null.
		String basePath = new File(filePath.substring(0, index + 9)).getCanonicalPath() + File.separator;
		File file = new File(filePath).getCanonicalFile();
		String path = file.getPath();
		if (!path.startsWith(basePath) || !path.endsWith(".js") || path.startsWith(basePath + "lib" + File.separator)) {
			return null;
		}
		return file;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
		return this.web.UrlLoading(webView, request.getUrl().toString(), false);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		return this.web.UrlLoading(webView, url, false);
	}
}
