package androidx.appcompat.view.menu;

import android.graphics.drawable.Drawable;
import android.widget.PopupWindow;

import app.hotels.listeners.MenuPopup;

import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoAdvertisementsGridActivity;

/**
 * The app's popup dismiss listeners (not part of appcompat),
 * told apart by kind: 1 refreshes the offers grid when its filter popup closes; 3 turns a menu
 * popup's indicator back into the menu icon it showed when the popup was made (opening the menu
 * swaps it for a close icon and tags it "menu_close_icon").
 */
public final class PopupDismissListener implements PopupWindow.OnDismissListener {

    public final Object owner;
    public final int kind;
    private final Drawable menuIcon;

    public PopupDismissListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
        this.menuIcon = kind == 3 && ((MenuPopup) owner).indicator != null ? ((MenuPopup) owner).indicator.getDrawable() : null;
    }

    @Override
    public void onDismiss() {
        if (kind == 1) {
            ((HotelInfoAdvertisementsGridActivity) owner).updateResults();
        } else if (kind == 3 && ((MenuPopup) owner).indicator != null) {
            ((MenuPopup) owner).indicator.setTag("menu_icon");
            ((MenuPopup) owner).indicator.setImageDrawable(menuIcon);
        }
    }
}
