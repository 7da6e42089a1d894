package handlers;

import com.cyrotia.audioguide.ui.activities.PoiListAdapter;
import com.cyrotia.audioguide.ui.activities.WifiActivity;

/** The Wi-Fi screen's handler (kind 8) of the Wi-Fi nets list: it keeps the list's adapter and screen. */
public final class ClickHandler2 {

    public final int kind;
    public final PoiListAdapter adapter;
    public final WifiActivity activity;

    public ClickHandler2(int kind, PoiListAdapter adapter, WifiActivity activity) {
        this.kind = kind;
        this.adapter = adapter;
        this.activity = activity;
    }
}
