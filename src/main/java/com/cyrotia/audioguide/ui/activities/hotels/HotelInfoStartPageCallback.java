/*
 * Receives the result of a cities request and the outcome of resolving an incoming link, and
 * drives HotelInfoStartPageActivity from both. The onNext and onError methods first make sure the
 * activity's countryMap exists, then either show the fallback list or cache the response as JSON
 * in placesCache.json before showing the cities. onComplete hides the progress views.
 * onUrlResolved chooses between opening a partner load and requesting a destination, and uses the
 * stored preferences when the link yields no destination.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.url.UrlResolverListener;

import app.monitor.AppState;
import app.prefs.PreferenceStore;
import crashlog.FileLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public final class HotelInfoStartPageCallback implements Observer<Object>, UrlResolverListener {
    public final HotelInfoStartPageActivity activity;

    public HotelInfoStartPageCallback(HotelInfoStartPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(Throwable tr) {
        // countryMap is created on demand so that it is non-null before the activity is asked to
        // show anything, on the error path as well as the success path.
        if (activity.countryMap == null) {
            activity.countryMap = new LinkedHashMap();
        }
        this.activity.showCitiesFallback();
    }

    @Override
    public final void onNext(Object o) {
        ResponseHolder resp = (ResponseHolder) o;
        if(activity.countryMap == null){
            activity.countryMap = new LinkedHashMap();
        }
        // A non-null response code counts as failure even when a body is present, and a missing
        // body also falls back. Only "no code and a body" reaches the caching branch.
        if (resp.getResponseCode() != null || resp.getResponse() == null) {
            this.activity.showCitiesFallback();
        } else {
            // The cache write is synchronized on AppData.CITIES_MONITOR, so it cannot overlap
            // other code that holds the same monitor.
            synchronized (AppData.CITIES_MONITOR) {
                BufferedWriter bw = null;
                try {
                    // The parsed response object is serialised again with Gson, so the cache holds
                    // its JSON form, not the raw bytes that were received.
                    String jsonStr = new Gson().toJson(resp.getResponse());
                    String filename = AppState.getStoragePath()+ File.separator + "placesCache.json";
                    File cache = new File(filename);
                    FileWriter fw = new FileWriter(cache);
                    bw = new BufferedWriter(fw);
                    bw.write(jsonStr);
                } catch (Exception e2) {
                    // Serialisation or write failures are only logged. The cities are still shown
                    // from memory below.
                    FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", e2);
                } finally {
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e) {
                            FileLogger.logErrorWithThrowable("HotelInfoStartPageActivity", "Exception!!!", e);
                            // If close fails, buffered data may not have reached the file, so the
                            // cache file is deleted rather than left partly written.
                            new File(AppState.getStoragePath() + File.separator + "placesCache.json").delete();
                        }
                    }
                }
            }
            // This runs whether or not the cache write succeeded, and it casts the response to
            // CitiesContainer.
            this.activity.showCities((CitiesContainer) resp.getResponse());
        }
    }

    @Override
    public final void onComplete() {
        // Hide progress spinner once the callback completes
        RelativeLayout progressContainer = activity.findViewById(R.id.progress_inner_container);
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
            // Also hide the text view
            TextView progressText = activity.findViewById(R.id.progress_indicator);
            if (progressText != null) {
                progressText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onSubscribe(Disposable s) {
    }

    @Override
    public final void onUrlResolved(String hotelId, String destinationId) {
        // There are four outcomes. A link with a destination and a hotel opens a partner load. A
        // destination alone is stored as both the link destination and the pending destination,
        // then requested. Without a destination, the same choice is made from stored preferences.
        if (destinationId != null) {
            if (hotelId != null) {
                activity.openPartnerLoad(destinationId, hotelId, false);
            } else {
                activity.destinationIdFromLink = destinationId;
                activity.pendingDestinationId = destinationId;
                this.activity.requestDestination(destinationId);
            }
        } else {
            String hotel = PreferenceStore.instance.getHotelId();
            // getDestinationIdOrEmpty is used, so the stored destination passed on here is never
            // null. The hotel id alone decides which branch runs.
            String destination = PreferenceStore.instance.getDestinationIdOrEmpty();
            if(hotel != null){
                activity.openPartnerLoad(destination, hotel, false);
            }
            else {
                activity.destinationIdFromLink = destination;
                activity.pendingDestinationId = destination;
                this.activity.requestDestination(destination);
            }
        }
    }
}
