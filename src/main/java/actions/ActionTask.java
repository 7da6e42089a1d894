package actions;

/**
 * Told when a running action completed.
 */
public interface ActionTask {

    void onComplete();
}
