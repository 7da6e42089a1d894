package help;

import android.graphics.Typeface;
import android.view.View;

/**
 * What one help balloon shows: the view it points at, its title and message, where the balloon
 * sits and its colours and text sizes. maxTextSize is the title's size in sp, titleSize the
 * message's.
 */
public class HelpBalloonBuilder {
    public final View target;
    public final String title;
    public final String message;
    public final int offsetX;
    public final int offsetY;
    public int balloonColorId = android.R.color.black;
    public int backgroundColorId = android.R.color.white;
    public int textColorId = android.R.color.white;
    public int titleColorId = android.R.color.white;
    public int maxTextSize = 20;
    public int titleSize = 16;
    public Typeface titleTypeface = Typeface.DEFAULT_BOLD;
    public Typeface messageTypeface = Typeface.DEFAULT;
    public boolean dismissWhenTouchOutside;
    public boolean dismissWhenTargetTouched;
    public boolean dismissWhenClicked = true;
    /** 0 puts the balloon below the target, any other value above it. */
    public int position;

    public HelpBalloonBuilder(View target, String title, String message, int offsetX, int offsetY) {
        this.target = target;
        this.title = title;
        this.message = message;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
