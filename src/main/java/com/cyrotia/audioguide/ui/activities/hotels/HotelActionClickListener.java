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
        // Actions 0, 1 and 2 all open the gallery at index and need a
        // HotelInfoInformationActivity. Any other action needs a
        // HotelInfoHotelNotificationViewActivity, or the cast throws.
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
                HotelInfoHotelNotificationViewActivity activity3 = (HotelInfoHotelNotificationViewActivity) this.activity;
                int imageIndex = this.index;
                long currentTime = SystemClock.uptimeMillis();
                // Ignores taps within 2000 ms of the last open; lastOpenTime 0 means none yet.
                // uptimeMillis does not follow wall-clock changes, so setting the clock does not
                // affect this.
                if (!(activity3.lastOpenTime > 0 && currentTime < activity3.lastOpenTime + 2000)) {
                    activity3.lastOpenTime = currentTime;

                    Intent intent3  = new Intent(activity3, HotelInfoHotelNotificationViewActivity.class);

                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("node_image_index", imageIndex);
                    bundle3.putString("documentNumber", "images_from_node");
                    bundle3.putString("activityTitle", activity3.node.getName());
                    bundle3.putString("push_id", activity3.pushId);
                    bundle3.putString("owner_id", activity3.ownerId);

                    intent3.putExtras(bundle3);

                    activity3.openedFromMap = true;

                    activity3.startActivity(intent3);
                }
        }

    }
}
