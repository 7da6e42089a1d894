package app.hotels.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.components.hotels.EditTextDialog;

public final class EditTextKeyListener implements View.OnKeyListener {
    public final EditTextDialog dialog;

    public EditTextKeyListener(EditTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        EditTextDialog parent = this.dialog;
        // Consumes only the key event with action 1 and key code 4, while visibility is 0 and both
        // the listener and the button are set. It confirms the dialog, then resets its state.
        if (keyEvent.getAction() == 1 && i == 4 && parent.getVisibility() == 0 && parent.confirmListener != null && parent.poiButton != null) {
            parent.confirmListener.onClick(parent.poiButton);
            parent.resetState();
            return true;
        }
        return false;
    }
}
