/*
 * Plays one POI at a time and tracks PLAYING, PAUSED or FREE for the UI. A POI plays either as its
 * audio files, one after another through MediaPlayerHolder, or as its body text, spoken sentence
 * by sentence through the shared sentence speaker. startPoi resets the views and track counter,
 * then reaches playContent either directly or after a short spoken lead-in, and playContent
 * chooses media or TTS. Each media completion calls playNextTrack. When tracks run out or loading
 * fails, stopAll sets FREE and lets each registered PlaybackScheduler move its queue on.
 */
package guide.player;

import app.audio.CommentCallback;
import app.audio.PlaybackControl;
import app.audio.QueueHolder;
import app.audio.TextNormalizer;
import app.audio.TtsHelper;
import app.dispatch3.RouteController;
import app.guide.model.PoiMapItem;
import app.image.ImageDownloader;
import app.listeners.LayoutIndexHolder;
import app.prefs.PreferenceStore;
import events.MessageEvent;
import crashlog.FileLogger;

import android.view.View;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.widget.ProgressBar;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.TypedTag;
import com.cyrotia.audioguide.ui.activities.RoutePoiPanel;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPoiViewHolder;
import com.cyrotia.audioguide.ui.components.AudioPlayerView;
import com.cyrotia.audioguide.ui.components.TTSPlayerView;
import com.cyrotia.model.AudioFile;
import com.cyrotia.mtg.model.mobile.Poi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class PoiPlayer implements CompletionListener, PrepareListener, PlaybackControl {
    /**
     * Built in the static block below, which also registers it as completion, prepared and
     * sentence-speaker listener.
     */
    public static final PoiPlayer instance;
    public PlaybackSource currentSource;
    /**
     * Index into the POI's audio files; startPoi sets -1 so the first playNextTrack call lands on
     * 0.
     */
    public int currentTrack;
    public PoiMapItem currentPoi;
    public PlayerState state;
    /**
     * TypedTag entries: type 0 holds a RoutePoiPanel, any other type a HotelInfoPoiViewHolder.
     */
    public ArrayList stateListeners;
    /**
     * Filled by PlaybackScheduler.getInstance; stopAll calls playNext on each entry.
     */
    public ArrayList schedulers;
    /**
     * LayoutIndexHolder entries: index 0 holds an AudioPlayerView, any other index a
     * TTSPlayerView.
     */
    public ArrayList uiViews;

    static {
        PoiPlayer poiPlayer = new PoiPlayer();
        PlayerProgressDispatcher playerProgressDispatcher = PlayerProgressDispatcher.getInstance();
        if (playerProgressDispatcher.completionListeners == null) {
            playerProgressDispatcher.completionListeners = new ArrayList();
        }
        playerProgressDispatcher.completionListeners.add(poiPlayer);
        PlayerProgressDispatcher playerProgressDispatcher2 = PlayerProgressDispatcher.getInstance();
        if (playerProgressDispatcher2.preparedListeners == null) {
            playerProgressDispatcher2.preparedListeners = new ArrayList();
        }
        playerProgressDispatcher2.preparedListeners.add(poiPlayer);
        app.audio.PlaybackQueue sentenceSpeaker = QueueHolder.instance;
        if (sentenceSpeaker.listeners == null) {
            sentenceSpeaker.listeners = new ArrayList();
        }
        sentenceSpeaker.listeners.add(poiPlayer);
        poiPlayer.state = PlayerState.FREE;
        poiPlayer.currentSource = PlaybackSource.NONE;
        instance = poiPlayer;
    }

    public final void stopAll() {
        this.currentSource = PlaybackSource.NONE;
        // The POI is dropped before the schedulers run, so a later toggle from FREE has nothing to
        // replay.
        this.currentPoi = null;
        setState(PlayerState.FREE);
        if (this.schedulers == null) {
            this.schedulers = new ArrayList();
        }
        this.schedulers.size();
        // playNext may start the next queued POI, which re-enters setState and startPoi from
        // inside this loop.
        Iterator it = this.schedulers.iterator();
        while (it.hasNext()) {
            ((PlaybackScheduler) it.next()).playNext();
        }
    }

    public final boolean isFree() {
        return PlayerState.FREE == this.state;
    }

    public final boolean isPaused() {
        return PlayerState.PAUSED == this.state;
    }

    public final boolean isPlaying() {
        return PlayerState.PLAYING == this.state;
    }

    public final void playNextTrack() {
        // Example for a POI with two files: startPoi sets -1 and the first call prepares file 0.
        // Completion of file 0 prepares file 1. The next completion gives 2, which is not below
        // the size 2, so stopAll ends the POI.
        this.currentTrack++;
        PoiMapItem poiMapItem = this.currentPoi;
        // For a POI whose id is the literal "poi" and that has audio files, the counter goes back
        // to 0 on every call, so file 0 is prepared again each time it completes.
        if (poiMapItem != null && poiMapItem.poi.getId().equals("poi") && !this.currentPoi.poi.getAudioFiles().isEmpty()) {
            this.currentTrack = 0;
        }
        PoiMapItem poiMapItem2 = this.currentPoi;
        if (poiMapItem2 != null && poiMapItem2.poi.getAudioFiles().size() > this.currentTrack) {
            AudioFile audioFile = (AudioFile) this.currentPoi.poi.getAudioFiles().get(this.currentTrack);
            try {
                String url = audioFile.getUrl();
                // Relative urls are looked up as keys in five url maps: city language first, then
                // hotel language, city, hotel and cityads. The first value found is prepended.
                // With no match the url goes on unchanged, and prepare then tries a local asset or
                // its own base url.
                if (!url.startsWith("http")) {
                    String urlPrefix = AppData.getInstance().getContainer().cityLangMediaUrls.get(url);
                    if (urlPrefix == null) {
                        urlPrefix = AppData.getInstance().getContainer().hotelLangMediaUrls.get(url);
                    }
                    if (urlPrefix == null) {
                        urlPrefix = AppData.getInstance().getContainer().cityMediaUrls.get(url);
                    }
                    if (urlPrefix == null) {
                        urlPrefix = AppData.getInstance().getContainer().hotelMediaUrls.get(url);
                    }
                    if (urlPrefix == null) {
                        urlPrefix = AppData.getInstance().getContainer().cityadsMediaUrls.get(url);
                    }
                    if (urlPrefix != null) {
                        url = urlPrefix.concat(url);
                    }
                }
                // prepare only starts async loading, and playback begins in onPrepared. On any of
                // the caught exceptions the error is logged and stopAll frees the player.
                MediaPlayerHolder.instance.prepare(url);
                return;
            } catch (IllegalArgumentException e) {
                FileLogger.logErrorWithThrowable("PoiPlayer", "MediaHandler.INSTANCE.prepareAndPlay(audioFile.getUrl()) in PoiPlayer.playNextMediaTrack() failed for currentTrack=" + this.currentTrack, e);
                stopAll();
                return;
            } catch (IllegalStateException e) {
                FileLogger.logErrorWithThrowable("PoiPlayer", "MediaHandler.INSTANCE.prepareAndPlay(audioFile.getUrl()) in PoiPlayer.playNextMediaTrack() failed for currentTrack=" + this.currentTrack, e);
                stopAll();
                return;
            } catch (IOException e) {
                FileLogger.logErrorWithThrowable("PoiPlayer", "MediaHandler.INSTANCE.prepareAndPlay(audioFile.getUrl()) in PoiPlayer.playNextMediaTrack() for currentTrack=" + this.currentTrack, e);
                stopAll();
                return;
            }
        }
        // Reached when there is no current POI or no file at currentTrack.
        stopAll();
    }

    /**
     * longText selects the long text: body plus bodyLong. With neither audio files nor a non-empty body
     * this frees the player through stopAll without playing anything.
     */
    public final void playContent(boolean longText) {
        String normalize;
        isPaused();
        // Audio files take priority; the body text is spoken only for POIs without files.
        if (this.currentPoi.poi.getAudioFiles().size() > 0) {
            this.currentSource = PlaybackSource.MEDIA;
            playNextTrack();
            return;
        }
        if (this.currentPoi.poi.getBody() == null || this.currentPoi.poi.getBody().isEmpty()) {
            stopAll();
            return;
        }
        this.currentSource = PlaybackSource.TTS;
        app.audio.PlaybackQueue sentenceSpeaker = QueueHolder.instance;
        PoiMapItem poiMapItem = this.currentPoi;
        sentenceSpeaker.getClass();
        TtsHelper ttsHelper = TextNormalizer.ttsHelper;
        ttsHelper.speak(" ", null, null);
        if (longText || ((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("long_text", false)) {
            Poi poi = poiMapItem.poi;
            String body = poi.getBody();
            String bodyLong = poi.getBodyLong();
            StringBuffer stringBuffer = new StringBuffer();
            if (body != null) {
                stringBuffer.append(body);
            }
            if (bodyLong != null) {
                stringBuffer.append(bodyLong);
            }
            // An empty combined text skips HTML parsing and normalizes an empty string.
            normalize = TextNormalizer.normalize((!stringBuffer.toString().equals("") ? Html.fromHtml(stringBuffer.toString()) : "").toString());
        } else {
            CharSequence trimmed = "";
            String body = poiMapItem.poi.getBody();
            if (body != null) {
                CharSequence html = Html.fromHtml(body);
                if (html != null) {
                    // drop trailing whitespace only
                    int length = html.length();
                    while (length > 0 && Character.isWhitespace(html.charAt(length - 1))) {
                        length--;
                    }
                    trimmed = html.subSequence(0, length);
                }
            }
            normalize = TextNormalizer.normalize(trimmed.toString());
        }
        // Splits on comma, ideographic comma, period, ideographic full stop, question and
        // exclamation marks, dropping them. No split happens after a digit, or after a capital
        // followed by one or two word characters. Example: "Dr. Ray came. 3.5 km." gives "Dr. Ray
        // came" and " 3.5 km", with no split inside "Dr." or "3.5".
        String[] sentences = normalize.split("(?<!\\b\\p{Lu}\\w{1,2}|\\d)[\\,\\、\\.。\\?\\!]");
        sentenceSpeaker.sources.clear();
        for (String sentence : sentences) {
            sentenceSpeaker.sources.add(sentence);
        }
        // Resetting the index makes playNext begin from the first sentence of this POI.
        sentenceSpeaker.index = 0;
        sentenceSpeaker.playNext();
        if (isPaused()) {
            QueueHolder.instance.getClass();
            ttsHelper.speak(" ", null, null);
        }
    }

    public final void play(PoiMapItem poiMapItem) {
        poiMapItem.poi.getTitle();
        // State is set before startPoi so listeners and the later onPrepared see PLAYING; a FORCE
        // item sets PAUSED here instead.
        setState(PlayerState.PLAYING);
        startPoi(poiMapItem, false);
    }

    public final void togglePlayback() {
        // Only a non-paused player is toggled: PLAYING pauses and FREE replays the current POI,
        // while PAUSED stays paused.
        if (!isPaused()) {
            togglePauseOrPlay();
        }
    }

    public final void setState(PlayerState playerState) {
        playerState.name();
        // The field changes before listeners run, so a listener reading instance sees the new
        // state.
        this.state = playerState;
        if (this.stateListeners == null) {
            this.stateListeners = new ArrayList();
        }
        this.stateListeners.size();
        Iterator it = this.stateListeners.iterator();
        while (it.hasNext()) {
            TypedTag typedTag = (TypedTag) it.next();
            switch (typedTag.type) {
                case 0 -> ((RoutePoiPanel) typedTag.value).updatePlayState();
                default -> {
                    HotelInfoPoiViewHolder hotelInfoPoiViewHolder = (HotelInfoPoiViewHolder) typedTag.value;
                    hotelInfoPoiViewHolder.getClass();
                    // The hotel info section is only made visible here when playing; no branch
                    // hides it.
                    if (instance.isPlaying()) {
                        hotelInfoPoiViewHolder.infoSection.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public final void startPoi(PoiMapItem poiMapItem, boolean longText) {
        poiMapItem.poi.getTitle();
        this.currentPoi = poiMapItem;
        this.currentTrack = -1;
        // The route controller gets a message carrying the POI id before any content starts.
        RouteController.getInstance().dispatch(new MessageEvent(0, poiMapItem.poi.getId()));
        if (uiViews == null) {
            uiViews = new ArrayList();
        }
        Iterator it = uiViews.iterator();
        while (it.hasNext()) {
            LayoutIndexHolder layoutIndexHolder = (LayoutIndexHolder) it.next();
            switch (layoutIndexHolder.index) {
                case 0 -> {
                    AudioPlayerView audioPlayerView = (AudioPlayerView) layoutIndexHolder.layout;
                    ProgressBar progressBar = audioPlayerView.seekBar;
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                        audioPlayerView.timeText.setText(AudioPlayerView.formatTime(0L));
                        audioPlayerView.seekBar.ready = true;
                    }
                }
                default -> {
                    TTSPlayerView ttsPlayerView = (TTSPlayerView) layoutIndexHolder.layout;
                    ProgressBar progressBar = ttsPlayerView.seekBar;
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                        // Secondary progress is 3 percent of max with integer division: max 1000
                        // gives 30, and any max below 100 gives 0.
                        ttsPlayerView.seekBar.setSecondaryProgress(ttsPlayerView.seekBar.getMax() / 100 * 3);
                    }
                }
            }
        }
        // When TTS is initialized, this queues 2000 ms of silence and a space with an
        // ImageDownloader callback carrying longText. playContent is called directly only when TTS is not
        // initialized.
        if (TtsHelper.initialized) {
            TextToSpeech textToSpeech = TextNormalizer.ttsHelper.engine;
            if (textToSpeech != null) {
                textToSpeech.playSilence(2000L, TextToSpeech.QUEUE_ADD, null);
            }
            TextNormalizer.normalize(poiMapItem.poi.getTitle());
            CommentCallback.getInstance().say(" ", 0, new ImageDownloader(this, longText), null);
            return;
        }
        playContent(longText);
    }

    public final void reset() {
        MediaPlayerHolder mediaPlayerHolder = MediaPlayerHolder.instance;
        // The media player is paused, not released, so savedPosition holds its place until the
        // next prepare resets it.
        if (mediaPlayerHolder.isPlaying()) {
            mediaPlayerHolder.pause();
        }
        app.audio.PlaybackQueue sentenceSpeaker = QueueHolder.instance;
        sentenceSpeaker.getClass();
        TextNormalizer.ttsHelper.speak(" ", null, null);
        // Clearing the sentences keeps the sentence speaker from going on with this POI's text;
        // stopAll then frees the player and advances the schedulers.
        sentenceSpeaker.sources.clear();
        stopAll();
    }

    public final void togglePauseOrPlay() {
        this.state.name();
        this.currentSource.name();
        // Ordinals follow PlayerState declaration order: 0 PLAYING, 1 FREE, 2 PAUSED.
        int i = state.ordinal();
        MediaPlayerHolder mediaPlayerHolder = MediaPlayerHolder.instance;
        switch (i) {
            // PAUSED resumes: TTS through the sentence speaker's playNext, media through
            // MediaPlayerHolder.play from savedPosition; with source NONE only the state changes.
            case 2 -> {
                setState(PlayerState.PLAYING);
                PlaybackSource source = this.currentSource;
                if (source == PlaybackSource.TTS) {
                    QueueHolder.instance.playNext();
                    return;
                } else if (source == PlaybackSource.MEDIA) {
                    mediaPlayerHolder.play();
                    return;
                } else {
                    return;
                }
            }
            // PLAYING pauses; the media pause stores the position for a later resume.
            case 0 -> {
                setState(PlayerState.PAUSED);
                PlaybackSource source = this.currentSource;
                if (source == PlaybackSource.TTS) {
                    QueueHolder.instance.getClass();
                    TextNormalizer.ttsHelper.speak(" ", null, null);
                    return;
                } else if (source == PlaybackSource.MEDIA) {
                    mediaPlayerHolder.pause();
                    return;
                } else {
                    return;
                }
            }
            // FREE replays the current POI from its start; after stopAll currentPoi is null and
            // nothing happens.
            case 1 -> {
                PoiMapItem poiMapItem = this.currentPoi;
                if (poiMapItem != null) {
                    poiMapItem.poi.getTitle();
                    play(this.currentPoi);
                    return;
                }
                return;
            }
            default -> {
                FileLogger.logError("PoiPlayer", "togglePauseOrPlayCurrentPoi(): UNEXPECTED PoiPlayer STATE!!!: " + this.state);
                return;
            }
        }
    }
}
