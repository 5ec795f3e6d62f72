/*
 * Button of the file-exists dialog: closes the dialog, clears the iWeb's dialog record, then opens
 * the file.
 */
package i7;

import android.content.DialogInterface;

import java.io.File;

final class OpenFileListener implements android.content.DialogInterface.OnClickListener {
	final iWeb web;
	final File file;

	OpenFileListener(iWeb w, File file) {
		this.web = w;
		this.file = file;
	}

	@Override
	public final void onClick(DialogInterface d, int i) {
		d.dismiss();
		iWeb.clearDialog(this.web);
		this.web.OpenFile(this.file);
	}
}
