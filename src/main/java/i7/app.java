/*
 * Holds an iWeb and its AppInfo; the tests find it bound as IAPP.
 */
package i7;

public class app {
	final iWeb web;
	final AppInfo appInfo;

	public app(iWeb w, AppInfo info) {
		this.web = w;
		this.appInfo = info;
	}
}
