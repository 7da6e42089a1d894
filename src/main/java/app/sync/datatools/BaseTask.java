package app.sync.datatools;

import android.os.Handler;
import android.util.Log;

/**
 * Base task to be executed in Threadpool.
 */
public abstract class BaseTask {

  /** Task state. */
  public TaskState state = TaskState.NEW;

  /** The event receiver. */
  public final Handler handler;

  /** Bundled events category. */
  public final int msgWhat;

  /** List of requests. */
  public RequestList requests;

  /** The error message. */
  public String errorMessage = null;

  /** The HTTP method. */
  public HttpMethod method;

  /** The authentication token. */
  public String token;

  /** Returns the list of requests. */
  public final RequestList getRequests() {

    // The list is created lazily and exists once any caller asks for it.
    if (requests == null) {
      requests = new RequestList();
    }

    return requests;
  }

  /** Creates a base task. */
  public BaseTask(int what, Handler handler) {

    this.handler = handler;
    msgWhat = what;
  }

  /** Sets new task state and inform receiver. */
  public final void setState(final TaskState state, final HttpRequest request) {

    Log.d(BaseTask.class.getSimpleName(), "setState : " + state + " , " + request);
    // The state is stored before the message is sent, so the receiver sees the new state.
    this.state = state;

    // arg1 carries the state id, obj carries the request, and arg2 is always 0. Delivery happens
    // on the handler's thread.
    handler.obtainMessage(msgWhat, state.id, 0, request).sendToTarget();
  }
}
