/*
 * Turns the hour and minute picked in a time picker into a duration in milliseconds and stores it
 * on the dialog it was built for, cast by mode to EditDayDialog or EditTextDialog.
 */
package app.hotels.listeners;

import android.app.TimePickerDialog;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.cyrotia.audioguide.ui.components.hotels.EditDayDialog;
import com.cyrotia.audioguide.ui.components.hotels.EditTextDialog;

import java.util.concurrent.TimeUnit;

public final class DurationTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    public final int mode; // 0: EditDayDialog, 1: EditTextDialog
    public final LinearLayout layout;
    public DurationTimeSetListener(LinearLayout layout, int mode) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        switch (mode) {
            case 0:
                EditDayDialog parent = (EditDayDialog) layout;
                // Hours and minutes are summed in milliseconds: 1:30 gives 3,600,000 + 1,800,000 =
                // 5,400,000. The layout must be the class that the mode names, or the cast throws.
                long hours = TimeUnit.HOURS.toMillis(hourOfDay) + TimeUnit.MINUTES.toMillis(minute);
                parent.setDuration(hours);
                break;
            // Every mode other than 0 is treated as an EditTextDialog.
            default:
                EditTextDialog parent2 = (EditTextDialog) layout;
                long hours2 = TimeUnit.HOURS.toMillis(hourOfDay) + TimeUnit.MINUTES.toMillis(minute);
                parent2.setDuration(hours2);
                break;
        }
    }
}
