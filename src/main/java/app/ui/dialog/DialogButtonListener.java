/*
 * Handles a click on one dialog button by running a listener from the owning DialogManager's
 * entries list and then cancelling the dialog. The index chosen in DialogManager.buildDialog
 * decides which entries slot runs and which button constant it receives. The listener is read from
 * entries when the click happens, not when this object is built, so it sees whatever list the
 * manager holds at that moment. Indices come in pairs, one for a Button slot and one for a
 * TextView slot, and both members of a pair act the same.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    /**
     * Values 3 and 4 map to entries index 0 with BUTTON_NEGATIVE, 1 and 2 to index 2 with
     * BUTTON_POSITIVE, and 0 or any other value, such as 5, to index 1 with BUTTON_NEUTRAL.
     */
    public final int buttonIndex;
    public final Dialog dialog;
    public final DialogManager manager;

    public DialogButtonListener(DialogManager dialogManager, Dialog dialog, int buttonIndex) {
        this.buttonIndex = buttonIndex;
        this.manager = dialogManager;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.buttonIndex) {
            case 0:
                // A null slot skips the callback but still cancels; entries must be non-null and
                // long enough for the index, or get throws before cancel is reached.
                if (this.manager.entries.get(1) != null) {
                    ((DialogInterface.OnClickListener) this.manager.entries.get(1)).onClick(this.dialog, DialogInterface.BUTTON_NEUTRAL);
                }
                // cancel runs only after the callback returns, so the listener is called before
                // the dialog is cancelled, and any cancel listener set on the dialog runs as well.
                this.dialog.cancel();
                return;
            case 1:
                if (this.manager.entries.get(2) != null) {
                    ((DialogInterface.OnClickListener) this.manager.entries.get(2)).onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
                }
                this.dialog.cancel();
                return;
            case 2:
                if (this.manager.entries.get(2) != null) {
                    ((DialogInterface.OnClickListener) this.manager.entries.get(2)).onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
                }
                this.dialog.cancel();
                return;
            case 3:
                if (this.manager.entries.get(0) != null) {
                    ((DialogInterface.OnClickListener) this.manager.entries.get(0)).onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                this.dialog.cancel();
                return;
            case 4:
                if (this.manager.entries.get(0) != null) {
                    ((DialogInterface.OnClickListener) this.manager.entries.get(0)).onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                this.dialog.cancel();
                return;
            default:
                if (this.manager.entries.get(1) != null) {
                    ((DialogInterface.OnClickListener) this.manager.entries.get(1)).onClick(this.dialog, DialogInterface.BUTTON_NEUTRAL);
                }
                this.dialog.cancel();
                return;
        }
    }
}
