/*
 * Keeps a list of registered entries and answers type lookups against it, with both lookups
 * synchronized on the registry instance.
 */
package app.jalrivel;

import app.load.ContactHandler;

import app.typecache.TypeHandler;

import java.util.ArrayList;

public final class HandlerRegistry {
    public final ArrayList entries;
    public HandlerRegistry(int param) {
        switch (param) {
            case 1:
                entries = new ArrayList<>();
                break;
            default:
                entries = new ArrayList<>();
                break;
        }
    }

    /**
     * Returns the handler of the first entry, in list order, whose type is clazz or a supertype of
     * it, or null when none matches.
     */
    public synchronized ContactHandler findByClass(Class clazz) {
        for (int i = 0; i < entries.size(); i++) {
            TypeHandler typeHandler = (TypeHandler) entries.get(i);
            if (typeHandler.type.isAssignableFrom(clazz)) {
                return typeHandler.handler;
            }
        }
        return null;
    }

    public synchronized ArrayList collectAssignable(Class from, Class to) {
        ArrayList collected = new ArrayList<>();
        if (to.isAssignableFrom(from)) {
            collected.add(to);
            return collected;
        }

        for (ArrowStateHolder arrowStateHolder : (ArrayList<ArrowStateHolder>) entries) {
            // An entry matches when its source type accepts from and its target type fits to; to
            // is added once per match, so two matching entries give [to, to].
            boolean isValid = arrowStateHolder.fromClass.isAssignableFrom(from) && to.isAssignableFrom(arrowStateHolder.toClass);
            if (isValid) {
                collected.add(to);
            }
        }
        return collected;
    }
}
