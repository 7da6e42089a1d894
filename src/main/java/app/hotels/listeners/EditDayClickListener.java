/*
 * Serves several buttons of an EditDayDialog with one click handler, picking the action by the
 * mode given at construction. The actions are: cancel the dialog, cancel and show the day again in
 * the planning view, enable the add-notes mode, or open a 24-hour time picker seeded from the
 * dialog's stored duration.
 */
package app.hotels.listeners;

import android.app.TimePickerDialog;
import android.view.View;

import com.cyrotia.audioguide.ui.components.hotels.EditDayDialog;

import java.util.concurrent.TimeUnit;

public final class EditDayClickListener implements View.OnClickListener {

    public final int mode;

    public final EditDayDialog dialog;

    public EditDayClickListener(EditDayDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            // Modes 0 and 1 cancel first and then show the dialog's journal again in its planning
            // view.
            case 0:
                EditDayDialog editDayDialog = this.dialog;
                editDayDialog.onCancel(view);
                editDayDialog.planningView.showDay(editDayDialog.journal);
                break;
            case 1:
                EditDayDialog editDayDialog2 = this.dialog;
                editDayDialog2.onCancel(view);
                editDayDialog2.planningView.showDay(editDayDialog2.journal);
                break;
            case 2:
                EditDayDialog.enableAddNotesMode(this.dialog);
                break;
            case 3:
                this.dialog.onCancel(view);
                break;
            case 4:
                this.dialog.onCancel(view);
                break;
            case 5:
                EditDayDialog editDayDialog3 = this.dialog;
                DurationTimeSetListener durationTimeSetListener = new DurationTimeSetListener(editDayDialog3, 0);
                TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                // The stored duration is split into whole hours and leftover minutes: 5,400,000 ms
                // gives 1 hour and 30 minutes.
                int hours = (int) timeUnit.toHours(editDayDialog3.duration);
                int minutes = (int) timeUnit.toMinutes(editDayDialog3.duration - TimeUnit.HOURS.toMillis(timeUnit.toHours(editDayDialog3.duration)));
                // The picked time comes back through DurationTimeSetListener in mode 0, which
                // writes it to this dialog's duration.
                new TimePickerDialog(editDayDialog3.activity, 3, durationTimeSetListener, hours, minutes, true).show();
                break;
            // Modes 3, 4 and any unlisted value only cancel the dialog.
            default:
                this.dialog.onCancel(view);
                break;
        }
    }
}
