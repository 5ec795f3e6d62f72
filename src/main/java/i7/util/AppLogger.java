/*
 * Each message is gated on one static flag read at call time, so turning
 * applicationMainQ.logOutput off silences every caller at once. Messages use the fixed tag i7.
 */
package i7.util;

import android.content.Context;
import android.util.Log;

import i7.AppInfo;
import i7.applicationMainQ;

// Writes to the Android log while applicationMainQ.logOutput is on (meta-data i_app_logOutput = shi)
public final class AppLogger {
	private static final String TAG = "i7";
	final AppInfo appInfo;

	public AppLogger(AppInfo info) {
		this.appInfo = info;
	}

	public static void log(Context context, int priority, String msg) {
		if (applicationMainQ.logOutput) {
			Log.println(priority, TAG, msg);
		}
	}
}
