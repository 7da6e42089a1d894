package app.listeners;

import android.widget.LinearLayout;

/**
 * A layout and its index within a group.
 */
public final class LayoutIndexHolder {
    /**
     * The index is stored with the layout; both are fixed at construction.
     */
    public final int index;
    public final LinearLayout layout;
    public LayoutIndexHolder(LinearLayout layout, int index) {
        this.index = index;
        this.layout = layout;
    }
}
