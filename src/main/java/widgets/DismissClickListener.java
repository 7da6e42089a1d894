package widgets;

import android.content.DialogInterface;

/**
 * The button of a confirmation dialog that only closes it (the cancel choice).
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
