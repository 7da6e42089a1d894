package app.trust;

/**
 * The time of the last click or key stroke of a search field; a search waits until it is 1.5 s
 * old (0 when none is pending).
 */
public final class ClickGuard {

    public volatile long lastClickTime;
}
