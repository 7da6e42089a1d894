/*
 * Wraps the destinations request as a Callable: call() appends the language from PreferenceStore
 * to a fixed destinations endpoint and passes that URL, with the text of queryBuilder, to
 * HttpRequestHelper.sendHttpRequestForCities, returning its result unchanged.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.concurrent.Callable;
import app.prefs.PreferenceStore;

public final class CitiesRequestCallable implements Callable {
    public final int mode;
    public final StringBuilder queryBuilder;

    public CitiesRequestCallable(StringBuilder queryBuilder, int mode) {
        this.mode = mode;
        this.queryBuilder = queryBuilder;
    }

    @Override
    public final Object call() {
        switch (mode) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append("https://api.example/rest/datapub/mobdestinations/").append(PreferenceStore.instance.getCurrentLanguage());
                String url = sb.toString();
                // queryBuilder is read when call() runs, not at construction, so any text appended
                // to it before then is included.
                return HttpRequestHelper.sendHttpRequestForCities(url, this.queryBuilder.toString());
            default:
                StringBuilder sb2 = new StringBuilder();
                sb2.append("https://api.example/rest/datapub/mobdestinations/").append(PreferenceStore.instance.getCurrentLanguage());
                String url2 = sb2.toString();
                return HttpRequestHelper.sendHttpRequestForCities(url2, this.queryBuilder.toString());
        }
    }
}
