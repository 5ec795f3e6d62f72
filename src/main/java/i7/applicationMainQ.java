/*
 * Application subclass holding state shared app-wide: the cache manager, logger, log flag and
 * 导航键响应, which iActivityQ reads to decide whether key events are consumed. On startup it reads
 * manifest meta-data. The value "shi" for i_app_logOutput sets logOutput, and for
 * i_app_errLogOutput creates and initialises the cache manager.
 */
package i7;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.material.color.DynamicColors;

import i7.util.ActivityTracker;
import i7.util.AppLogger;
import i7.util.CacheManager;

public class applicationMainQ extends Application {
	public static CacheManager achr = null;
	public static AppLogger alt = null;
	public static boolean logOutput = false;
	/**
	 * 1 consumes both key down and key up, 2 only key down, 3 only key up; any other value,
	 * including the default 0, lets the system handle both.
	 */
	public static int 导航键响应 = 0;
	
	public static void Create(Application application) {
		try {
			PackageManager packageManager = application.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				Bundle mBundle = appInfo.metaData;
				String value = mBundle.getString("i_app_logOutput");
				if ("shi".equals(value)) {
					logOutput = true;
				}
				value = mBundle.getString("i_app_errLogOutput");
				if ("shi".equals(value)) {
					achr = CacheManager.getInstance();
					achr.init(application);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void setApp(Activity paramActivity) {
		ActivityTracker.attach(paramActivity);
	}

	@Override
	public void onCreate() {
		DynamicColors.applyToActivitiesIfAvailable(this);
		Create(this);
		super.onCreate();
	}
	
}
