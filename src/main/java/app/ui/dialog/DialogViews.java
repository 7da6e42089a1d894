/*
 * Holds the views of one dialog found by id; each button slot fills either its Button field or its
 * TextView field, never both.
 */
package app.ui.dialog;

import android.widget.Button;
import android.widget.TextView;

public final class DialogViews {
    public Button negativeButton;
    public TextView negativeText;
    public Button neutralButton;
    public TextView neutralText;
    public Button positiveButton;
    public TextView positiveText;
    public TextView messageView;
    public TextView titleView;
    public TextView subtitleView;
}
