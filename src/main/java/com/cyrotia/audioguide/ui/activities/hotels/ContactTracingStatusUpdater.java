package com.cyrotia.audioguide.ui.activities.hotels;

/**
 * Posted to the UI thread by ContactHandler. Mode 0 sets its own text and a colour. Mode 1, mode 2
 * and any other value set the same other text and leave the colour unchanged.
 */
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
                activity.subtitleView2.setText(activity.getResources().getString(2131886486));
                activity.subtitleView2.setTextColor(activity.getResources().getColor(2131099766));
                HotelInfoContactTracingActivity.showNotifyPanel(activity);
                break;
            case 1:
                activity.subtitleView2.setText(activity.getResources().getString(2131886485));
                HotelInfoContactTracingActivity.showNotifyPanel(activity);
                break;
            case 2:
            default:
                activity.subtitleView2.setText(activity.getResources().getString(2131886485));
                HotelInfoContactTracingActivity.showNotifyPanel(activity);
                break;
        }
    }
}
