/*
 * Holds a NavigationNotifier so the playback scheduler's listener list can refer to it.
 */
package app.dispatch3;

public final class ControllerHolder {
    public final NavigationNotifier owner;

    public ControllerHolder(NavigationNotifier navigationNotifier) {
        this.owner = navigationNotifier;
    }
}
