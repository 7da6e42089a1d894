/*
 * Abstract type that extends BaseBean and adds no members of its own.
 */
package app.collect;

public abstract class AbstractHolder extends BaseBean {
}
