// Stand-in for androidx.core's OnApplyWindowInsetsListener, which the registry serves only as an AAR.
package androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener {
	WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets);
}
