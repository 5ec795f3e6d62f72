/*
 * String helpers for download names, sizes, URL checks and crash-log timestamps.
 */
package i7.util;

import android.net.Uri;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class StringUtil {

	// The text after start up to the next end; null when either is missing
	public static String between(String s, String start, String end) {
		int from = s.indexOf(start);
		if (from < 0) {
			return null;
		}
		from += start.length();
		// The end is searched only after start, so between("a[b]c", "[", "]") gives b.
		int to = s.indexOf(end, from);
		return to < 0 ? null : s.substring(from, to);
	}

	public static String fileNameFromUrl(String url) {
		// Takes everything after the last slash and percent-decodes it. A query is not removed, so
		// a slash inside the query moves the cut.
		return Uri.decode(url.substring(url.lastIndexOf('/') + 1));
	}

	public static String formatSize(long bytes) {
		String[] units = {"B", "KB", "MB", "GB"};
		double size = bytes;
		int unit = 0;
		// For 1536 bytes, one division gives 1.5, shown as 1.5KB. The loop stops at GB, so larger
		// sizes stay in GB.
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return new DecimalFormat("0.##").format(size) + units[unit];
	}

	public static boolean isHttpUrl(String s) {
		return s.startsWith("http://") || s.startsWith("https://");
	}

	// The time now, cut to its first `fields` fields of year, month, day, hour, minute, second (6 gives yyyy-MM-dd HH:mm:ss)
	public static String errorFooter(int fields) {
		// fields must be 0 to 6: 0 gives an empty pattern, and any other value throws from the
		// array index.
		int length = new int[] {0, 4, 7, 10, 13, 16, 19}[fields];
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss".substring(0, length)).format(new Date());
	}
}
