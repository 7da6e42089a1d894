/*
 * Runs the playback queue one entry at a time: currentItem is the entry in progress, and playNext
 * picks what follows when it ends. Pending utterances are spoken before any PlaybackItem. Items
 * start only when autoplay is on outside a free route, or when the head item is FORCE. POI items
 * end through PoiPlayer.stopAll, which calls playNext on every registered scheduler; TTS items end
 * through TtsProgressListener.onDone, which posts playNext on this scheduler's Handler.
 */
package guide.player;

import app.audio.CommentCallback;
import app.audio.QueueHolder;
import app.audio.TextNormalizer;
import app.audio.TtsHelper;
import app.dispatch3.ControllerHolder;
import app.dispatch3.NavigationNotifier;
import app.dispatch3.RouteController;
import app.dispatch3.RouteStatus;
import app.guide.model.PoiMapItem;
import app.prefs.PreferenceStore;
import app.route.RouteType;
import com.cyrotia.audioguide.data.AppData;

import android.content.SharedPreferences;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class PlaybackScheduler {
    public static PlaybackScheduler instance;
    public PlaybackItem currentItem;
    public Handler handler;
    public ArrayList listeners;

    public static synchronized PlaybackScheduler getInstance() {
        PlaybackScheduler playbackScheduler;
        synchronized (PlaybackScheduler.class) {
            if (instance == null) {
                PlaybackScheduler playbackScheduler2 = new PlaybackScheduler();
                // Reading PoiPlayer.instance runs PoiPlayer's static setup if needed, and adding
                // this scheduler to its list is what lets stopAll reach playNext.
                PoiPlayer poiPlayer = PoiPlayer.instance;
                if (poiPlayer.schedulers == null) {
                    poiPlayer.schedulers = new ArrayList();
                }
                poiPlayer.schedulers.size();
                poiPlayer.schedulers.add(playbackScheduler2);
                // The no-argument Handler binds to the Looper of the thread making the first
                // getInstance call, and that thread later runs the posted TTS completions.
                playbackScheduler2.handler = new Handler();
                instance = playbackScheduler2;
            }
            playbackScheduler = instance;
        }
        return playbackScheduler;
    }

    public final void skip() {
        PlaybackItem playbackItem = this.currentItem;
        if (playbackItem == null) {
            return;
        }
        // POI items are stopped through reset, which ends in stopAll and so calls playNext itself;
        // the TTS branch below has to call playNext directly.
        if (playbackItem.type == PlaybackType.POI) {
            PoiPlayer.instance.reset();
            return;
        }
        TextToSpeech textToSpeech = TextNormalizer.ttsHelper.engine;
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        playNext();
    }

    public final void playNext() {
        // Clearing currentItem first marks the scheduler idle, which PlaybackQueue checks before
        // speaking or starting anything.
        this.currentItem = null;
        if (!((LinkedList) PlaybackQueue.getInstance().entryQueue).isEmpty()) {
            // While a POI is playing or paused the utterance stays queued, to be picked up by a
            // later playNext once the player is FREE.
            if (PoiPlayer.instance.isFree()) {
                app.audio.PlaybackQueue sentenceSpeaker = QueueHolder.instance;
                String text = ((Utterance) ((LinkedList) PlaybackQueue.getInstance().entryQueue).poll()).text;
                sentenceSpeaker.getClass();
                CommentCallback.getInstance().say(text, 0, sentenceSpeaker.runnable, "#instruction");
                return;
            }
            return;
        }
        if (!((LinkedList) PlaybackQueue.getInstance().itemQueue).isEmpty()) {
            // Example: with autoplay off, the head item starts only if its priority is FORCE;
            // otherwise it waits in the queue and currentItem stays null.
            if ((((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("autoplay", false) && RouteType.of(AppData.getInstance().getSelectedRoute()) != RouteType.free) || ((PlaybackItem) ((LinkedList) PlaybackQueue.getInstance().itemQueue).getFirst()).priority == PlaybackPriority.FORCE) {
                startCurrent();
                return;
            }
            return;
        }
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ControllerHolder controllerHolder = (ControllerHolder) it.next();
            controllerHolder.getClass();
            // With both queues empty, each listener's navigation notifier has its dirty flag
            // cleared, except while the route status is FINISH_REACHED.
            if (RouteController.getInstance().status != RouteStatus.FINISH_REACHED) {
                NavigationNotifier navigationNotifier = controllerHolder.owner;
                if (navigationNotifier.dirty) {
                    navigationNotifier.dirty = false;
                }
            }
        }
    }

    /**
     * Precondition: the item queue must be non-empty. poll on an empty queue returns null and
     * playbackItem.type then throws NullPointerException.
     */
    public final void startCurrent() {
        PlaybackItem playbackItem = (PlaybackItem) ((LinkedList) PlaybackQueue.getInstance().itemQueue).poll();
        this.currentItem = playbackItem;
        PlaybackType playbackType = playbackItem.type;
        if (playbackType == PlaybackType.POI) {
            PoiMapItem poiMapItem = playbackItem.item;
            // A FORCE POI starts in PAUSED state with longText=true, which reads body plus bodyLong. A
            // normal POI goes through play(), which sets PLAYING and reads the short text unless
            // long_text is on.
            if (playbackItem.priority == PlaybackPriority.FORCE) {
                PoiPlayer poiPlayer = PoiPlayer.instance;
                poiPlayer.getClass();
                poiMapItem.poi.getTitle();
                poiPlayer.setState(PlayerState.PAUSED);
                poiPlayer.startPoi(poiMapItem, true);
                return;
            }
            PoiPlayer.instance.play(poiMapItem);
            return;
        }
        if (playbackType == PlaybackType.TTS) {
            // The normalized text serves both as the speech and as the utterance id; the listener
            // brings control back to playNext through this scheduler's Handler when speech is
            // done.
            String normalize = TextNormalizer.normalize(playbackItem.text);
            CommentCallback commentCallback = CommentCallback.getInstance();
            TtsProgressListener ttsProgressListener = new TtsProgressListener(this);
            ((TtsHelper) commentCallback.helper).speakWithListener(normalize, ttsProgressListener, normalize);
        }
    }
}
