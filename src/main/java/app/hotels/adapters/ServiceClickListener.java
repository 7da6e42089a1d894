/*
 * Opens the service bound to one list row when the row is tapped, going through the owning
 * holder's adapter to its activity. Every mode, 0 and any other, makes the same openService call.
 */
package app.hotels.adapters;

import android.view.View;

import com.cyrotia.audioguide.data.hotels.ServiceData;

public final class ServiceClickListener implements View.OnClickListener {
    public final int mode;
    public final ServiceViewHolder owner;
    public final ServiceData service;

    public ServiceClickListener(ServiceViewHolder listener, ServiceData data, int i) {
        mode = i;
        owner = listener;
        service = data;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                owner.adapter.activity.openService(service);
                break;
            default:
                owner.adapter.activity.openService(service);
                break;
        }
    }
}
