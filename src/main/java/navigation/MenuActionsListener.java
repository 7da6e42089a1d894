/*
 * Turns a click on a main-menu item into an action on the AGActionBarActivity that built the menu,
 * choosing the action by the item's rating field. Every real item first closes the menu popup. It
 * then calls one of the activity's own methods, starts a screen by its class, or shows a language
 * picker. A pick in that picker sets the locale and recreates the activity.
 */
package navigation;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.PrivacyPolicyKotlinActivity;
import com.cyrotia.audioguide.ui.activities.QuestionsActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoImagesAttributesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroFromMenuActivity;

import java.util.ArrayList;
import java.util.Set;

import app.hotels.listeners.ItemInfo;
import app.hotels.listeners.MenuItemListener;

/**
 * Runs the item picked in the main menu that AGActionBarActivity.menuToggle builds; the item's id
 * is in its rating field.
 */
public final class MenuActionsListener implements MenuItemListener {
    public final AGActionBarActivity activity;
    public final HotelDAO partner;

    public MenuActionsListener(AGActionBarActivity activity, HotelDAO partner) {
        this.activity = activity;
        this.partner = partner;
    }

    @Override
    public boolean onMenuItemClick(ItemInfo item, View anchor) {
        // Separator rows are consumed without closing the popup, so clicking one leaves the menu
        // open.
        if (item.rating == 1000) {
            // a separator
            return true;
        }
        // The popup and its window may each be absent, so both are checked before dismissing;
        // every item other than a separator closes the menu before it acts.
        if (activity.menuPopup != null && activity.menuPopup.window != null) {
            activity.menuPopup.window.dismiss();
        }
        switch (item.rating) {
            case 3:
                activity.showPartnerOnMap(anchor);
                break;
            case 15:
                chooseLanguage();
                break;
            case 20:
                activity.onTermsPressed(anchor);
                break;
            case 21:
                open(HotelInfoImagesAttributesActivity.class);
                break;
            case 22:
                open(PrivacyPolicyKotlinActivity.class);
                break;
            case 23:
                open(HotelInfoIntroFromMenuActivity.class);
                break;
            case 25:
                open(QuestionsActivity.class);
                break;
            case 102:
                activity.openServices(anchor);
                break;
            case 104:
                activity.otherCity(anchor);
                break;
            case 107:
                activity.goToNodeShareWith(anchor);
                break;
            case 108:
                // the download-for-offline item
                activity.loadOrRemovePartnerOffline(null);
                break;
            // Ids that are not listed do nothing, yet the click is still reported as handled.
            default:
                break;
        }
        return true;
    }

    private void open(Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
    }

    /** Offers the content languages of the destination and partner; a pick switches the app to it. */
    private void chooseLanguage() {
        // An empty or missing set shows no dialog at all.
        Set available = AGActionBarActivity.getAvailableLanguages();
        if (available == null || available.isEmpty()) {
            return;
        }
        // The dialog's row indices index this array, so rows appear in the set's iteration order;
        // picking row 1 of ["de","en"] applies "en".
        final String[] languages = (String[]) new ArrayList<String>(available).toArray(new String[0]);
        new AlertDialog.Builder(activity).setItems(languages, (dialog, which) -> {
            activity.applyLocale(languages[which]);
            // Recreating the activity rebuilds its views so the newly applied locale takes effect.
            activity.recreate();
        }).show();
    }
}
