package androidx.appcompat.widget;

/**
 * Told when a component was reset and when it is ready again (the app's own interface, named
 * as the code imports it).
 */
public interface ResetListener {

    void onReset();

    void onReady();
}
