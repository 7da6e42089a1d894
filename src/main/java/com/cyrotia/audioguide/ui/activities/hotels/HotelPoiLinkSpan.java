/*
 * Handles a tap on a point-of-interest link inside the description text of a
 * HotelInfoInformationActivity. A tap is turned into a poi key and dropped if it comes within one
 * second of the last accepted tap, or if its key is already pending. Otherwise the link is greyed,
 * the text is shown again, and one of three detail activities is opened according to the poi's
 * view type. The host activity's lastUpdateTime, pendingNodeKey and descriptionView are shared by
 * all such links, so taps are throttled across every link in the text.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.misc.PoiViewType;
import crashlog.FileLogger;
import app.guide.model.PoiMapItem;

public final class HotelPoiLinkSpan extends ClickableSpan {
    public final HotelInfoInformationActivity activity;
    public final String poiId;
    /**
     * Spannable text that holds this link; onClick adds a colour span to it between spanStart and
     * spanEnd and sets it back on descriptionView.
     */
    public final SpannableString text;
    public final int spanStart;
    public final int spanEnd;
    /**
     * Passed unchanged to the opened detail activity under the key activityTitle.
     */
    public final String activityTitle;

    public HotelPoiLinkSpan(@NonNull HotelInfoInformationActivity activity,
                            @NonNull String poiId,
                            @NonNull SpannableString text,
                            int spanStart,
                            int spanEnd,
                            @NonNull String activityTitle) {
        this.activity = activity;
        this.poiId = poiId;
        this.text = text;
        this.spanStart = spanStart;
        this.spanEnd = spanEnd;
        this.activityTitle = activityTitle;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Taken first so that the throttling check and the stored lastUpdateTime use the same
        // instant.
        final long curTime = SystemClock.uptimeMillis();
        // The link text carries a 4-character prefix before the poi id
        final String parsedKey = poiId.substring(4);
        if (parsedKey.isEmpty()) {
            return;
        }

        // Example: last accepted tap at 5000 ms; a tap at 5800 is dropped (5800 <= 6000), a tap at
        // 6001 passes. A tap is also dropped when its key equals the pending one, and this method
        // clears pendingNodeKey only on the not-found and failure paths.
        if (curTime <= activity.lastUpdateTime + 1000L
                || activity.pendingNodeKey != null && activity.pendingNodeKey.equals(parsedKey)) {
            return;
        }

        try {
            // Both fields are set before the lookup, so a tap that then fails still starts a new
            // one-second window.
            activity.lastUpdateTime = curTime;
            activity.pendingNodeKey = parsedKey;
            // Marks the tapped link as visited by laying the hint colour over its range, then
            // redisplays the text so the change shows.
            text.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.hint_font_light, activity.getTheme())),
                    spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            activity.descriptionView.setText(text);

            // An item that is missing, or that has no poi, is treated as content not yet
            // downloaded.
            final PoiMapItem item = AppData.getInstance().getPoiById(parsedKey);
            if (item != null && item.poi != null) {
                // All three branches pass the same extras, poiId and activityTitle; only the
                // target class differs: web, business, or any other view type.
                if (item.poi.getViewType() == PoiViewType.web) {
                    Bundle nextBundle = new Bundle();
                    nextBundle.putString("poiId", parsedKey);
                    nextBundle.putString("activityTitle", activityTitle);
                    Intent nextIntent = new Intent(activity, HotelInfoPOIHtmlOfflineActivity.class);
                    nextIntent.putExtras(nextBundle);
                    activity.startActivity(nextIntent);
                } else if (item.poi.getViewType() == PoiViewType.business) {
                    Bundle nextBundle = new Bundle();
                    nextBundle.putString("poiId", parsedKey);
                    nextBundle.putString("activityTitle", activityTitle);
                    Intent nextIntent = new Intent(activity, HotelInfoPOIBusinessActivity.class);
                    nextIntent.putExtras(nextBundle);
                    activity.startActivity(nextIntent);
                } else {
                    Bundle nextBundle = new Bundle();
                    nextBundle.putString("poiId", parsedKey);
                    nextBundle.putString("activityTitle", activityTitle);
                    Intent nextIntent = new Intent(activity, HotelInfoPOIActivity.class);
                    nextIntent.putExtras(nextBundle);
                    activity.startActivity(nextIntent);
                }
            } else {
                AGActionBarActivity.showToast(
                        activity.getResources().getString(R.string.message_download_languagepackage));
                // Cleared so that the same link can be tapped again after the toast.
                activity.pendingNodeKey = null;
            }
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable(
                    HotelInfoInformationActivity.class.getSimpleName(),
                    "Opening a poi: ", ex);
            AGActionBarActivity.showToast(
                    activity.getResources().getString(R.string.error_general));
            // Cleared for the same reason, so that a failed open does not block later taps on this
            // key.
            activity.pendingNodeKey = null;
        }
    }
}
