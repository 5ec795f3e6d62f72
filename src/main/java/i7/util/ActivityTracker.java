/*
 * The activity is held only weakly, so tracking it never keeps a finished activity in memory.
 */
package i7.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

// Keeps the activity that is now in front
public final class ActivityTracker {
	private static WeakReference<Activity> current = new WeakReference<>(null);

	public static void attach(Activity activity) {
		current = new WeakReference<>(activity);
	}
}
