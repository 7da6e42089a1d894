/*
 * Click listener whose behaviour is chosen by an integer action code fixed at construction. Code 1
 * dispatches a new RouteEvent through the RouteController singleton, codes 2 and 3 show the
 * clicked view's tag as a toast, and any other code does nothing.
 */
package app.listeners;

import android.view.View;

import app.dispatch3.RouteController;
import events.RouteEvent;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRouteActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;

    public ActionClickListener(HotelInfoRouteActivity activity, int action) {
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                break;
            }
            case 1: {
                RouteController.getInstance().dispatch(new RouteEvent());
                break;
            }
            case 2: {
                // The clicked view must carry a tag, because calling toString on a null tag throws
                // a NullPointerException.
                AGActionBarActivity.showToast(v.getTag().toString());
                return;
            }
            case 3: {
                AGActionBarActivity.showToast(v.getTag().toString());
                return;
            }
            default:
        }
    }

    public ActionClickListener(int action) {
        this.action = action;
    }

    private void onPrimaryTap(View view) {
    }

    private void onSecondaryTap(View view) {
    }
}
