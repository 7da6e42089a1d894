/*
 * SDP observer whose kind selects its step in the offer/answer exchange. Kind 0 follows setting a
 * remote offer and, on success, creates an answer observed by a new kind-2 callback. Kind 1
 * follows offer creation, sets the offer locally and passes it to the room to send. Kind 2 follows
 * answer creation and sets the answer locally, observed by a ContactHandler. The owner is a
 * ChatRoom for kinds 0 and 1 and a SubscriberHandler for kind 2, and the casts depend on that
 * pairing.
 */
package rtc.signaling;

import android.util.Log;

import org.webrtc.MediaConstraints;
import org.webrtc.SessionDescription;

import sdp.TaggedSdpObserver;

public final class SdpCallback extends TaggedSdpObserver {
    public final int kind;
    public final Object owner;
    public final PeerSession session;
    public final String peerId;

    public SdpCallback(ChatRoom room, PeerSession session, String peerId, int kind) {
        // Any kind other than 1 gets the set-remote-description tag, which the base observer
        // receives.
        super(kind == 1 ? "remote offer sdp" : "prepareReceiveVideoFrom_setRemoteDescription", 0);
        this.kind = kind;
        this.owner = room;
        this.session = session;
        this.peerId = peerId;
    }

    public SdpCallback(SubscriberHandler handler, PeerSession session, String peerId) {
        super("createAnswerSubscribing", 0);
        // This constructor always makes an answer-creation callback owned by a SubscriberHandler.
        this.kind = 2;
        this.owner = handler;
        this.session = session;
        this.peerId = peerId;
    }

    @Override // sdp.TaggedSdpObserver
    public final void onCreateFailure(String error) {
        switch (this.kind) {
            case 1:
                Log.e("createOffer error", error);
                return;
            case 2:
                Log.e("createAnswer ERROR", error);
                return;
            default:
                super.onCreateFailure(error);
                return;
        }
    }

    @Override // sdp.TaggedSdpObserver
    public final void onCreateSuccess(SessionDescription sessionDescription) {
        switch (this.kind) {
            case 0:
            // Kind 0 and unknown kinds only forward to the base observer.
            default:
                super.onCreateSuccess(sessionDescription);
                return;
            case 1:
                super.onCreateSuccess(sessionDescription);
                PeerSession peerSession = this.session;
                // The offer is sent right after requesting the local description, without waiting
                // for that observer's result.
                peerSession.connection.setLocalDescription(new TaggedSdpObserver("remoteSetLocalDesc", 0), sessionDescription);
                ((ChatRoom) this.owner).sendOffer(sessionDescription, peerSession, this.peerId);
                return;
            case 2:
                super.onCreateSuccess(sessionDescription);
                Log.i("createAnswer SUCCESS", sessionDescription.toString());
                // The ContactHandler receives this callback and the answer, and observes the
                // result of setting it locally.
                this.session.connection.setLocalDescription(new ContactHandler(this, sessionDescription), sessionDescription);
                return;
        }
    }

    @Override // sdp.TaggedSdpObserver
    public final void onSetFailure(String error) {
        switch (this.kind) {
            case 0:
                // Kind 0 logs the failure itself and does not forward it to the base observer.
                Log.i("setRemoteDescription ER", error);
                return;
            default:
                super.onSetFailure(error);
                return;
        }
    }

    @Override // sdp.TaggedSdpObserver
    public final void onSetSuccess() {
        switch (this.kind) {
            case 0:
                // Remote offer applied; answer it, receiving both audio and video.
                ChatRoom room = (ChatRoom) this.owner;
                MediaConstraints mediaConstraints = new MediaConstraints();
                mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveAudio", "true"));
                mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveVideo", "true"));
                SubscriberHandler handler = room.subscriberHandler;
                PeerSession peerSession = this.session;
                // The room's subscriberHandler becomes the owner, so the answer takes the kind-2
                // paths above.
                peerSession.connection.createAnswer(new SdpCallback(handler, peerSession, this.peerId), mediaConstraints);
                return;
            default:
                super.onSetSuccess();
                return;
        }
    }
}
