/*
 * Plain holder for a tracker row. The adapter assigns its views right after inflating, and
 * TrackerRowClickListener flips expanded and acts as the popup menu listener.
 */
package app.hotels.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

public final class TrackerViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public LinearLayout footerLayout;
    /**
     * True while the title shows all its lines. It starts false.
     */
    public boolean expanded;

    public TrackerViewHolder(final View view) {
        super(view);
    }

    /** The row's popup menu has no items that act. */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}
