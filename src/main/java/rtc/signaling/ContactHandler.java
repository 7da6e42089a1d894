package rtc.signaling;

import java.util.HashMap;

import org.webrtc.SessionDescription;

import sdp.TaggedSdpObserver;

/**
 * Once the local answer for a remote stream is set, sends it to the server (receiveVideoFrom).
 */
public class ContactHandler extends TaggedSdpObserver {
    public final SdpCallback callback;
    public final SessionDescription answer;

    public ContactHandler(SdpCallback callback, SessionDescription answer) {
        super("setLocalDescription answer", 0);
        this.callback = callback;
        this.answer = answer;
    }

    @Override
    public void onSetSuccess() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sender", callback.peerId);
        params.put("sdpAnswer", answer.description);
        ((SubscriberHandler) callback.owner).room.sendRequest("receiveVideoFrom", params);
    }
}
