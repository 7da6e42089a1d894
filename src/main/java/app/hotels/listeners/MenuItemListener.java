/*
 * Callback receiving the clicked popup item and the clicked view.
 */
package app.hotels.listeners;

import android.view.View;

public interface MenuItemListener {
    public boolean onMenuItemClick(ItemInfo item, View anchor);
}
