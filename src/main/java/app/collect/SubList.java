/*
 * Read-only window over a range of a parent IndexedCollection, translating each index by the
 * starting offset.
 */
package app.collect;

import com.cyrotia.audioguide.ui.activities.hotels.CoroutineHelpers;
import util.StringUtils;

import java.util.RandomAccess;

public final class SubList extends IndexedCollection implements RandomAccess {

    public final IndexedCollection parent;
    public final int offset;
    public final int size;

    public SubList(IndexedCollection parent, int from, int to) {
        super(0);
        this.parent = parent;
        offset = from;
        // The range is checked against the parent's count only here, at construction.
        CoroutineHelpers.checkRangeBounds(from, to, parent.count());
        // The size is fixed at construction, so later changes to the parent's count do not resize
        // the window.
        this.size = to - from;
    }

    @Override
    public int count() {return size;}

    @Override
    public Object get(int index) {
        if (index < 0 || index >= size)
            throw new IndexOutOfBoundsException(StringUtils.formatIndexError(index, size, "index: ", ", size: "));
        // With from=2 and to=5, size is 3 and get(0..2) reads parent elements 2..4.
        return parent.get(offset + index);
    }
}
