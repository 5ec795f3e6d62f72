/*
 * Network helpers for pages and downloads: a dialog that settles a WebView certificate error,
 * escaping URLs before requests, and connection timeouts.
 */
package i7.util;

import android.content.Context;
import android.webkit.SslErrorHandler;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public final class NetUtil {

	// Asks whether to go on to the page whose certificate failed
	public static void handleSslError(Context context, SslErrorHandler handler, String url) {
		// Every way out of the dialog answers the handler: the two buttons and also cancelling by
		// Back.
		new MaterialAlertDialogBuilder(context).setTitle("证书错误").setMessage("网站的安全证书验证失败：" + url + "\n是否继续访问？")
				.setPositiveButton("继续", (d, i) -> handler.proceed())
				.setNegativeButton("取消", (d, i) -> handler.cancel())
				.setOnCancelListener(d -> handler.cancel()).create().show();
	}

	// Percent-encodes spaces and non-ASCII characters, so that java.net.URL takes the URL
	public static String normalizeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			if (b == ' ' || b < 0) {
				// Bytes of a multi-byte UTF-8 character are negative as Java bytes, so b < 0
				// catches them, and & 0xff gives the unsigned value. 报 becomes %E6%8A%A5; an
				// existing % passes through unchanged.
				sb.append(String.format("%%%02X", b & 0xff));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	// Timeouts only: the platform's certificate and host checks stay
	public static void configureHttps(HttpsURLConnection connection) {
		// The setters take milliseconds: 15 s to connect and 30 s between reads.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
	}
}
