package app.listeners;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.components.DistancePoiNotificationView;

/**
 * The action of the distance poi panel: measures distances from the poi, or from the user's
 * position again when they were measured from the poi.
 */
public final class DistancePoiClickListener implements View.OnClickListener {

    public final DistancePoiNotificationView view;
    public final boolean calcFromDistancePoi;

    public DistancePoiClickListener(DistancePoiNotificationView view, boolean calcFromDistancePoi) {
        this.view = view;
        this.calcFromDistancePoi = calcFromDistancePoi;
    }

    @Override
    public void onClick(View v) {
        AppData.getInstance().setCalcFromDistancePoi(!calcFromDistancePoi);
        view.refresh();
        if (view.changeListener != null) {
            view.changeListener.onMapUpdated();
        }
    }
}
