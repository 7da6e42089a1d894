/*
 * Advances a multi-step help tour when a help balloon closes: it dismisses the balloon and, unless
 * the user cancelled, asks the owning activity to show the step after the stored position. The
 * mode picks the class the stored activity is cast to (0 the fast map, 1 the hotel comments grid,
 * anything else the hotel grid), so the mode given to the constructor must match the activity's
 * real class or the cast throws.
 */
package com.cyrotia.audioguide.ui.activities;

import grid.GridItemClickCallback;
import help.HelpBalloonHelper;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;

public final class DialogButtonListener extends GridItemClickCallback {
    public final AGActionBarActivity activity;
    public final int position;
    public final int mode;

    public DialogButtonListener(AGActionBarActivity activity, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClosed(HelpBalloonHelper helpBalloonHelper, boolean cancelled) {
        // Position is the index of the step just shown, so with position 2 a confirmed close shows
        // step 3.
        int i = this.position;
        AGActionBarActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                helpBalloonHelper.dismiss(true);
                if (!cancelled) {
                    ((FastMapActivity) activity).showHelpStep(i + 1);
                    return;
                }
                return;
            case 1:
                helpBalloonHelper.dismiss(true);
                if (!cancelled) {
                    ((HotelInfoPOICommentsGridActivity) activity).showHelpStep(i + 1);
                    return;
                }
                return;
            default:
                helpBalloonHelper.dismiss(true);
                if (!cancelled) {
                    ((HotelInfoPOIGridActivity) activity).showHelpStep(i + 1);
                    return;
                }
                return;
        }
    }
}
