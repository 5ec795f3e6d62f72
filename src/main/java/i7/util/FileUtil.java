/*
 * Static file helpers used by the crash log and by downloads. installApk relies on IntentUtil to
 * build a URI that the installer may read.
 */
package i7.util;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtil {

	// The app's own external files folder, or its files folder where there is none
	public static String getStoragePath(Context context) {
		File dir = context.getExternalFilesDir(null);
		return (dir != null ? dir : context.getFilesDir()).getPath();
	}

	// Makes the folder, or the file's parent folder when isDir is false
	public static void createDirs(String path, boolean isDir) {
		File dir = isDir ? new File(path) : new File(path).getParentFile();
		// getParentFile is null for a bare name such as crash.log, and then nothing is made. The
		// result of mkdirs is not checked, so a failure passes silently.
		if (dir != null) {
			dir.mkdirs();
		}
	}

	public static void copyFile(String from, String to, boolean overwrite) throws IOException {
		// With overwrite false an existing target is left as it is; otherwise REPLACE_EXISTING
		// lets the copy succeed over it.
		if (overwrite || !new File(to).exists()) {
			Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Starting an activity from a context that is not an Activity requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		IntentUtil.setDataAndType(context, intent, new File(path), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
