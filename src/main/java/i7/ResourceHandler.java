/*
 * A marker interface with no methods; ChromeClient only stores one.
 */
package i7;

public interface ResourceHandler {
}
