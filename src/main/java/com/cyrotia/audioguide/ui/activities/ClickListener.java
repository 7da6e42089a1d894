/*
 * Runs one of several background jobs on its own thread, picked by kind when the thread starts:
 * saving a user comment as a JPEG and opening a share chooser (3), registering a purchase with the
 * payment server (2), building the terms-and-conditions text (1), searching addresses for the fast
 * map (0), or downloading an image drawable for any other kind. Each constructor fills the same
 * four final fields, and payload, target and argument mean different things for each kind, so run
 * casts them back to the types the chosen job expects. The work runs off the main thread, and
 * results go back through runOnUiThread in small runnables that receive this thread or the result.
 * Purchase registration reads and rewrites the stored boughtNodesMap only while holding
 * BillingLocks.lock. Map search results are published through the static
 * FastMapActivity.searchResults field.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.goterl.lazysodium.LazySodiumAndroid;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.places.Address;
import com.cyrotia.audioguide.data.places.AddressContainer;
import com.cyrotia.audioguide.ui.activities.billing.BillingLocks;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationViewActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelTaskRunnable;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentActivity;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentRunnable;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import actions.ActionRunnable;
import app.tasks2.DispatchRunnable;
import app.prefs.PreferenceStore;
import app.guide.model.PoiMapItem;
import app.util.AppUtils2;
import app.image.ImageDownloader;
import image.ImageLoadRequest;
import app.dispatch.TaskRunnable;
import crashlog.FileLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Background worker thread; the job it runs is selected by {@code kind}.
 */
public final class ClickListener extends Thread{
    /**
     * Depends on kind: the search URL, the purchase token, the comment POI id, the legal text
     * bytes or the image request.
     */
    public final Object payload;
    /**
     * What the job works on: the FastMapActivity, the comment activity, the terms activity, the
     * item array of a purchase or the ImageDownloader.
     */
    public final Object target;
    /**
     * Extra input: the search query, the activity that receives the terms result, the
     * @@@-separated purchase string, or the Activity that receives a downloaded drawable.
     */
    public final Object argument;
    /**
     * Selects the branch in run; 0 to 3 have their own jobs, and any other value downloads an
     * image.
     */
    public final int kind;

    /**
     * The caller chooses kind here, and target, payload and argument must match the types run
     * casts them to for that kind.
     */
    public ClickListener(Object target, Object payload, KeyEvent.Callback argument, int kind) {
        super();

        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.argument = argument;
    }

    /**
     * Sets up purchase registration (kind 2). The value passed as productId is stored as argument
     * and later split on @@@, and its third part becomes the new purchase's token; the product id
     * actually sent is item[1], and purchaseToken is later passed to getKeysFromServer.
     */
    public ClickListener(String purchaseToken, String productId, String[] item) {
        super();

        payload = purchaseToken;
        target = item;
        argument = productId;
        kind = 2;
    }

    /**
     * Sets up the map address search (kind 0) on a thread with the given name. The url is fetched
     * first, and the query is reused, prefixed by the country name, only if that first search
     * returns no addresses.
     */
    public ClickListener(FastMapActivity searchMode, String threadName, String url, String query) {
        super(threadName);

        payload = url;
        target = searchMode;
        argument = query;
        kind = 0;
    }

