/*
 * Opens a CUSTOM push notice in the second notice viewer. storedCustomNoticeOpened reads the
 * served notices from the stub server's data directory, passes the second one through
 * FirebaseService.processNotification and opens it by its push id. One test checks the owner name,
 * the node title and the single web view. The other makes link resolution fail and checks that a
 * web link shows the cannot-open toast.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.model.Notification;
import com.google.gson.Gson;

import java.io.FileReader;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** A CUSTOM push notice, stored as the push service stores it, opens in the second viewer with its owner and title. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoHotelNotificationView2ActivityTest {

    /** The served CUSTOM notice, stored as the push service stores it, opened by its push id. */
    private static HotelInfoHotelNotificationView2Activity storedCustomNoticeOpened() throws Exception {
        AppData.getInstance().setNormalStart();
        Notification[] notices;
        // The notices are read from the folder named by the stubserver.dir system property, which
        // must be set for these tests to find the file.
        try (FileReader in = new FileReader(System.getProperty("stubserver.dir") + "/data/api.example/notifications.json")) {
            notices = new Gson().fromJson(in, Notification[].class);
        }
        // Index 1 is the notice used here; storing it the way the push service does is what lets
        // the viewer find it by push_id.
        FirebaseService.processNotification(notices[1]);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoHotelNotificationView2Activity.class)
                .putExtra("push_id", notices[1].getId());
        return Robolectric.buildActivity(HotelInfoHotelNotificationView2Activity.class, intent).setup().get();
    }

    @Test
    public void aStoredCustomNoticeOpensWithItsOwnerAndTitle() throws Exception {
        HotelInfoHotelNotificationView2Activity activity = storedCustomNoticeOpened();

        // The owner line shows the name resolved for the notice's owner.
        assertEquals("Demo Hotel",
                ((TextView) activity.findViewById(R.id.hotel_info_activity_owner_info)).getText().toString());
        // hotelNode is built from the notice, and its name is the notice's title.
        assertEquals("Pool closed", activity.hotelNode.getName());
        // The custom notice is shown in a single view placed inside webContainer.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.webContainer)).getChildCount());
    }

    @Test
    public void aWebLinkWithNoAppToOpenItShowsAToast() throws Exception {
        HotelInfoHotelNotificationView2Activity activity = storedCustomNoticeOpened();
        // the device has no browser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // past the screen's one-second tap guard
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView,
                (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                        (proxy, method, args) -> Uri.parse("https://partner.example/spa"))));
        assertEquals(activity.getString(R.string.cannot_open_link), ShadowToast.getTextOfLatestToast());
    }
}
