package geo.index;

import app.trust.CompatHelper;

import geo.shape.BoundedShape;
import geo.shape.Coordinate2;

import java.util.ArrayList;

/**
 * A k-d tree of coordinates (the pois): byX and byY hold the items sorted by x and by y,
 * extent is the area the tree covers, and root is built by CompatHelper.splitTree.
 */
public final class SpatialIndex {

    public CompatHelper root;
    public ArrayList byX;
    public ArrayList byY;
    public BoundedShape extent;

    /**
     * The items that lie in the shape.
     */
    public ArrayList query(BoundedShape shape) {
        ArrayList result = new ArrayList();
        if (root != null) {
            collect(root, shape, result);
        }
        return result;
    }

    private static void collect(CompatHelper node, BoundedShape shape, ArrayList result) {
        if (node.items != null) {
            for (Object item : node.items) {
                if (shape.contains((Coordinate2) item)) {
                    result.add(item);
                }
            }
            return;
        }
        collect(node.low, shape, result);
        collect(node.high, shape, result);
    }
}