    @Override
    public final void run() {
        // Each branch catches and logs its own exceptions, so a failing job ends the thread
        // quietly after its finally block has posted any UI update.
        switch (kind) {
            case 3: {
                SlideShowCommentActivity data = (SlideShowCommentActivity)target;
                java.io.OutputStream fileOutputStream = null;

                String poiId = (String) payload;
                // The comment screen's save panel, hidden again by SlideShowCommentRunnable 1.
                CommentHost host = new CommentHost(data, poiId, data.findViewById(R.id.saveImageLayout), 3);

                try {
                    // requireNonNull turns a missing comment into an exception, which the catch
                    // below handles like any other failure.
                    PoiMapItem amItem = UserDb.getCommentAsAGPoiById(poiId);
                    Bitmap bitmap = HotelInfoHotelNotificationViewActivity.drawableToBitmap(AppData.getInstance()
                            .getDrawableForUserComments(Objects.requireNonNull(amItem), true));

                    // The random suffix keeps the titles of repeated shares apart.
                    String title = "shared_image_" + AppUtils2.randomLetters();
                    ContentValues  values = new ContentValues ();
                    values.put(MediaStore.Images.Media.TITLE, title);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    ContentResolver resolver = data.getContentResolver();
                    // Creates an entry in shared external images; the JPEG bytes are then written
                    // through the returned content URI.
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , values);

                    fileOutputStream = resolver.openOutputStream(uri);
                    // Quality 100 is the highest JPEG quality setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, data.getString(R.string.heading_share_emailBitmap_subject));
                    // Lets the receiving app read the image URI it is handed.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    data.startActivity(Intent.createChooser(intent, data.getString(R.string.prompt_share_content_emailBitmap)));
                } catch(Exception e) {
                    FileLogger.logErrorWithThrowable("SlideShowCommentActivity", "Exception!!!", e);
                    // On failure runnable 0 is posted first, and runnable 1 still follows from the
                    // finally block, so the UI always receives 1 last.
                    data.runOnUiThread(new SlideShowCommentRunnable(host, 0));
                } finally {
                    // The stream is closed even when sharing failed, and a failure to close is
                    // ignored.
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {}
                    data.runOnUiThread(new SlideShowCommentRunnable(host, 1));
                }
                break;
            } case 2: {
                this.registerPurchaseOnServer();
                break;
            } case 1: {
                TermsAndConditionsActivity activity = (TermsAndConditionsActivity)this.target;
                // UI updates for this job are posted to the activity held in argument, not to
                // target.
                Activity resultActivity = (TermsAndConditionsActivity)this.argument;
                try {
                    // Index 0 of the fetched texts becomes the bold heading and index 1 the first
                    // paragraph.
                    String[] termsAndConditionsArray = TermsAndConditionsActivity.fetchLegalTexts(activity);

                    // Fetched texts are kept only if there are at least two, the first is
                    // non-empty and the second is at least 10 characters long; a second entry of
                    // "n/a", for example, fails this check and the bundled content is loaded
                    // instead.
                    if (termsAndConditionsArray != null && termsAndConditionsArray.length >= 2 &&
                            (!(termsAndConditionsArray[0] == null) && !(termsAndConditionsArray[0].isEmpty()) &&
                                    !(termsAndConditionsArray[1] == null) && !(termsAndConditionsArray[1].length() < 10)
                            )
                        ) {
                    } else {
                        termsAndConditionsArray = TermsAndConditionsActivity.loadTermsContent(activity);
                    }

                    String tmpLegalStringApp;
                    try {
                        // A failed locale lookup only blanks this fragment and does not abort the
                        // whole text.
                        tmpLegalStringApp = ResourceProvider.getStringForCurrentLocale(R.string.terms_and_conditions_content_01);
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("TermsAndConditionsActivity", "Exception!!!", e);
                        tmpLegalStringApp = "";
                    }
                    // The payload bytes are decoded with the platform default charset, and every
                    // %replace_me_from_resources% marker is replaced by the localized fragment.
                    String tmpLegalString0 = new String((byte[])this.payload).replace("%replace_me_from_resources%", tmpLegalStringApp);

                    // The result is HTML: a bold heading, then one paragraph with the second text
                    // and one with the filled-in payload text.
                    String termsAndConditionsString = "<b>" + termsAndConditionsArray[0] + "</b>" +
                            "<p>" + termsAndConditionsArray[1] + "</p><p>" + tmpLegalString0 + "</p>";

                    // TaskRunnable 14 receives the finished string on the UI thread.
                    resultActivity.runOnUiThread(new TaskRunnable(14, this, termsAndConditionsString));
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("TermsAndConditionsActivity", "Exception!!!", e);
                } finally {
                    // ActionRunnable 20 is posted whether or not building the text succeeded.
                    resultActivity.runOnUiThread(new ActionRunnable(this, 20));
                }
                break;
            } case 0: {
                FastMapActivity fm = (FastMapActivity)this.target;

                try {
                    String url = (String)this.payload;
                    // The first search uses the caller's URL unchanged.
                    ResponseHolder<AddressContainer> rhLatLon = HttpRequestHelper.sendHttpRequestFoAddresses(url);

                    List<MapArea> maps = AppData.getInstance().getDestination().getMaps();
                    // With no first map there is nothing to filter against. Returning here still
                    // runs the finally block, so DispatchRunnable 15 is posted and searchResults
                    // keeps its previous value.
                    if (maps == null || maps.size() <= 0 || maps.get(0) == null) {
                        return;
                    }
                    // Only the first map's bounding box and centre are used for filtering and
                    // ranking.
                    BoundingBox bbox = maps.get(0).getBoundingBox();

                    List<Address> addresses = rhLatLon.getResponse().getList();
                    // Any first-pass hit ends the search here, even if none of the hits lies
                    // inside the box.
                    if (addresses.size() > 0) {
                        LatLng cityLatLng = new LatLng(maps.get(0).getCenterLat(), maps.get(0).getCenterLng());
                        List<Address> addresses2 = new ArrayList<>();
                        // Starting best distance; a candidate must be closer than this to be
                        // picked at all.
                        double dist = 10000000;
                        // A value of -1 means no candidate has been chosen yet.
                        int k2 = -1;

                        for(int p = 0; p < addresses.size(); ++p) {
                            Address address = addresses.get(p);

                            // The comparisons are strict, so addresses exactly on the box edge are
                            // dropped.
                            if (address.getLon() < bbox.getEast() &&
                                    address.getLon() > bbox.getWest() &&
                                    address.getLat() < bbox.getNorth() &&
                                    address.getLat() > bbox.getSouth()) {
                                // Addresses without a display name are skipped.
                                if (address.getDisplay_name() != null) {
                                    double cityLat = cityLatLng.getLat();
                                    double cityLng = cityLatLng.getLng();
                                    double addressLat = address.getLat();
                                    double addressLon = address.getLon();
                                    // distance between the map centre and the address
                                    double distance = android.support.v4.media.session.MapHelpers.planarDistance(
                                            android.support.v4.media.session.MapHelpers.eastingMetres(cityLat, cityLng),
                                            Math.toRadians(cityLat) * 6.3710088E06,
                                            android.support.v4.media.session.MapHelpers.eastingMetres(addressLat, addressLon),
                                            Math.toRadians(addressLat) * 6.3710088E06);
                                    // Strict less-than keeps the earliest of equally distant
                                    // addresses: distances 500, 200, 200 pick index 1.
                                    if (distance < dist) {
                                        dist = distance;
                                        k2 = p;
                                    }
                                }
                            }
                        }

                        // At most one address is published, the closest one.
                        if (k2 >= 0) {
                            addresses2.add(addresses.get(k2));
                        }

                        if (!addresses2.isEmpty()) {
                            // The static field carries the result to the activity; this thread
                            // only clears nothingFound and never sets it.
                            FastMapActivity.searchResults = addresses2;
                            fm.nothingFound = false;
                        } else {
                            FastMapActivity.searchResults = null;
                        }
                        return;
                    }

                    // nothing found: search again with the country name in front of the query
                    String countryName = "";
                    // If the destination document is missing, the country name stays empty and the
                    // query is sent with just a leading space.
                    try {
                        countryName = AppData.getInstance().getContainer().destinationInfoDoc.countryNameEn;
                    } catch (Exception e) {
                        // dont care
                    }

                    // The query is URL-encoded as UTF-8: country Italy and query Via Roma give
                    // Italy+Via+Roma.
                    String param  = URLEncoder.encode(countryName + " " + (String)this.argument, "UTF-8");
                    // The second search asks the public Nominatim service for up to 50 JSON
                    // results.
                    url = "https://nominatim.openstreetmap.org/search.php?q=" + param + "&limit=50&format=json";

                    ResponseHolder<AddressContainer> respHolder = HttpRequestHelper.sendHttpRequestFoAddresses(url);

                    if (maps.size() <= 0 || maps.get(0) == null) {
                    } else {

                        List<Address> addresses1 = respHolder.getResponse().getList();
                        if (addresses1.size() > 0) {

                            LatLng cityLatLng = new LatLng(maps.get(0).getCenterLat(), maps.get(0).getCenterLng());
                            List<Address> addresses3 = new ArrayList<>();
                            double dist = 10000000;
                            int k2 = -1;

                            for(int p = 0; p < addresses1.size(); ++p) {
                                Address address = addresses1.get(p);

                                // The same strict box test as in the first pass, written as early
                                // continues.
                                if (address.getLon() >= bbox.getEast()) continue;
                                if (address.getLon() <= bbox.getWest()) continue;
                                if (address.getLat() >= bbox.getNorth()) continue;
                                if (address.getLat() <= bbox.getSouth()) continue;

                                if (address.getDisplay_name() != null) {
                                    double cityLat = cityLatLng.getLat();
                                    double cityLng = cityLatLng.getLng();
                                    double addressLat = address.getLat();
                                    double addressLon = address.getLon();
                                    // distance between the map centre and the address
                                    double distance = android.support.v4.media.session.MapHelpers.planarDistance(
                                            android.support.v4.media.session.MapHelpers.eastingMetres(cityLat, cityLng),
                                            Math.toRadians(cityLat) * 6.3710088E06,
                                            android.support.v4.media.session.MapHelpers.eastingMetres(addressLat, addressLon),
                                            Math.toRadians(addressLat) * 6.3710088E06);
                                    if (distance < dist) {
                                        dist = distance;
                                        k2 = p;
                                    }
                                }
                            }

                            if (k2 >= 0) {
                                addresses3.add(addresses1.get(k2));
                            }

                            if (!addresses3.isEmpty()) {
                                FastMapActivity.searchResults = addresses3;
                                fm.nothingFound = false;
                            } else {
                                FastMapActivity.searchResults = null;
                            }
                        } else {
                            // If the second pass also finds nothing, the results are cleared.
                            FastMapActivity.searchResults = null;
                        }
                    }
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("FastMapActivity", "Exception!!!", e);
                    // Any failure, including a missing response, clears the results, and the
                    // finally block still notifies the activity.
                    FastMapActivity.searchResults = null;
                } finally {
                    // DispatchRunnable 15 is posted on every path out of the search.
                    fm.runOnUiThread(new DispatchRunnable(this, 15));
                }
                break;
            } default: {
                try {
                    // The download runs on this thread, and the drawable is posted as
                    // HotelTaskRunnable 4 to the Activity held in argument; on failure nothing is
                    // posted.
                    Drawable drawable = ImageDownloader.downloadDrawable((ImageDownloader)this.target, (ImageLoadRequest)this.payload);
                    ((Activity)this.argument).runOnUiThread(new HotelTaskRunnable(4, this, drawable));
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("ImgDowInThread", "Exception!!!", e);
                }
                break;
            }
        }
    }

    /**
     * Sends every previously registered, non-refunded purchase plus the new one to the payment
     * server as a JSON array. On success it marks matching stored entries as sent, drops refunded
     * ones and requests keys for the purchase token.
     */
    private void registerPurchaseOnServer() {
        String purchaseToken = (String)this.payload;
        String productId = ((String[])this.target)[1];
        LazySodiumAndroid lazySodium = AGApplication.lazySodium;
        // The string needs at least three @@@-separated parts; index 2 is used as the new
        // purchase's token.
        String[] fingerprintKeys = ((String)this.argument).split("@@@");

        HttpURLConnection connection = null;
        OutputStream dataOut = null;

        try {
            String str = null;
            StringBuilder argumentsSB = new StringBuilder();
            // The stored map is read under BillingLocks.lock, so other code that takes the same
            // lock cannot rewrite it while the array is built.
            synchronized (BillingLocks.lock) {
                HashMap<String, String> bougthItemsHashMap = PreferenceStore.instance.getStringMap("boughtNodesMap");

                int k = 0;
                argumentsSB.append("[");
                for (HashMap.Entry<String, String> node : bougthItemsHashMap.entrySet()) {
                    String value = node.getValue();
                    // Only entries already tagged sentToMgcServer and not refunded are sent again.
                    if ((value == null) || (!(value.contains("sentToMgcServer"))) || (value.contains("refund"))) {
                        continue;
                    }

                    // Stored values are parts joined by @@@, with the product id at index 1 and
                    // the token at index 2: a@@@p1@@@t1@@@sentToMgcServer gives productId p1 and
                    // purchaseToken t1.
                    String[] valuesString = value.split("@@@");
                    if (valuesString.length < 3) {
                        continue;
                    }

                    // k counts the objects written so far, so a comma goes before every object
                    // after the first.
                    if (k > 0) {
                        argumentsSB.append(",");
                    }
                    ++k;

                    argumentsSB.append("{");
                    argumentsSB.append("\"").append("productId").append("\"");
                    argumentsSB.append(":");
                    argumentsSB.append("\"").append(valuesString[1]).append("\"");
                    argumentsSB.append(",");

                    argumentsSB.append("\"").append("purchaseToken").append("\"");
                    argumentsSB.append(":");
                    argumentsSB.append("\"").append(valuesString[2]).append("\"");
                    argumentsSB.append(",");

                    argumentsSB.append("\"").append("partnerId").append("\"");
                    argumentsSB.append(":");
                    argumentsSB.append("\"").append(PreferenceStore.instance.getHotelId()).append("\"");
                    argumentsSB.append("}");
                }

                // Separates the new purchase from any resent ones; if none were resent, the array
                // holds only the new one.
                if (k > 0) {
                    argumentsSB.append(",");
                }

                // The new purchase is always the last element of the array.
                argumentsSB.append("{\"productId\":\"").append(productId)
                        .append("\", \"purchaseToken\":\"").append(fingerprintKeys[2])
                        .append("\", \"partnerId\":\"").append(PreferenceStore.instance.getHotelId())
                        .append("\"}");
                argumentsSB.append("]");

                str = argumentsSB.toString();
            }

            URL url = new URL("https://myguide.city/rest/payment/registerpurchase");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The length is counted from the same default-charset bytes that are written below.
            connection.addRequestProperty("Content-Length", String.valueOf(str.getBytes().length));
            connection.setChunkedStreamingMode(0);
            // Connecting and reading may each wait up to 15 seconds.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);

            String token = HotelInfoPreferences.getToken();
            // Without a stored token the request is sent with no Authorization header.
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }

            dataOut = connection.getOutputStream();
            dataOut.write(str.getBytes());
            dataOut.flush();

            int responseCode = connection.getResponseCode();
            // A code of 300 or more is only logged; stored entries stay untagged and no keys are
            // fetched.
            if (responseCode >= 300) {
                FileLogger.logError("AGActionBarActivity", "Exception!!!" + " registerNewNodeOnMgcServerAndGetKeys(), server.resp.code:" + responseCode);
            } else {
                // The map is read again under the lock instead of reusing the earlier copy, so
                // changes made in the meantime are kept.
                synchronized (BillingLocks.lock) {
                    HashMap<String, String> bougthItemsHashMap = PreferenceStore.instance.getStringMap("boughtNodesMap");
                    Iterator<HashMap.Entry<String, String>> iterator = bougthItemsHashMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        HashMap.Entry<String, String> node = iterator.next();
                        String value = node.getValue();
                        if (value == null) {
                            continue;
                        }

                        // Refunded entries are removed only after a successful request.
                        if (value.contains("refund")) {
                            iterator.remove();
                            continue;
                        }

                        // Matching is by substring: any untagged value that contains productId
                        // gets the suffix.
                        if ((!(value.contains("sentToMgcServer"))) && (value.contains(productId))) {
                            node.setValue(value + "@@@sentToMgcServer");
                        }
                    }

                    // Writing the map back is what saves both the removals and the new tags.
                    PreferenceStore.instance.putJsonMap(bougthItemsHashMap, "boughtNodesMap");
                }

                // Key retrieval runs after the lock has been released.
                AGActionBarActivity.getKeysFromServer(purchaseToken);
            }
        } catch (Exception mainFFE) {
            FileLogger.logErrorWithThrowable("AGActionBarActivity", "Exception!!!", mainFFE);
        } finally {
            // Both cleanups run on success and on failure; a failure to close the stream is
            // logged, not rethrown.
            if (connection != null) {
                connection.disconnect();
            }
            if (dataOut != null) {
                try {
                    dataOut.close();
                } catch (IOException e) {
                    FileLogger.logErrorWithThrowable("AGActionBarActivity", "Exception!!!", e);
                }
            }
        }
    }
}
