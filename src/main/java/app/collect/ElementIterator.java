/*
 * Iterates one of three sources chosen by kind: an IndexedCollection (0), the child views of a
 * ViewGroup (1), or an Object array (any other value). The shared cursor index counts elements
 * already handed out. hasNext compares the cursor with the source's current size, and next reads
 * at the cursor and then advances it. Only ViewGroup sources support remove, which deletes the
 * child last returned.
 */
package app.collect;

import android.view.View;
import android.view.ViewGroup;

import markers.Sized;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ElementIterator implements Iterator, Sized {

    public final Object source;
    public final int kind;
    /**
     * Position of the next element to return; next advances it and ViewGroup removal steps it
     * back.
     */
    public int index;

    public ElementIterator(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final boolean hasNext() {
        return switch (kind) {
            case 0 -> index < ((IndexedCollection) source).count();
            case 1 -> index < ((ViewGroup) source).getChildCount();
            default -> index < ((Object[]) source).length;
        };
    }

    @Override
    public final Object next() {
        return switch (kind) {
            case 0 -> {
                if (hasNext()) yield ((IndexedCollection) source).get(index++);
                throw new NoSuchElementException();
            }
            case 1 -> {
                final View v = ((ViewGroup) source).getChildAt(index++);
                // getChildAt gives null past the last child, which is reported as
                // IndexOutOfBoundsException rather than NoSuchElementException.
                if (v == null) throw new IndexOutOfBoundsException();
                yield v;
            }
            default -> {
                try {
                    yield ((Object[]) source)[index ++];
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Undo the increment so that a failed call leaves the cursor where it was.
                    index--;
                    throw new NoSuchElementException(e.getMessage());
                }
            }
        };
    }

    @Override
    public final void remove() {
        switch (kind) {
            case 0 -> throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            // Removes the child returned last and moves the cursor back, so the following child,
            // now shifted into that slot, is not skipped.
            case 1 -> ((ViewGroup) source).removeViewAt(--index);
            default -> throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
