/*
 * Receives an item together with its on-screen rectangle, plus a request to dismiss.
 */
package app.hotels.listeners;

import android.graphics.Rect;

public interface PopupCallback {

    void onItemRect(ListItem item, Rect rect);

    void dismiss();
}
