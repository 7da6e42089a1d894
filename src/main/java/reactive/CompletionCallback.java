/*
 * Declares three no-argument hooks for start, stop and completion.
 */
package reactive;

public interface CompletionCallback {
    void onStart();

    void onStop();

    void onComplete();
}
