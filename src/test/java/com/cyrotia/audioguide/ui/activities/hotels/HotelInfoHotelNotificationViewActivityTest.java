package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.model.Notification;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push notice, stored as the push service stores it, opens with its owner and text. */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoHotelNotificationViewActivityTest {

    @Test
    public void aStoredNoticeOpensWithItsOwnerAndText() throws Exception {
        AppData.getInstance().setNormalStart();
        Notification[] notices;
        try (FileReader in = new FileReader(System.getProperty("stubserver.dir") + "/data/api.example/notifications.json")) {
            notices = new Gson().fromJson(in, Notification[].class);
        }
        FirebaseService.processNotification(notices[0]);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoHotelNotificationViewActivity.class)
                .putExtra("push_id", notices[0].getId());
        HotelInfoHotelNotificationViewActivity activity =
                Robolectric.buildActivity(HotelInfoHotelNotificationViewActivity.class, intent).setup().get();

        assertEquals("Demo Hotel",
                ((TextView) activity.findViewById(R.id.display_hotel_notification_owner_info)).getText().toString());
        assertTrue(activity.bodyText.getText().toString().contains("Breakfast is served from 7:00"));
    }

    @Test
    public void aGalleryNoticePagesItsImagesAndSavesAndSharesTheShownOne() throws Exception {
        stubserver.ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        FirebaseService.processNotification(new Gson().fromJson("{\"id\": \"n-4002\", \"ownerId\": \"demo-hotel\","
                + " \"title\": \"The rooms\", \"updated\": 1700000700000, \"viewType\": \"GALLERY\", \"imageUrls\":"
                + " [\"https://media.example/pub/paris.jpg\", \"https://media.example/pub/city/paris/mobile_bridge.png\"]}", Notification.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoHotelNotificationViewActivity.class)
                .putExtra("push_id", "n-4002");
        HotelInfoHotelNotificationViewActivity activity =
                Robolectric.buildActivity(HotelInfoHotelNotificationViewActivity.class, intent).setup().get();

        TextView page = activity.findViewById(R.id.zoom_in_page_number);
        assertEquals("1 / 2", page.getText().toString());
        activity.findViewById(R.id.hotel_list_view_show_next_button_up).performClick();
        assertEquals("2 / 2", page.getText().toString());
        for (int i = 0; i < 400 && activity.zoomImageView.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ViewGroup buttons = activity.findViewById(R.id.close_pdf_button_card);
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        int saved = pictures.list().length;
        // saved as a JPEG in the app's pictures (the gallery's own copy needs the device's image decoder)
        buttons.getChildAt(1).performClick();
        assertEquals(saved + 1, pictures.list().length);
        buttons.getChildAt(2).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", shared.getType());
        assertTrue(shared.hasExtra(Intent.EXTRA_STREAM));
    }
}
