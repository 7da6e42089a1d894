/*
 * Forwards a click on any view to BeaconNodeView.handleClick for the beacon node view given at
 * construction.
 */
package app.hotels.listeners;

import android.view.View;

import com.cyrotia.audioguide.ui.components.hotels.BeaconNodeView;

public final class BeaconNodeClickListener implements View.OnClickListener {
    public final int mode;
    public final BeaconNodeView view;

    public BeaconNodeClickListener(BeaconNodeView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0, mode 1 and any other value all make the same call, so mode does not change the
        // result.
        switch (mode) {
            case 0:
            default:
                BeaconNodeView.handleClick(this.view);
                break;
            case 1:
                BeaconNodeView.handleClick(this.view);
                break;
        }
    }
}
