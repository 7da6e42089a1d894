/*
 * Forwards grid clicks to the popup's itemClickListener, passing the clicked view and the ItemInfo
 * at the clicked position in the popup's items list. Mode 0 and every other mode do the same
 * thing, and the listener's boolean result is ignored. Nothing happens while no listener is set.
 */
package app.hotels.listeners;

import android.view.View;
import android.widget.AdapterView;

public final class PopupItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final MenuPopup menu;

    public PopupItemClickListener(MenuPopup menu, int mode){
        this.mode = mode;
        this.menu = menu;
    }
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        switch (mode) {
            case 0 ->
            {
                MenuItemListener l = menu.itemClickListener;
                if (l != null)
                    l.onMenuItemClick((ItemInfo) menu.items.get(position), view);
            }
            default ->
            {
                MenuItemListener l = menu.itemClickListener;
                if (l != null)
                    l.onMenuItemClick((ItemInfo) menu.items.get(position), view);
            }
        }
    }
}
