/*
 * Sets the edit-text dialog's current way type to foot on any click, whichever view was clicked.
 */
package app.hotels.listeners;

import android.view.View;

import com.cyrotia.audioguide.ui.components.hotels.EditTextDialog;
import com.cyrotia.model.Way;

public final class EditTextFootListener implements View.OnClickListener {

    public final EditTextDialog dialog;

    public EditTextFootListener(EditTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.setCurrentWayType(Way.WTYPE.foot);
    }
}
