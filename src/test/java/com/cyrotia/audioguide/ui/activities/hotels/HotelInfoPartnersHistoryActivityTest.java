/*
 * Drives the "My partners" list against the stub server. Two stored partners and one scanned city
 * are written to PreferenceStore before the screen is built, so the screen reads them when it
 * starts. The list fills asynchronously, so the test polls with row and texts, which find a row by
 * the visible text inside it. It then filters by a typed query and taps the partner whose city
 * differs from the current one.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import app.prefs.PreferenceStore;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** "My partners": the stored partners are listed with their cities, searched by name, and one in another city is entered once its city is chosen. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoPartnersHistoryActivityTest {

    /**
     * Only the rows the RecyclerView currently has attached are searched. A null result therefore
     * means either "not loaded yet" or "not laid out", which is why the polling loop retries on
     * null.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Joins every TextView's text in the tree, depth first, each followed by a newline. For
     * example, a row with TextViews "A" and "B" gives "A\nB\n", and a view that is neither a
     * TextView nor a ViewGroup gives "".
     */
    private static String texts(View v) {
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void partnersAreListedSearchedAndOneEntered() throws InterruptedException {
        stubserver.ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // Clears any city info an earlier test left in the shared AppData.
        AppData.getInstance().setCitiesInfo(null);
        // the partner entered last is in Rome
        PreferenceStore.instance.setHotelCityId("d-rome");
        HashMap<String, String> partners = new HashMap<>();
        // Each partner's id maps to one "@@"-joined record. This test relies only on the name at
        // its start and the city id further on: d-rome for Grand Hotel and d-lake for Alpenhof.
        partners.put("h-grand", "Grand Hotel@@en@@@@grand.png@@1700000000000@@d-rome@@en@@GRID@@MEDIUM");
        partners.put("h-alpen", "Alpenhof@@de@@@@alpen.png@@1700000000000@@d-lake@@en@@LIST@@SMALL");
        PreferenceStore.instance.putJsonMap(partners, "partnersData");
        HashMap<String, String> scanned = new HashMap<>();
        scanned.put("d-lake", "1700000000000");
        PreferenceStore.instance.putJsonMap(scanned, "scannedCities");

        // The preferences are written first so the screen reads them when it is created.
        HotelInfoPartnersHistoryActivity activity =
                Robolectric.buildActivity(HotelInfoPartnersHistoryActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.placesList);
        // Polls for up to 1500 × 20 ms, which is 30 s, and idles the main looper each turn so
        // results posted from the loading work reach the list. It stops as soon as the Alpenhof
        // row is attached.
        for (int i = 0; i < 1500 && row(list, "Alpenhof") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(texts(list), texts(list).contains("Grand Hotel"));
        // "Rome" is the city name shown for d-rome, next to its partner.
        assertTrue(texts(list), texts(list).contains("Rome"));

        EditText search = activity.findViewById(R.id.placesSearch);
        search.setText("alpen");
        // The search runs on the DONE editor action. The lowercase "alpen" still keeps "Alpenhof",
        // so matching ignores case.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(texts(list), texts(list).contains("Grand Hotel"));

        // a partner in another city: once that city is chosen, the partner's code is confirmed with the server
        row(list, "Alpenhof").performClick();
        // Confirms the dialog asking to change to the partner's city.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_negative).performClick();
        // The hotel id changes only after the server confirms the partner's code, so this loop
        // polls for it the same way as above.
        for (int i = 0; i < 1500 && !"h-alpen".equals(PreferenceStore.instance.getHotelId()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("h-alpen", PreferenceStore.instance.getHotelId());
        // Entering the partner also moves the current city from d-rome to Alpenhof's d-lake.
        assertEquals("d-lake", PreferenceStore.instance.getHotelCityId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), next.getComponent().getClassName());
    }
}
