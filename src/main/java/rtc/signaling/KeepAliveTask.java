/*
 * Runs one of two actions chosen by kind. Kind 0 sends a ping through the owning room and stores
 * the returned request id in pingId. Any other kind finishes the room's activity.
 */
package rtc.signaling;

import java.util.HashMap;

public final class KeepAliveTask implements Runnable {
    public final int kind;
    public final ChatRoom owner;

    public KeepAliveTask(ChatRoom owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ChatRoom room = this.owner;
                HashMap hashMap = new HashMap();
                // The first ping also announces the ping interval.
                if (room.pingId.get() == -1) {
                    hashMap.put("interval", "5000");
                }
                room.pingId.set(room.sendRequest("ping", hashMap));
                return;
            default:
                ChatRoom closingRoom = this.owner;
                closingRoom.activity.finish();
                return;
        }
    }
}
