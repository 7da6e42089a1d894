/*
 * Adds nothing to WebChromeClient, so every callback keeps the platform default behavior.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.webkit.WebChromeClient;

public final class HotelWebChromeClient extends WebChromeClient {
}
