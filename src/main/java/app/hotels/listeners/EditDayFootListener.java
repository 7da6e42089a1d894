/*
 * Sets the edit-day dialog's current way type to foot on any click, whichever view was clicked.
 */
package app.hotels.listeners;

import android.view.View;

import com.cyrotia.audioguide.ui.components.hotels.EditDayDialog;
import com.cyrotia.model.Way;

public final class EditDayFootListener implements View.OnClickListener {

    public final EditDayDialog dialog;

    public EditDayFootListener(EditDayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.setCurrentWayType(Way.WTYPE.foot);
    }
}
