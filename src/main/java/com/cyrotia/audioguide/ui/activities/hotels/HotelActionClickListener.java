/*
 * Routes a click by action code to one of two activities. Codes 0, 1 and 2 cast the held activity
 * to HotelInfoInformationActivity and open its image gallery at index. Any other code casts it to
 * HotelInfoHotelNotificationViewActivity and launches a new instance of that activity for the
 * images of the current node. The activity passed in must be of the type its code expects, or the
 * cast throws ClassCastException.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public final class HotelActionClickListener implements View.OnClickListener {
    public final int action;
    public final int index;

    public final AGActionBarActivity activity;

    public HotelActionClickListener(AGActionBarActivity activity, int index, int action) {
        this.action = action;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch(this.action) {
            case 0:
                ((HotelInfoInformationActivity) this.activity).openImageGallery(this.index);
                break;
            case 1:
                ((HotelInfoInformationActivity) this.activity).openImageGallery(this.index);
                break;
            case 2:
                ((HotelInfoInformationActivity) this.activity).openImageGallery(this.index);
                break;
            default:
                HotelInfoHotelNotificationViewActivity notificationActivity = (HotelInfoHotelNotificationViewActivity) this.activity;
                int imageIndex = this.index;
                long currentTime = SystemClock.uptimeMillis();
                // Clicks that come within 2000 ms of uptime after the last open are ignored, and a
                // lastOpenTime of 0 or less means nothing has opened yet. After an open at 10000,
                // a click at 11500 is dropped and a click at 12000 opens.
                if (!(notificationActivity.lastOpenTime > 0 && currentTime < notificationActivity.lastOpenTime + 2000)) {
                    notificationActivity.lastOpenTime = currentTime;

                    Intent intent = new Intent(notificationActivity, HotelInfoHotelNotificationViewActivity.class);

                    Bundle extras = new Bundle();
                    extras.putInt("node_image_index", imageIndex);
                    extras.putString("documentNumber", "images_from_node");
                    extras.putString("activityTitle", notificationActivity.node.getName());
                    extras.putString("push_id", notificationActivity.pushId);
                    extras.putString("owner_id", notificationActivity.ownerId);

                    intent.putExtras(extras);

                    notificationActivity.openedFromMap = true;

                    notificationActivity.startActivity(intent);
                }
        }

    }
}
