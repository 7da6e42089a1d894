/*
 * Declares the same three start, stop and completion hooks as a separate type.
 */
package reactive;

public interface CompletionListener {

    void onStart();

    void onStop();

    void onComplete();
}
