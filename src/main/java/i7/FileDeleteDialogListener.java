/*
 * On a dialog button press, closes the dialog, passes the web view to iWeb.clearDialog, deletes
 * the given file and asks iWeb to download the URL into that file again.
 */
package i7;

import android.content.DialogInterface;

import java.io.File;

final class FileDeleteDialogListener implements android.content.DialogInterface.OnClickListener {
	final iWeb web;
	final File file;
	final String url;
	
	FileDeleteDialogListener(iWeb w, File file, String url) {
		this.web = w;
		this.file = file;
		this.url = url;
	}

	@Override
	public final void onClick(DialogInterface d, int i) {
		d.dismiss();
		iWeb.clearDialog(this.web);
		this.file.delete();
		iWeb.requestDownload(this.web, this.url, this.file);
	}
}
