// Stand-in for androidx.core's ViewCompat, which the registry serves only as an AAR: the platform's insets dispatch.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
	public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
		// A null listener fails on dispatch; ViewCompat clears instead.
		view.setOnApplyWindowInsetsListener((v, insets) -> listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets)).toWindowInsets());
	}

	public static WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
		return new WindowInsetsCompat(view.onApplyWindowInsets(insets.toWindowInsets()));
	}
}
