/*
 * Table of three zoom levels, stored under keys 0 to 2. Each entry is a three-element array
 * holding the level value and the two bounds from the matching row of ranges. The table also holds
 * a kind and an overall minimum and maximum zoom.
 */
package app.listeners;

import java.util.HashMap;

public final class ZoomRangeTable {
    public final int kind;
    public final HashMap<Integer, Integer[]> levels;
    public final int maxZoom;
    public final int minZoom;

    /**
     * ranges needs at least three rows of two entries, or construction throws
     * ArrayIndexOutOfBoundsException. For example, level1 = 7 with ranges[1] = {5, 9} stores key 1
     * as {7, 5, 9}.
     */
    public ZoomRangeTable(int kind, int level0, int level1, int level2, int[][] ranges, int minZoom, int maxZoom) {
        this.kind = kind;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.levels = new HashMap<>();
        this.levels.put(0, new Integer[]{level0, ranges[0][0], ranges[0][1]});
        this.levels.put(1, new Integer[]{level1, ranges[1][0], ranges[1][1]});
        this.levels.put(2, new Integer[]{level2, ranges[2][0], ranges[2][1]});
    }
}
