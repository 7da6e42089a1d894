package app.ui.dialog;

public abstract class DialogManagerHolder {
    /**
     * Built with the empty constructor, so entries stays null until buildDialog assigns it.
     */
    public static final DialogManager instance;

    static {
        instance = new DialogManager(0);
    }

    /** The same manager, under the names some callers use. */
    public static final DialogManager manager = instance;
    public static final DialogManager dialogManager = instance;
}
