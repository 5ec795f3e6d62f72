// Stand-in for material's DynamicColors: the dynamic palette comes from the device's wallpaper, which is not here,
// so applying it changes nothing.
package com.google.android.material.color;

import android.app.Application;

public class DynamicColors {
	public static void applyToActivitiesIfAvailable(Application application) {
	}
}
