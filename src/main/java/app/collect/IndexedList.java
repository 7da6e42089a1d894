/*
 * List base whose size comes from count() and whose remove(int) goes through removeAt, so
 * subclasses supply count, removeAt and get.
 */
package app.collect;

import markers.Sized;

import java.util.AbstractList;
import java.util.List;

public abstract class IndexedList extends AbstractList implements List, Sized {
    public IndexedList() {}

    public abstract int count();

    public abstract Object removeAt(int index);

    @Override
    public final Object remove(int i) {
        // Takes the element out through removeAt(i) and returns it.
        return this.removeAt(i);
    }

    @Override
    public final int size() {
        return this.count();
    }

    /**
     * The int argument is not stored; this behaves like the no-argument constructor.
     */
    public IndexedList(int i) {}
}
