package app.sync.datatools;

/** The HTTP method constants. */
public enum HttpMethod {

  /** Retrieving. */
  GET,

  /** Committing. */
  POST
}
