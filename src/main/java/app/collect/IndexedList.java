package app.collect;

import markers.Sized;

import java.util.AbstractList;
import java.util.List;

public abstract class IndexedList extends AbstractList implements List, Sized {
    public IndexedList() {}

    public abstract int count();

    public abstract Object elementAt(int index);

    @Override
    public final Object remove(int i) {
        // Returns elementAt(i); nothing is taken out of the list.
        return this.elementAt(i);
    }

    @Override
    public final int size() {
        return this.count();
    }

    /**
     * The int argument is ignored.
     */
    public IndexedList(int i) {}
}
