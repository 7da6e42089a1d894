package popups;

import app.hotels.listeners.ListItem;

/**
 * Told which row of a DropdownPopup was chosen.
 */
public interface ItemSelectedListener {

    void onItemSelected(ListItem item);
}
