/*
 * The positive button of a download dialog. It closes the dialog, clears the iWeb's record of it,
 * then passes url and fileName on to iWeb.confirmDownload.
 */
package i7;

import android.content.DialogInterface;

final class DownloadConfirmListener implements android.content.DialogInterface.OnClickListener {
	final iWeb web;
	final String url;
	final String fileName;

	DownloadConfirmListener(iWeb w, String url, String fn) {
		this.web = w;
		this.url = url;
		this.fileName = fn;
	}

	@Override
	public final void onClick(DialogInterface d, int i) {
		d.dismiss();
		iWeb.clearDialog(this.web);
		iWeb.confirmDownload(this.web, this.url, this.fileName);
	}
}
