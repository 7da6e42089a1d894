/*
 * POI player states; togglePauseOrPlay depends on this declaration order.
 */
package guide.player;

public enum PlayerState {
    PLAYING,
    FREE,
    PAUSED
}
