/*
 * On a button press, closes the dialog and passes the web view to iWeb.clearDialog, without
 * deleting or downloading.
 */
package i7;

import android.content.DialogInterface;

final class WebDialogDismissListener implements android.content.DialogInterface.OnClickListener {
	final iWeb web;

	WebDialogDismissListener(iWeb w) {
		this.web = w;
	}

	@Override
	public final void onClick(DialogInterface d, int i) {
		d.dismiss();
		iWeb.clearDialog(this.web);
	}
}
