package utils;

import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.Comparator;

/**
 * Orders labelled items by name, ignoring case; items without a name come last.
 */
public final class ItemComparator implements Comparator<Object> {

    public final int kind;

    public ItemComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        String x = ((ILabelledImage) a).getName();
        String y = ((ILabelledImage) b).getName();
        if (x == null || y == null) {
            return x == null ? (y == null ? 0 : 1) : -1;
        }
        return x.compareToIgnoreCase(y);
    }
}
