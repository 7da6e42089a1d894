package app.trust;

import geo.shape.Coordinate2;

import java.util.Comparator;

/**
 * Orders coordinates by x (kind 1) or by y (any other kind).
 */
public final class DialogClickListener2 implements Comparator<Coordinate2> {

    public final int kind;

    public DialogClickListener2(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Coordinate2 a, Coordinate2 b) {
        return kind == 1 ? Double.compare(a.getX(), b.getX()) : Double.compare(a.getY(), b.getY());
    }
}
