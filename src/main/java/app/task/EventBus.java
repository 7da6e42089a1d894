/*
 * Holds the single shared ChatHotel instance that tasks post ResultEvents to.
 */
package app.task;

import app.events.ChatHotel;

public abstract class EventBus {
    public static final ChatHotel bus;

    static {
        bus = new ChatHotel();
    }
}
