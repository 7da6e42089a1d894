package com.cyrotia.audioguide.url;

/** Told which hotel and destination a link leads to (null where it names none). */
public interface UrlResolverListener {
    void onUrlResolved(String hotelId, String destinationId);
}
