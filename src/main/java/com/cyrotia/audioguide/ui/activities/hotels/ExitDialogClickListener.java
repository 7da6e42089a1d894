package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

/**
 * action 0 dismisses the dialog and closes the page. Any other value closes the page and opens the
 * start page again.
 */
public final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    public final int action; // 0 = close, otherwise restart the start page
    public final HotelInfoStartPageActivity activity;

    public ExitDialogClickListener(HotelInfoStartPageActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                // Dismiss the dialog and close the activity
                dialog.dismiss();
                activity.finish();
                break;
            }
            default: {
                // Finish the activity and open the start page again
                HotelInfoStartPageActivity hotelActivity = activity;
                // This branch finishes the activity and reopens the start page without dismissing
                // the dialog itself.
                hotelActivity.finish();
                hotelActivity.openActivityNode(".hotels.HotelInfoStartPageActivity", null);
                break;
            }
        }
    }
}
