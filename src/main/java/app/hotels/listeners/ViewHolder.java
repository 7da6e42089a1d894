/*
 * Holds a menu row's subviews in the row's tag; a null title marks a category row.
 */
package app.hotels.listeners;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ViewHolder {
    public LinearLayout row;
    public ImageView icon;
    public ImageView badge;
    public TextView title;
    public ImageView accent;
}
