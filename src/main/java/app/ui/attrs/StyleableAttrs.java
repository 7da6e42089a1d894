/*
 * Holds a single static final array of twelve attribute resource ids, kept in one fixed order.
 */
package app.ui.attrs;

public abstract class StyleableAttrs {
    public static final int[] styleableIds = {
        16842948, 16842987, 16842993,    // platform attrs from android.R.attr
        2130969111, 2130969112, 2130969113,
        2130969114, 2130969115,
        2130969308,
        2130969631, 2130969707, 2130969713,
    };
}
