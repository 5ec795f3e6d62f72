/*
 * A single shared instance becomes the default uncaught-exception handler once init has set the
 * log file. Each crash then appends a timestamp and a stack trace, and afterwards goes to
 * whichever handler was installed before.
 */
package i7.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

// The crash log: appends each uncaught exception's time and stack trace to <storage>/i/app/crash.log,
// then hands the crash on to the handler that was there before
public final class CacheManager implements Thread.UncaughtExceptionHandler {
	private static final CacheManager instance = new CacheManager();
	private Thread.UncaughtExceptionHandler previousHandler;
	private File logFile;

	public static CacheManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.logFile = new File(FileUtil.getStoragePath(context) + "/i/app/crash.log");
		// The check for itself stops a second init from saving this instance as its own previous
		// handler, which would pass a crash to itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		// The folders are made before every append because they may not exist yet.
		FileUtil.createDirs(this.logFile.getPath(), false);
		try (PrintWriter out = new PrintWriter(new FileWriter(this.logFile, true))) {
			out.println(StringUtil.errorFooter(6) + " " + thread.getName());
			e.printStackTrace(out);
		} catch (IOException ignored) {
		}
		// With no earlier handler, handling ends once the crash is logged.
		if (this.previousHandler != null) {
			this.previousHandler.uncaughtException(thread, e);
		}
	}
}
