/*
 * Set base that reports its size through the abstract count(), leaving count and iteration to
 * subclasses.
 */
package app.collect;

import markers.Sized;

import java.util.AbstractSet;
import java.util.Set;

public abstract class SizedSet extends AbstractSet implements Set, Sized {
    public SizedSet() {}

    public abstract int count();

    @Override
    public final int size() {
        return count();
    }

    public SizedSet(int i) {}
}
