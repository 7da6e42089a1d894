/*
 * Caches a row's looked-up views so a recycled row skips findViewById; ItemGridAdapter fills only
 * container and label.
 */
package app.hotels.listeners;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ViewHolder2 {
    public RelativeLayout container;
    public TextView label;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public RelativeLayout secondaryContainer;
    public String subtitle;
    public ImageView badgeIcon;
}
