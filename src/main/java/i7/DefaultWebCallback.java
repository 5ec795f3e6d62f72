/*
 * A ResourceHandler with no state or behaviour of its own.
 */
package i7;

final class DefaultWebCallback implements ResourceHandler {
}
