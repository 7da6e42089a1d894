package events;

/** The result of a background task, handed to subscribers. */
public class AsyncTaskResult {
    public final Object result;

    public AsyncTaskResult(Object result) {
        this.result = result;
    }
}
