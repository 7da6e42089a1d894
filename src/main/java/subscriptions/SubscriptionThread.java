/*
 * Sends the locally stored subscription purchases to the payment server and then fetches the
 * subscription key. For kind 3, run first calls registerSubscriptions and stops if the server did
 * not accept them; any other kind goes straight to getKeysFromServer. registerSubscriptions reads
 * the stored map under BillingLocks.lock and posts it as a JSON array. On success it re-reads and
 * rewrites the map under the same lock to mark or drop entries.
 */
package subscriptions;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.billing.BillingLocks;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.prefs.PreferenceStore;
import crashlog.FileLogger;

/**
 * Subscription jobs for the paywall. Kind 3 registers the subscriptions not yet sent to the server
 * and then fetches the subscription key; kind 4 only fetches the key.
 */
public final class SubscriptionThread extends Thread {
    public final int kind;

    public SubscriptionThread(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        // When registration fails, kind 3 skips the key fetch.
        if (kind == 3) {
            if (!registerSubscriptions(false))
                return;
        }
        AGActionBarActivity.getKeysFromServer(null);
    }

    /**
     * Posts the stored subscriptions ("1@@@productId@@@token") to the server. When it accepts them
     * they are marked "@@@sentToMgcServer", and revoked ones are removed when removeRevoked is set.
     * Returns whether the server accepted them.
     */
    public static boolean registerSubscriptions(boolean removeRevoked) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder("[");
            synchronized (BillingLocks.lock) {
                // The lock is held only while reading and again while writing, not during the
                // network request.
                HashMap<String, String> subscriptions = PreferenceStore.instance.getStringMap("boughtSubscriptionsMap");
                for (String value : subscriptions.values()) {
                    String[] fields = value.split("@@@");
                    // Values are split on "@@@", so "1@@@prodA@@@tokB" gives productId prodA and
                    // purchaseToken tokB; entries with fewer than three fields are left out.
                    if (fields.length < 3)
                        continue;
                    // A comma goes before every object but the first, and an empty map posts "[]".
                    if (body.length() > 1)
                        body.append(",");
                    body.append("{\"productId\":\"").append(fields[1])
                            .append("\", \"purchaseToken\":\"").append(fields[2])
                            .append("\", \"partnerId\":\"").append(PreferenceStore.instance.getHotelId())
                            .append("\"}");
                }
            }
            body.append("]");
            byte[] bytes = body.toString().getBytes();
            connection = (HttpURLConnection) new URL("https://myguide.city/rest/payment/registerpurchase").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            String token = HotelInfoPreferences.getToken();
            // Without a stored token the request is sent with no Authorization header.
            if (!token.isEmpty())
                connection.setRequestProperty("Authorization", "Bearer " + token);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int responseCode = connection.getResponseCode();
            // Any status of 300 or more counts as a rejection and leaves the stored map untouched.
            if (responseCode >= 300) {
                FileLogger.logError("SubscriptionThread", "Exception!!! registerSubscriptions(), server.resp.code:" + responseCode);
                return false;
            }
            synchronized (BillingLocks.lock) {
                // The map is read again here because it may have changed while the request was in
                // flight.
                HashMap<String, String> subscriptions = PreferenceStore.instance.getStringMap("boughtSubscriptionsMap");
                Iterator<Map.Entry<String, String>> iterator = subscriptions.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String value = entry.getValue();
                    // Revoked entries are kept unless removeRevoked is set, and they are never
                    // marked as sent.
                    if (value.contains("revokeSubscription")) {
                        if (removeRevoked)
                            iterator.remove();
                    } else if (!value.contains("sentToMgcServer")) {
                        entry.setValue(value + "@@@sentToMgcServer");
                    }
                }
                PreferenceStore.instance.putJsonMap(subscriptions, "boughtSubscriptionsMap");
            }
            return true;
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("SubscriptionThread", "Exception!!!", e);
            return false;
        } finally {
            // The connection is closed on every path, including failures before a response
            // arrives.
            if (connection != null)
                connection.disconnect();
        }
    }
}
