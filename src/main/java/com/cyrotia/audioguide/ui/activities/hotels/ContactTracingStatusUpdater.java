/*
 * Runnable posted to the UI thread by ContactHandler. It writes one contact-tracing status into
 * the activity's second subtitle and then shows the notify panel. Mode 0 shows the
 * possible-contact text in the high cluster colour. Modes 1, 2 and any other value show the
 * no-contact text.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.R;


public final class ContactTracingStatusUpdater implements Runnable {
    public final int mode;
    public final ContactHandler host;

    public ContactTracingStatusUpdater(ContactHandler theHost, int theMode) {
        this.mode = theMode;
        this.host = theHost;
    }

    @Override
    public void run() {
        HotelInfoContactTracingActivity activity = host.activity;
        switch(mode) {
            case 0:
                activity.subtitleView2.setText(activity.getResources().getString(R.string.contact_tracing_possible_contact));
                // Only this branch sets a colour. A later no-contact update keeps whatever colour
                // the subtitle already had, including this one.
                activity.subtitleView2.setTextColor(activity.getResources().getColor(R.color.cluster_high_color));
                HotelInfoContactTracingActivity.showNotifyPanel(activity);
                break;
            case 1:
                activity.subtitleView2.setText(activity.getResources().getString(R.string.contact_tracing_no_contact));
                HotelInfoContactTracingActivity.showNotifyPanel(activity);
                break;
            case 2:
            default:
                activity.subtitleView2.setText(activity.getResources().getString(R.string.contact_tracing_no_contact));
                HotelInfoContactTracingActivity.showNotifyPanel(activity);
                break;
        }
    }
}
