/*
 * Forwards every click to RouteListFragment2.notifyHostActivity with the fragment it was built
 * with. The stored index picks a switch branch, but both branches make that same call.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

public final class DelegatingClickListener implements View.OnClickListener {
    public final int index;
    public final RouteListFragment2 target;

    public DelegatingClickListener(RouteListFragment2 route2,  int index) {
        this.index = index;
        this.target = route2;

    }


    @Override
    public final void onClick(View view) {
        switch(index) {
            case 0:
                RouteListFragment2.notifyHostActivity(target);
                break;
            default:
                RouteListFragment2.notifyHostActivity(target);
                break;
        }

    }
}
