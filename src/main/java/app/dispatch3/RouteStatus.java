/*
 * The two route states; RouteController starts in FINISH_REACHED.
 */
package app.dispatch3;

public enum RouteStatus {
    INPROGRESS,
    FINISH_REACHED;
}
