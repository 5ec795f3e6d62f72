// Stand-in for androidx.appcompat's AlertDialog, which the registry serves only as an AAR: the platform's AlertDialog.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {
	public AlertDialog(Context context) {
		super(context);
	}
}
