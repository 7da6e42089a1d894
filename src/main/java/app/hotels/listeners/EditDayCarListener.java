/*
 * Sets the edit-day dialog's current way type to car on any click, whichever view was clicked.
 */
package app.hotels.listeners;

import android.view.View;

import com.cyrotia.audioguide.ui.components.hotels.EditDayDialog;
import com.cyrotia.model.Way;

public final class EditDayCarListener implements View.OnClickListener {

    public final EditDayDialog dialog;

    public EditDayCarListener(EditDayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.setCurrentWayType(Way.WTYPE.car);
    }
}
