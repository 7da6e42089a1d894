package actions;

import android.view.View;

import app.hotels.listeners.ItemInfo;
import app.hotels.listeners.MenuItemListener;

import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;

/**
 * Item menu of a journal entry: 2 deletes it, 4 opens its web link, 7 and 8 send its public link.
 * The popup is dismissed first; other items are ignored but still reported as handled.
 */
public final class MenuItemClickHandler implements MenuItemListener {

    public final HotelInfoPOIGridActivity activity;
    public final View view;

    public MenuItemClickHandler(HotelInfoPOIGridActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(ItemInfo item, View anchor) {
        activity.menuPopup.window.dismiss();
        switch (item.rating) {
            case 2:
                HotelInfoPOIGridActivity.confirmDeleteComment(activity, view);
                break;
            case 4:
                HotelInfoPOIGridActivity.openWebLink(activity, view);
                break;
            case 7:
            case 8:
                activity.sendLink(view);
                break;
        }
        return true;
    }
}
