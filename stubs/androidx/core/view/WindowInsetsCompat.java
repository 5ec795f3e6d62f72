// Stand-in for androidx.core's WindowInsetsCompat, which the registry serves only as an AAR: the platform's WindowInsets.
package androidx.core.view;

import android.view.WindowInsets;

import androidx.core.graphics.Insets;

public class WindowInsetsCompat {
	private final WindowInsets insets;

	WindowInsetsCompat(WindowInsets insets) {
		this.insets = insets;
	}

	WindowInsets toWindowInsets() {
		return this.insets;
	}

	public Insets getInsets(int typeMask) {
		return Insets.toCompatInsets(this.insets.getInsets(typeMask));
	}

	public boolean isVisible(int typeMask) {
		return this.insets.isVisible(typeMask);
	}

	public static final class Type {
		public static int systemBars() {
			return WindowInsets.Type.systemBars();
		}

		public static int ime() {
			return WindowInsets.Type.ime();
		}
	}
}
