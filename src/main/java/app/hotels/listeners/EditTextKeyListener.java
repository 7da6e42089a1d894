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
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        EditTextDialog parent = this.dialog;
        // Consumes only the release of the back key, while the dialog is visible and both
        // the listener and the button are set. It confirms the dialog, then resets its state.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && parent.getVisibility() == View.VISIBLE && parent.confirmListener != null && parent.poiButton != null) {
            parent.confirmListener.onClick(parent.poiButton);
            parent.resetState();
            return true;
        }
        return false;
    }
}
