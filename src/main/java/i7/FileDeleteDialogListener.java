package i7;

import android.content.DialogInterface;

import java.io.File;

final class FileDeleteDialogListener implements android.content.DialogInterface.OnClickListener {
	final iWeb web;
	final File file;
	final String fileName;
	
	FileDeleteDialogListener(iWeb w, File file, String fn) {
		this.web = w;
		this.file = file;
		this.fileName = fn;
	}

	@Override
	public final void onClick(DialogInterface d, int i) {
		d.dismiss();
		iWeb.clearDialog(this.web);
		this.file.delete();
		iWeb.requestDownload(this.web, this.fileName, this.file);
	}
}
