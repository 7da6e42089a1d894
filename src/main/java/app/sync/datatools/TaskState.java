package app.sync.datatools;

/** State of job or request. */
public enum TaskState {

  /** Created. */
  NEW(1),

  /** Running. */
  START(2),

  /** Waiting. */
  WAIT(3),

  /** Partly done. */
  OKPART(4),

  /** Done locally. */
  OKLOCAL(5),

  /** Done remotely. */
  OKREMOTE(6),

  /** Partly failed. */
  ERRPART(7),

  /** Failed locally. */
  ERRLOCAL(8),

  /** Failed remotely. */
  ERRREMOTE(9);

  /** State ID sent with the messages. */
  public final int id;

  /**
   * The id, not the ordinal, is sent as the message arg1, so changing an id changes what receivers
   * see.
   */
  TaskState(int id) {
    this.id = id;
  }
}
