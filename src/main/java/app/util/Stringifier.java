/*
 * Contract for turning an object into a command string.
 */
package app.util;

public interface Stringifier {
    String toStringCmd(Object arg);
}
