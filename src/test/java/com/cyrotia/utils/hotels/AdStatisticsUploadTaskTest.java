/*
 * Saves one ad click statistic in UserCacheDb, constructs AdStatisticsUploadTask against
 * ReplacementServer, and polls until the cached statistics are empty. An empty cache afterwards is
 * taken as proof the click was sent and then removed.
 */
package com.cyrotia.utils.hotels;

import static org.junit.Assert.assertTrue;

import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.mtg.model.mobile.AdvertisementStatistic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AdStatisticsUploadTaskTest {

    @Test
    public void cachedAdClicksAreSentAndThenDropped() throws Exception {
        ReplacementServer.start();
        UserCacheDb cache = UserCacheDb.getInstance(RuntimeEnvironment.getApplication());
        AdvertisementStatistic click = new AdvertisementStatistic();
        click.setAdId("ad-1");
        click.setPoiId("poi-1");
        click.setPartnerId("partner-1");
        click.setCampaignId("spring");
        click.setType("click");
        click.setDate(1_700_000_000_000L);
        cache.saveAdStatistic("ad-1:1", click);

        // No reference is kept: constructing the task is enough to start the upload.
        new AdStatisticsUploadTask(RuntimeEnvironment.getApplication());
        // Polls for up to 400 × 50 ms = 20 s, idling the main looper so that results posted back
        // from background work are handled.
        for (int i = 0; i < 400 && !cache.getAdStatistic().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(cache.getAdStatistic().isEmpty());
    }
}
