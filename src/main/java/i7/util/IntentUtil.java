/*
 * Turns links and files into URIs for intents sent to other apps; parseUri ignores its context and
 * only parses.
 */
package i7.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public final class IntentUtil {

	public static Uri parseUri(Context context, String link) {
		return Uri.parse(link);
	}

	// From Android 7 on, another app may read the file only through a content URI with the read grant
	public static void setDataAndType(Context context, Intent intent, File file, String mime) {
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, mime);
	}
}
