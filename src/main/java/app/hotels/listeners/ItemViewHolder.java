/*
 * Holds the views of one list row (top and bottom layouts, title, icon and arrow); every field is
 * null until set and the holder has no behaviour.
 */
package app.hotels.listeners;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ItemViewHolder {
    public RelativeLayout bottomLayout;
    public TextView titleView;
    public ImageView iconView;
    public ImageView arrowView;
    public RelativeLayout topLayout;
}
