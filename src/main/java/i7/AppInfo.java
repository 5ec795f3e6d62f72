/*
 * Carries the context, activity and optional package name and directory that an iWeb host passes
 * around, and sets up logging and caching once a package name is known. The three constructors
 * fill the same fields, but only the three-argument one, also reached through getInstance, sets
 * ppn. So only that path makes initCache install a logger and cache manager into
 * applicationMainQ's static fields.
 */
package i7;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import i7.util.AppLogger;
import i7.util.CacheManager;

public class AppInfo {
	
	public Context c;
	public Context ac;
	public Activity a;
	public iActivityQ ia;
	public String ppn;
	public String pDir;
	public HashMap ssList;
		
	public AppInfo(Activity contextParam) {
		a = null;
		ia = null;
		ppn = null;
		pDir = null;
		ssList = new HashMap();
		c = contextParam;
		ac = c.getApplicationContext();
		a = contextParam;
		if (contextParam instanceof iActivityQ) {
			ia = (iActivityQ)contextParam;
		} 
		initCache();
	}
	
	public AppInfo(Activity contextParam, String packageNameParam, String pDirParam) {
		a = null;
		ia = null;
		ppn = null;
		pDir = null;
		ssList = new HashMap();
		c = contextParam;
		ac = c.getApplicationContext();
		a = contextParam;
		ppn = packageNameParam;
		pDir = pDirParam;
		if (contextParam instanceof iActivityQ) {
			ia = (iActivityQ)contextParam;
		} 
		initCache();
	}

	public AppInfo(Context contextParam) {
		a = null;
		ia = null;
		ppn = null;
		pDir = null;
		ssList = new HashMap();
		c = contextParam;
		ac = c.getApplicationContext();
		// iActivityQ extends AppCompatActivity, so any iActivityQ is also an Activity and the cast
		// holds.
		if (contextParam instanceof iActivityQ) {
			a = (Activity)(contextParam);
			ia = (iActivityQ)contextParam;
		} else if (contextParam instanceof Activity) {
			a = (Activity)contextParam;
		}
		initCache();
	}	
	
	private void initCache() {
		// With ppn null nothing happens; otherwise the static logger and cache manager shared by
		// the whole app are replaced on every such construction.
		if (ppn != null) {
			applicationMainQ.alt = new AppLogger(this);
			applicationMainQ.achr = CacheManager.getInstance();
			applicationMainQ.achr.init(c);
		}
	}
	
	public static AppInfo getInstance(Activity paramActivity, String packageName, String pDir) {
		return new AppInfo(paramActivity, packageName, pDir);
	} 
	
}
