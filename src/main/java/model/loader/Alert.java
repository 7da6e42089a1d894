package model.loader;

/**
 * The sending of the stays queued under "stays_need_to_send" (kind 1), started by the location
 * tracker when the user is at the hotel or in the destination. The code names no server address
 * for stays, so the queue is kept for later.
 */
public final class Alert {

    public final int kind;

    public Alert(int kind) {
        this.kind = kind;
    }
}
