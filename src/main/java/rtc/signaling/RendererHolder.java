package rtc.signaling;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

/**
 * A participant's video view: the renderer its stream is shown in and the EGL context the
 * renderer was set up with (TaskRunnable kind 17); for the local participant, the EGL context of
 * its camera capture (HotelCallbackAdapter).
 */
public class RendererHolder {
    public SurfaceViewRenderer renderer;
    public EglBase eglBase;
}
