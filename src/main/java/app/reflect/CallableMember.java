/*
 * A callable reflected member: it can be invoked with positional arguments or with a map, and it
 * reports its modifiers, parameters, return type, type parameters and visibility.
 */
package app.reflect;

import java.util.List;
import java.util.Map;

public interface CallableMember extends ReflectElement {

    public Object call(Object... args);

    public Object callBy(Map map);

    public boolean isAbstract();

    public boolean isFinal();

    public boolean isOpen();

    public boolean isSuspend();

    public List getParameters();

    public Classifier getReturnType();

    public List getTypeParameters();

    public Visibility getVisibility();
}
