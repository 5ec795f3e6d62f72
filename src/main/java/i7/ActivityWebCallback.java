/*
 * A ResourceHandler that keeps the iWeb it was made for.
 */
package i7;

final class ActivityWebCallback implements ResourceHandler {
	final iWeb web;

	ActivityWebCallback(iWeb w) {
		this.web = w;
	}
}
