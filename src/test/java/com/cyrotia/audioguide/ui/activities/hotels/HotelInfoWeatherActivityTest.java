/*
 * Robolectric test of the offline weather screen reached through a link node. It starts the
 * replacement server, picks the destination "paris" in English with no hotel, and loads the
 * content with fillAppDataContainer. Then it removes every network, so everything shown must come
 * from the loaded content. A LINK node with a weather flag, opened from GoToUrlActivity, must
 * start HotelInfoWeatherActivity. Next come the adapter's items, the laid-out rows, and the hourly
 * row of an expanded card.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.hotels.adapters.HotelInfoAdapter;
import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.ui.activities.GoToUrlActivity;
import com.cyrotia.audioguide.ui.activities.LinkNavigationActivity;
import com.cyrotia.mtg.model.hotel.Node;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Offline, a destination's weather link lists the forecast that came with the city's content from the server; a day opens to its hours. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoWeatherActivityTest {

    @Test
    public void offlineTheWeatherLinkListsTheServedDailyAndHourlyForecast() {
        // The server must be up before fillAppDataContainer, which loads the destination's content
        // from it.
        stubserver.ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // With no hotel id, the content loaded is the destination's rather than a hotel's.
        PreferenceStore.instance.setHotelId(null);
        PreferenceStore.instance.setDestinationId("paris");
        PreferenceStore.instance.setDestinationLanguage("en");
        // A non-null container means the load finished; the test stops here otherwise.
        assertNotNull(JsonRequestHelper.fillAppDataContainer(null, true, false));
        // Networks are cleared only after the content has loaded, so the weather screen itself
        // sees no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();

        // GoToUrlActivity is used only as a LinkNavigationActivity whose startNodeActivity routes
        // the node.
        LinkNavigationActivity from = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();
        // An HREF link whose params carry weather "true"; its href comes back as the url of the
        // last list item.
        Node weather = new Gson().fromJson("{\"id\":\"w\",\"type\":\"LINK\",\"link\":{\"activity\":\"HREF\","
                + "\"params\":{\"weather\":\"true\",\"href\":\"https://media.example/weather\"}}}", Node.class);
        // True means the node was handled and an activity was started for it.
        assertTrue(from.startNodeActivity(weather));
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(HotelInfoWeatherActivity.class.getName(), opened.getComponent().getClassName());
        HotelInfoWeatherActivity activity = Robolectric.buildActivity(HotelInfoWeatherActivity.class, opened).setup().get();

        // today, tomorrow, the day after, then the link to the full forecast page
        List<HotelServiceItem> days = (List<HotelServiceItem>) ((HotelInfoAdapter) activity.mRecyclerView.getAdapter()).items;
        // Three days plus the closing link item give the four entries.
        assertEquals(4, days.size());
        assertEquals("https://media.example/weather", days.get(3).url);
        assertEquals("rain", days.get(1).condition);
        // tomorrow: every three-hour slot, its rain summed over the three hours up to it
        assertEquals(8, days.get(1).hourlyGroups.size());
        // The third slot's entries are compared through their list string, so both the order and
        // the formatting of each value count.
        assertEquals("[08, w_4, +6\u2103, 260, 6 m/s, w_drop, 2 mm, 88%]", days.get(1).hourlyGroups.get(2).items.toString());
        // RecyclerView makes its child rows only on measure and layout; the 5000-pixel height
        // leaves room for all four rows.
        activity.mRecyclerView.measure(0, 0);
        activity.mRecyclerView.layout(0, 0, 1080, 5000);
        // Child 1 is tomorrow's row, and its label is shown in the rating text view.
        TextView tomorrow = activity.mRecyclerView.getChildAt(1).findViewById(R.id.text_item_rating);
        assertEquals(activity.getString(R.string.app_tomorrow), tomorrow.getText().toString());
        // The price and distance views carry the day's two temperatures, +9 and -1.
        assertEquals("+9\u2103", ((TextView) activity.mRecyclerView.getChildAt(1).findViewById(R.id.text_item_price)).getText().toString());
        assertEquals("-1\u2103", ((TextView) activity.mRecyclerView.getChildAt(1).findViewById(R.id.text_item_distance)).getText().toString());

        // a tap opens tomorrow's card, and its "Hourly" row draws the served hours with their icons
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cyrotia.audioguide.com.squareup.picasso");
        // Each click is followed by a new measure and layout, so the next lookup sees the changed
        // row.
        activity.mRecyclerView.getChildAt(1).performClick();
        activity.mRecyclerView.measure(0, 0);
        activity.mRecyclerView.layout(0, 0, 1080, 5000);
        // The box_booking_online view in the expanded card is the "Hourly" row that opens the
        // hours.
        activity.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.box_booking_online).performClick();
        activity.mRecyclerView.measure(0, 0);
        activity.mRecyclerView.layout(0, 0, 1080, 5000);
        View hours = activity.mRecyclerView.findViewHolderForAdapterPosition(1).itemView;
        // hour_7, the eighth slot counted from zero, must be visible, so all eight slots are
        // drawn.
        assertEquals(View.VISIBLE, hours.findViewById(R.id.hour_7).getVisibility());
        assertEquals("08", ((TextView) hours.findViewById(R.id.hour_2_0)).getText().toString());
        // The icon is checked by the resource it was made from, w_4, the same name as in the
        // slot's data.
        assertEquals(R.drawable.w_4, shadowOf(((ImageView) hours.findViewById(R.id.hour_2_1)).getDrawable()).getCreatedFromResId());
        // the card's pin points along the day's wind direction
        assertEquals(270f, hours.findViewById(R.id.image_item_photo).getRotation(), 0f);
    }
}
