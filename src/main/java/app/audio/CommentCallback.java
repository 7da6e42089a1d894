package app.audio;

import android.app.Activity;
import android.app.AlertDialog;

import app.listeners.MapView2;
import app.listeners.SeekControl;
import app.listeners.ZoomChangeListener;

import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.activities.DialogClickListener3;
import com.cyrotia.audioguide.ui.activities.SlideShowActivity;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentActivity;
import com.cyrotia.mtg.model.mobile.LatLng;

import guide.player.MediaPlayerHolder;
import guide.player.PoiPlayer;

import java.util.Locale;

/**
 * Several small callbacks share this class; kind tells which one an instance is.
 * The shared instance (getInstance) speaks texts through the app's TtsHelper.
 * 6: play, pause and seek of the audio guide from the audio player view's seek bar.
 * 14: the route map zoomed to the route. 15 and 19: play, pause and seek of the video of a
 * SlideShowActivity or SlideShowCommentActivity. 16: a long press on the chat map offers to
 * send that position.
 */
public final class CommentCallback implements ZoomChangeListener, SeekControl, MapViewListener {

    private static CommentCallback instance;

    public final int kind;
    public final Object owner;
    /** The speaker of the shared instance; ttsHelper is the same object. */
    public Object helper;
    public Object ttsHelper;

    public CommentCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public static synchronized CommentCallback getInstance() {
        if (instance == null) {
            instance = new CommentCallback(null, -1);
            instance.helper = TextNormalizer.ttsHelper;
            instance.ttsHelper = instance.helper;
        }
        return instance;
    }

    /**
     * Speaks the text at once, dropping what is being spoken. The callback hears of its start
     * and end under utteranceId (the text when null); index numbers the text within a series.
     */
    public void say(String text, int index, SpeechCallback callback, String utteranceId) {
        UtteranceListener listener = new UtteranceListener();
        listener.callback = callback;
        listener.utteranceId = utteranceId != null ? utteranceId : text;
        listener.lastUtteranceId = listener.utteranceId + "##############" + index;
        ((TtsHelper) helper).speak(text, listener, listener.lastUtteranceId);
    }

    /**
     * Speaks the text after what is being spoken.
     */
    public void playNowAndSave(String text, int index, SpeechCallback callback, String utteranceId) {
        UtteranceListener listener = new UtteranceListener();
        listener.callback = callback;
        listener.utteranceId = utteranceId != null ? utteranceId : text;
        listener.lastUtteranceId = listener.utteranceId + "##############" + index;
        ((TtsHelper) helper).speakWithListener(text, listener, listener.lastUtteranceId);
    }

    public void setLocale(Locale locale) {
        TtsHelper tts = (TtsHelper) helper;
        if (tts.engine != null) {
            tts.engine.setLanguage(locale);
        }
    }

    @Override
    public void onZoomChanged(float zoom) {
    }

    @Override
    public void resumePlayback() {
        if (kind == 6) {
            PoiPlayer.instance.togglePauseOrPlay();
        } else if (kind == 15) {
            ((SlideShowActivity) owner).playVideo();
        } else {
            ((SlideShowCommentActivity) owner).playVideo();
        }
    }

    @Override
    public void onPause() {
        if (kind == 6) {
            if (PoiPlayer.instance.isPlaying()) {
                PoiPlayer.instance.togglePauseOrPlay();
            }
        } else if (kind == 15) {
            ((SlideShowActivity) owner).pauseVideo();
        } else {
            ((SlideShowCommentActivity) owner).pauseVideo();
        }
    }

    @Override
    public void seekTo(int position) {
        if (kind == 6) {
            MediaPlayerHolder.savedPosition = position;
            if (MediaPlayerHolder.ready && MediaPlayerHolder.instance.player != null) {
                MediaPlayerHolder.instance.player.seekTo(position);
            }
        } else if (kind == 15) {
            ((SlideShowActivity) owner).currentSlide().videoView.seekTo(position);
        } else {
            ((SlideShowCommentActivity) owner).adapter.getCurrentPageView().videoView.seekTo(position);
        }
    }

    @Override
    public void onLongPressMap(MapView2 source, LatLng point) {
        Activity activity = (Activity) owner;
        new AlertDialog.Builder(activity)
                .setMessage("GPS: " + point.getLat() + ", " + point.getLng())
                .setPositiveButton(android.R.string.ok, new DialogClickListener3(4, this, point))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onHideMarker(MapView2 source, Marker marker) {
    }

    @Override
    public void onLongPressMarker(MapView2 source, Marker marker) {
    }

    @Override
    public void onMapMove(MapView2 source) {
    }

    @Override
    public void onMapRotate(MapView2 source, float rotationAngle) {
    }

    @Override
    public void onShowMarker(MapView2 source, Marker marker) {
    }

    @Override
    public void onTapMap(MapView2 source, LatLng point) {
    }

    @Override
    public void onTapMarker(MapView2 source, Marker marker) {
    }
}
