/*
 * Touch listener for the toolbar buttons of a HotelInfoRouteActivity, one instance per button with
 * the action picked by kind: 0 goes home, 1 toggles the menu, 2 opens the read-aloud sound popup,
 * and any other kind starts the help tour at step 0. Each kind plays the click animation on every
 * touch event but acts only on ACTION_DOWN. Each returns false, so the view's own touch handling
 * still runs after the listener.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.dispatch3.TaggedHolder;
import app.prefs.PreferenceStore;
import app.hotels.listeners.MenuPopup;

import java.util.ArrayList;

public final class RouteButtonTouchListener implements View.OnTouchListener {
    private final int kind;
    private final HotelInfoRouteActivity activity;

    public RouteButtonTouchListener(HotelInfoRouteActivity hotelInfoRouteActivity, int i) {
        this.kind = i;
        this.activity = hotelInfoRouteActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                view.startAnimation(AGActionBarActivity.clickAnimation);
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    this.activity.goHome(view);
                }
                return false;
            case 1:
                view.startAnimation(AGActionBarActivity.clickAnimation);
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    this.activity.menuToggle(view);
                }
                return false;
            case 2:
                view.startAnimation(AGActionBarActivity.clickAnimation);
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    HotelInfoRouteActivity hotelInfoRouteActivity = this.activity;
                    int menuItemSize = AGActionBarActivity.layoutSizeMode;
                    // The icon size grows with the layout size mode: mode 0 gives 40 and mode 2
                    // gives 80.
                    int itemSize = menuItemSize * 20 + 40;
                    // Every press builds a new popup and stores it in filterPopup, replacing the
                    // one from an earlier press.
                    hotelInfoRouteActivity.filterPopup = new MenuPopup(hotelInfoRouteActivity, menuItemSize, false, R.layout.route_sound_menu_layout, null);
                    // The speech_always preference counts as on when unset and picks the on or off
                    // icon; both variants use item id 1.
                    if (((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("speech_always", true)) {
                        hotelInfoRouteActivity.filterPopup.addResourceItem(1, R.string.read_aloud, R.drawable.read_aloud_on_icon, itemSize, itemSize, R.color.dropdown_popup_background);
                    } else {
                        hotelInfoRouteActivity.filterPopup.addResourceItem(1, R.string.read_aloud, R.drawable.read_aloud_off_icon, itemSize, itemSize, R.color.dropdown_popup_background);
                    }
                    MenuPopup popup = hotelInfoRouteActivity.filterPopup;
                    // Item clicks go to a TaggedHolder bound to the activity, and the popup is
                    // placed at the pressed view according to the current orientation.
                    popup.itemClickListener = new TaggedHolder(hotelInfoRouteActivity, 16);
                    popup.showAtAnchor(menuItemSize, hotelInfoRouteActivity.getResources().getConfiguration().orientation, R.color.dropdown_popup_background, view);
                }
                return false;
            default:
                view.startAnimation(AGActionBarActivity.clickAnimation);
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    HotelInfoRouteActivity hotelInfoRouteActivity2 = this.activity;
                    ArrayList helpItems = hotelInfoRouteActivity2.helpItems;
                    // A null or empty help list is replaced by a fresh empty list, so the field is
                    // non-null before showHelpStep(0); a non-empty list is kept as it is.
                    if (helpItems == null || helpItems.isEmpty()) {
                        hotelInfoRouteActivity2.helpItems = new ArrayList<>();
                    }
                    hotelInfoRouteActivity2.showHelpStep(0);
                }
                return false;
        }
    }
}
