/*
 * Routes clicks on several buttons of an EditTextDialog by mode: modes 0 to 2 confirm the dialog,
 * and any other mode opens a 24-hour time picker seeded from the dialog's duration.
 */
package app.hotels.listeners;

import android.app.TimePickerDialog;
import android.view.View;

import com.cyrotia.audioguide.ui.components.hotels.EditTextDialog;

import java.util.concurrent.TimeUnit;

public final class EditTextClickListener implements View.OnClickListener {

    public final EditTextDialog dialog;
    public final int mode;

    public EditTextClickListener(EditTextDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            // Modes 0, 1 and 2 all make the same onConfirm call with the clicked view.
            case 0:
                this.dialog.onConfirm(view);
                break;
            case 1:
                this.dialog.onConfirm(view);
                break;
            case 2:
                this.dialog.onConfirm(view);
                break;
            default:
                EditTextDialog editTextDialog = this.dialog;
                DurationTimeSetListener durationTimeSetListener = new DurationTimeSetListener(editTextDialog, 1);
                TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                // Whole hours and leftover minutes of the duration in milliseconds: 9,000,000 ms
                // gives 2 hours and 30 minutes.
                int hours = (int) timeUnit.toHours(editTextDialog.duration);
                int minutes = (int) timeUnit.toMinutes(editTextDialog.duration - TimeUnit.HOURS.toMillis(timeUnit.toHours(editTextDialog.duration)));
                // The picked time comes back through DurationTimeSetListener in mode 1, which
                // casts to EditTextDialog and stores the new duration.
                new TimePickerDialog(editTextDialog.activity, 3, durationTimeSetListener, hours, minutes, true).show();
                break;
        }
    }
}
