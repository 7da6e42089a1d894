package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.mtg.model.mobile.Poi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The static POI grid (the map's offline fallback) lists the destination's POIs and narrows them by a search word. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIStaticGridActivityTest {

    @Test
    public void theGridListsTheGivenPoisAndSearchNarrowsThem() {
        AppData.getInstance().setNormalStart();
        JsonDoc city = new JsonDoc("1");
        city.pois = new Gson().fromJson("{"
                + "\"p1\":{\"id\":\"p1\",\"title\":\"Old Tower\",\"body\":\"A tower of 1420.\"},"
                + "\"p2\":{\"id\":\"p2\",\"title\":\"Harbour\",\"body\":\"Boats.\"}}",
                new TypeToken<Map<String, Poi>>() { }.getType());
        AppData.getInstance().setDestination(new DestinationDAO(city));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOIStaticGridActivity.class)
                .putExtra("activityTitle", "Sights")
                .putStringArrayListExtra("poiList", new ArrayList<>(Arrays.asList("p1", "p2", "gone")));
        HotelInfoPOIStaticGridActivity activity =
                Robolectric.buildActivity(HotelInfoPOIStaticGridActivity.class, intent).setup().get();
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals("Sights", activity.titleView.getText().toString());

        activity.searchInput.setText("tower");
        activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(1, activity.items.size());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyText).getVisibility());
    }
}
