package app.sync.datatools;

import java.util.ArrayList;
import java.util.Objects;

/** List of requests to be executed. */
public final class RequestList extends ArrayList<HttpRequest> {

  /** Adds a new request. */
  public boolean addRequest(HttpRequest request) {

    // A null request is rejected with NullPointerException before it reaches the list.
    Objects.requireNonNull(request);

    return super.add(request);
  }

  /** Adds a request through {@link #addRequest}. */
  @Override
  public boolean add(HttpRequest request) {

    // Plain add goes through the same null check.
    return addRequest(request);
  }
}
