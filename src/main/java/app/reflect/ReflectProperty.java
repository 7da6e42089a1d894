/*
 * A property that is also a one-argument function, giving its getter, and its value and delegate
 * for a receiver.
 */
package app.reflect;

import functions.OneArgFunction;

public interface ReflectProperty extends BaseProperty, OneArgFunction {

    public PropertyGetter getGetter();

    public abstract Object get(Object receiver);

    public Object getDelegate(Object receiver);
}
