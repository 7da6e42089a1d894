package com.cyrotia.audioguide.url;

import android.app.Activity;

import com.cyrotia.audioguide.data.hotels.QRData;

import java.net.HttpURLConnection;
import java.net.URL;

import crashlog.FileLogger;

/**
 * Resolves a short app link (one without a query) to the hotel and destination it leads to: the
 * link's server redirects to the full "...?hotel_P_D" or "...?destination_D" link, whose query is
 * read like a scanned code. The listener is told on the activity's UI thread; a link that can't be
 * resolved gives nulls.
 */
public final class UrlResolver {
    private UrlResolver() {
    }

    public static void resolveUrl(final Activity activity, final String url, final UrlResolverListener listener) {
        new Thread(() -> {
            String target = null;
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setInstanceFollowRedirects(false);
                con.setConnectTimeout(15000);
                con.setReadTimeout(15000);
                con.getResponseCode();
                target = con.getHeaderField("Location");
                con.disconnect();
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("UrlResolver", "Exception!!!", e);
            }
            QRData data = target != null && target.contains("?") ? new QRData(target.replace("dash", "-")) : null;
            final String hotelId = data != null ? data.getHotelId() : null;
            final String destinationId = data != null ? data.getDestinationId() : null;
            activity.runOnUiThread(() -> listener.onUrlResolved(hotelId, destinationId));
        }, "UrlResolver").start();
    }
}
