/*
 * Guesses MIME types from file names using the platform's MimeTypeMap.
 */
package i7.util;

import android.webkit.MimeTypeMap;

import java.io.File;

public final class MimeUtil {

	public static String mimeTypeOf(File file) {
		return mimeTypeOf(file.getName());
	}

	// From the extension; */* when it is unknown
	public static String mimeTypeOf(String name) {
		// The extension is lowercased, so x.APK still maps. A name with no dot gives -1 + 1 = 0,
		// so the whole name is looked up.
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return type != null ? type : "*/*";
	}
}
