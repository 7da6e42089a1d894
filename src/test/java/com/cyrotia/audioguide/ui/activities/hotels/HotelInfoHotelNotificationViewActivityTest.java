package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.model.Notification;
import com.google.gson.Gson;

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
}
