package callbacks;

/**
 * A callback bound to an activity, told apart by kind. The contact tracing screen makes one with
 * kind 2 when it is created and keeps no reference to it.
 */
public final class ActivityCallback {

    public final Object activity;
    public final int kind;

    public ActivityCallback(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }
}
