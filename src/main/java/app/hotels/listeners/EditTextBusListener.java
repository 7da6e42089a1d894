/*
 * Sets the edit-text dialog's current way type to bus on any click, whichever view was clicked.
 */
package app.hotels.listeners;

import android.view.View;

import com.cyrotia.audioguide.ui.components.hotels.EditTextDialog;
import com.cyrotia.model.Way;

public final class EditTextBusListener implements View.OnClickListener {

    public final EditTextDialog dialog;

    public EditTextBusListener(EditTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.setCurrentWayType(Way.WTYPE.bus);
    }
}
