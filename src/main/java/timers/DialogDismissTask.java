package timers;

import android.app.Dialog;

import java.util.TimerTask;

/** Closes a timed message dialog when its timer fires; Dialog.dismiss posts to the UI thread itself. */
public final class DialogDismissTask extends TimerTask {
    public final Dialog dialog;
    public final int kind;

    public DialogDismissTask(Dialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
