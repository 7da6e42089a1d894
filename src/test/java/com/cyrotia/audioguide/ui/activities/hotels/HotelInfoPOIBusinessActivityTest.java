/*
 * Robolectric tests build the business POI page from a link intent after loading one business POI
 * through HotelFixture and emptying AdvertisementManager.advertisements. They then click the
 * page's buttons and check FavoritesHelper, toasts, the started intents and the values
 * PreferenceStore and AppData keep. One test lays the page out on a 1080 by 1920 screen to measure
 * its picture strip.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;

import advertisements.AdvertisementManager;
import app.prefs.PreferenceStore;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A business POI page, opened by a link node to it, shows its name and contact, keeps the point as a favourite, and goes back to the notices it came from. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIBusinessActivityTest {

    @Test
    public void theFavouriteButtonKeepsThePointAndBackReturnsToTheNotices() {
        // The contact block holds an email and a city; the test later looks for the email among
        // the page's texts.
        HotelFixture.destination("{\"b1\":{\"id\":\"b1\",\"viewType\":\"business\",\"title\":\"Cafe Lune\",\"body\":\"Coffee.\","
                + "\"contact\":{\"email\":\"hello@lune.example\",\"city\":\"Lyon\"}}}", null);
        FavoritesHelper.removeFavorite("b1");
        // A fresh empty list means no advertisements from earlier tests are shown on the page.
        AdvertisementManager.advertisements = new ArrayList<>();
        HotelInfoPOIBusinessActivity activity =
                Robolectric.buildActivity(HotelInfoPOIBusinessActivity.class, HotelFixture.linkToPoi("b1")).setup().get();
        // The POI's title is expected in the view whose id names the body text.
        assertEquals("Cafe Lune", ((TextView) activity.findViewById(R.id.hotel_poi_info_descr_body_text)).getText().toString());
        // its contact details
        assertTrue(HotelFixture.texts(activity.getWindow().getDecorView()).contains("hello@lune.example"));

        activity.favoriteButton.performClick();
        assertTrue(FavoritesHelper.isFavorite("b1"));
        // Only the prefix is checked: the title followed by a space.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cafe Lune "));
        activity.favoriteButton.performClick();
        assertFalse(FavoritesHelper.isFavorite("b1"));
        // its Map button shows the point on the map
        HotelFixture.find(activity.getWindow().getDecorView(), activity.getString(R.string.map)).performClick();
        assertEquals("b1", shadowOf(activity).getNextStartedActivity().getStringExtra("poiId"));

        // With a last page of "poi:n7", back should open the notices list and set AppData's search
        // node to the id after the prefix, n7.
        PreferenceStore.instance.setLastPageId("poi:n7");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(HotelInfoNoticesListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("n7", AppData.getInstance().getSearchNodeId());
    }

    @Test
    public void aPoiOfAnotherHotelOffersItsDownloadWhichSwitchesToThatHotel() {
        stubserver.ReplacementServer.start();
        HotelFixture.destination("{\"b2\":{\"id\":\"b2\",\"viewType\":\"business\",\"title\":\"Grand Hotel\",\"qrCodeData\":{\"hotelId\":\"h-grand\",\"hotelName\":\"Grand\"}}}", null);
        // With no hotel chosen, a POI whose qrCodeData names another hotel shows the download
        // container.
        PreferenceStore.instance.setHotelId(null);
        AdvertisementManager.advertisements = new ArrayList<>();
        HotelInfoPOIBusinessActivity activity =
                Robolectric.buildActivity(HotelInfoPOIBusinessActivity.class, HotelFixture.linkToPoi("b2")).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_hotel_button_container).getVisibility());

        activity.findViewById(R.id.hotel_poi_info_download_hotel_button).performClick();
        // The click selects that hotel and stores a partnersData entry keyed by its id, starting
        // with its name and further @@-separated fields, before opening the hotel-and-city screen.
        assertEquals("h-grand", PreferenceStore.instance.getHotelId());
        assertTrue(PreferenceStore.instance.getStringMap("partnersData").get("h-grand").startsWith("Grand@@en@@000@@"));
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A business POI's one picture fills the strip's width on a phone's screen and opens on the information screen. */
    @Test
    public void aPicturesStripIsLaidOutAndItsPictureOpens() {
        HotelFixture.destination("{\"b3\":{\"id\":\"b3\",\"viewType\":\"business\",\"title\":\"Bakery\",\"photos\":[[\"bread.jpg\"]]}}", null);
        AdvertisementManager.advertisements = new ArrayList<>();
        HotelInfoPOIBusinessActivity activity =
                Robolectric.buildActivity(HotelInfoPOIBusinessActivity.class, HotelFixture.linkToPoi("b3")).setup().get();
        View root = activity.getWindow().getDecorView();
        // Exact specs give the strip a real width to compare against the display's.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View picture = activity.dotsContainer.getChildAt(0).findViewById(R.id.hotel_info_image_inner_img);
        // A single picture is laid out at the full display width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, picture.getWidth());

        picture.performClick();
        // The information screen is told to show the POI's images through the documentNumber
        // extra.
        assertEquals("images_from_poi", shadowOf(activity).getNextStartedActivity().getStringExtra("documentNumber"));
    }
}
