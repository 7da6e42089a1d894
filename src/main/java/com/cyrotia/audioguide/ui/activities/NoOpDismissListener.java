/*
 * Dismiss listener that sends each dismissal to one of six private handlers, chosen by the code
 * given at construction. Codes 0 to 4 each pick their own handler, and every other value,
 * including negatives, goes to the last one. All six handler bodies are empty, so dismissing a
 * dialog has no effect whichever code is used.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.DialogInterface;

public final class NoOpDismissListener implements DialogInterface.OnDismissListener {
    public final int code;

    public NoOpDismissListener(int code) {
        this.code = code;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // A code of 7 or -1 falls to the default branch, the same as any value outside 0 to 4.
        switch (code) {
            case 0:
                handleDismissA(dialog);
                return;
            case 1:
                handleDismissB(dialog);
                return;
            case 2:
                handleDismissC(dialog);
                return;
            case 3:
                handleDismissD(dialog);
                return;
            case 4:
                handleDismissE(dialog);
                return;
            default:
                handleDismissF(dialog);
                return;
        }
    }

    private final void handleDismissA(DialogInterface dialog) {
    }

    private final void handleDismissB(DialogInterface dialog) {
    }

    private final void handleDismissC(DialogInterface dialog) {
    }

    private final void handleDismissD(DialogInterface dialog) {
    }

    private final void handleDismissE(DialogInterface dialog) {
    }

    private final void handleDismissF(DialogInterface dialog) {
    }
}
