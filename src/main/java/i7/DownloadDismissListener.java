/*
 * When a download dialog is cancelled, for example by Back, this clears the iWeb's record of it.
 */
package i7;

import android.content.DialogInterface;

final class DownloadDismissListener implements android.content.DialogInterface.OnCancelListener {
	final iWeb web;

	DownloadDismissListener(iWeb w) {
		this.web = w;
	}

	@Override
	public final void onCancel(DialogInterface d) {
		iWeb.clearDialog(this.web);
	}
}
