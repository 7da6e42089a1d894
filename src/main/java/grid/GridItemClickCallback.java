package grid;

import help.HelpBalloonHelper;

/**
 * Told when a help balloon is closed; cancelled is true when the user stopped the help tour.
 */
public class GridItemClickCallback {

    public void onClosed(HelpBalloonHelper helpBalloonHelper, boolean cancelled) {
        helpBalloonHelper.dismiss(cancelled);
    }

    /** A tap on the balloon's close mark or one of its two buttons. */
    public void dispatchTap(HelpBalloonHelper helpBalloonHelper, boolean cancelled) {
        onClosed(helpBalloonHelper, cancelled);
    }
}
