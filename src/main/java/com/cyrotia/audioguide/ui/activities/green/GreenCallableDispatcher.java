/*
 * Runs one of two background fetches, chosen by kind. Kind 0 returns the active cities from
 * GreenLaunchPageActivity. Any other kind sends an HTTP request for the last mobile-app query and
 * returns the reply parsed as QRResponseDataHolder.
 */
package com.cyrotia.audioguide.ui.activities.green;

import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.concurrent.Callable;

public final class GreenCallableDispatcher implements Callable {
	public final int kind;

	public GreenCallableDispatcher(int kind) {
		this.kind = kind;
	}

	@Override
	public final Object call() {
	    switch (kind) {

            default:
                boolean v1 = HotelInfoStartPageActivity.shouldOpenMap;
                return HttpRequestHelper.sendHttpRequest("https://service.example/rest/qrresolver/lastmobileappquery", "", QRResponseDataHolder.class, false);
            case 0:
                return GreenLaunchPageActivity.fetchActiveCities();
        }
	}
}
