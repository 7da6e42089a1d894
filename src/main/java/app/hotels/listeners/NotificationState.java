/*
 * Mutable record tying a notification to room and hotel ids with a read flag. Every field starts
 * null, including read, until a setter assigns it.
 */
package app.hotels.listeners;

import com.cyrotia.model.Notification;

public final class NotificationState {

    public NotificationState() {}

    public Long roomId;
    public Long hotelId;
    public Notification notification;
    public Boolean read;

    public final Notification getNotification() {
        return notification;
    }

    public final void setHotelId(Long hotelId) {
        this.hotelId = hotelId;
    }

    public final void setNotification(Notification notification) {
        this.notification = notification;
    }

    /**
     * Stores Boolean false, so read is no longer null after this call.
     */
    public final void markUnread() {
        this.read = false;
    }

    /**
     * The int argument is ignored and the fields stay null.
     */
    public NotificationState(int ignored) {}
}
