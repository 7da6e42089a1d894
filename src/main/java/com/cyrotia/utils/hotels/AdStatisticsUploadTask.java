/*
 * Uploads ad click statistics cached in UserCacheDb to the ads REST service on a background
 * thread, and after a 200 reply deletes each uploaded entry from the cache. The constructor loads
 * the entries and starts the task itself when there are any, so callers only create it and must
 * not call execute again.
 */
package com.cyrotia.utils.hotels;

import android.content.Context;
import android.os.AsyncTask;

import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.mtg.model.mobile.AdvertisementStatistic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdStatisticsUploadTask extends AsyncTask<String, Void, ResponseData> {

    public final Context context;
    public Map adStatistics;

    public AdStatisticsUploadTask(final Context context) {
        this.context = context;
        // The map is read once here, so entries added to the cache later under other keys are
        // neither sent nor removed by this task.
        adStatistics = UserCacheDb.getInstance(context).getAdStatistic();
        if (!adStatistics.isEmpty()) {
            execute("");
        }
    }

    @Override
    public ResponseData doInBackground(final String... params) {
        final List<AdvertisementStatistic> events = new ArrayList<>(adStatistics.values());
        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());

        // Clear the campaign id when the ad id is only the POI id followed by the partner id
        for (final AdvertisementStatistic event : events) {
            // Example: POI id "12" and partner id "7" give "127", so an ad with id "127" is sent
            // with an empty campaign id. The list holds the same objects as the map values, so the
            // change shows in adStatistics too.
            if (event.getAdId().equals(event.getPoiId() + event.getPartnerId())) {
                event.setCampaignId("");
            }
        }

        return HttpRequestHelper.sendPostRequest("https://service.example/rest/ads/updateAdsClicks", events);
    }

    @Override
    public void onPostExecute(final ResponseData result) {
        // Any other code leaves the cache unchanged, so the next task sends the same entries
        // again.
        if (result.getCode() == 200) {
            for (final String key : (Set<String>) adStatistics.keySet()) {
                try {
                    // Each key is removed on its own, so a failed removal is printed and the
                    // remaining keys are still removed.
                    UserCacheDb.getInstance(context).removeAdStatistic(key);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            adStatistics = null;
        }
    }
}
