/*
 * Reacts to a tap with a one-time video load, guarded by the owning adapter's videoPending flag
 * and by a network check.
 */
package app.hotels.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.monitor.AppState;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

/**
 * Embeds a WebView of the given size in the adapter's video container and loads the URL into
 * it.
 */
public final class VideoClickListener implements android.view.View.OnClickListener {

    public final HotelIntroPagerAdapter owner;
    public final int width;
    public final int height;
    public final String url;

    public VideoClickListener(HotelIntroPagerAdapter hotelIntroPagerAdapter, int width, int height, String mediaUrl) {
        owner = hotelIntroPagerAdapter;
        this.width = width;
        this.height = height;
        url = mediaUrl;
    }

    @Override
    public final void onClick(View view) {
        HotelIntroPagerAdapter adapter = owner;

        // Once a WebView has been added, later taps add no second one. A tap without network shows
        // a toast and leaves the flag clear, so the next tap can try again.
        if (!owner.videoPending) {
            if (AppState.isNetworkAvailable()) {
                adapter.webView = new WebView(adapter.activity);
                adapter.webView.setBackgroundColor(-16777216);
                // The width and height given to the constructor are used as they are for the
                // WebView's layout.
                adapter.webView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                adapter.videoContainer.addView(adapter.webView);
                adapter.webView.loadUrl(url);
                owner.videoPending = true;
            } else {
                AGActionBarActivity.showToast(adapter.activity.getResources().getString(R.string.no_internet));
            }
        }
    }
}
