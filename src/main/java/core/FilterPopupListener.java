package core;

import android.graphics.Rect;
import android.view.View;

import app.hotels.listeners.ListItem;
import app.hotels.listeners.PopupCallback;

import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoAdvertisementsGridActivity;

/**
 * Filter popup of the offers grid: a tapped filter tag switches on or off, and every change in
 * the popup shows the offers again under the new selection.
 */
public final class FilterPopupListener implements PopupCallback {
    public final HotelInfoAdvertisementsGridActivity activity;
    public final View anchor;

    public FilterPopupListener(HotelInfoAdvertisementsGridActivity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    @Override
    public void onItemRect(ListItem item, Rect rect) {
        item.selected = !item.selected;
        activity.updateResults();
    }

    @Override
    public void dismiss() {
        activity.updateResults();
    }
}
