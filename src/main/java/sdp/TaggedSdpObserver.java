package sdp;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * An SdpObserver that logs each outcome under its tag; subclasses act on the ones they need.
 */
public class TaggedSdpObserver implements SdpObserver {
    public final String tag;

    public TaggedSdpObserver(String tag, int unused) {
        this.tag = tag;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        Log.i(tag, "onCreateSuccess");
    }

    @Override
    public void onSetSuccess() {
        Log.i(tag, "onSetSuccess");
    }

    @Override
    public void onCreateFailure(String error) {
        Log.e(tag, "onCreateFailure " + error);
    }

    @Override
    public void onSetFailure(String error) {
        Log.e(tag, "onSetFailure " + error);
    }
}
