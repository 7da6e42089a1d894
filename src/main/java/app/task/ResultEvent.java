/*
 * Carries a task's result string to listeners on the shared bus.
 */
package app.task;

public final class ResultEvent {
    public final String message;

    public ResultEvent(String message){
        this.message = message;
    }
}
