/*
 * Route event listener whose behaviour is fixed by kind, as NavigationNotifier registers it: 0 for
 * POI-added events, 1 for voice events, 2 for error events and 3 for POI list events. Voice events
 * queue the localized arrival message. List events queue the title of each in-range auto-play POI
 * and may then start the audio player. It reads the owning notifier's player, focus manager and
 * application fields, as well as the global preference and app-state singletons.
 */
package app.dispatch3;

import app.audio.AudioFocusManager;
import app.audio.AudioPlayer;
import events.ErrorEvent;
import events.Event2;
import events.EventListener;
import events.ListEvent;
import events.PoiAddedListener;
import events.VoiceEvent;
import app.guide.model.PoiMapItem;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import guide.player.PlaybackQueue;
import guide.player.Utterance;

import android.content.SharedPreferences;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;

public final class EventHandler implements EventListener {
    public final int kind;
    public final NavigationNotifier owner;

    public EventHandler(NavigationNotifier navigationNotifier, int kind) {
        this.kind = kind;
        this.owner = navigationNotifier;
    }

    @Override
    public final void onEvent(Event2 event) {
        // Each instance handles one event type, so the cast in its branch must match what it is
        // registered for; a mismatch throws ClassCastException, which RouteController.dispatch
        // catches and logs.
        switch (this.kind) {
            case 0:
                ((PoiAddedListener) event).getClass();
                ((AudioFocusManager) this.owner.current).getClass();
                return;
            case 1:
                VoiceEvent voiceEvent = (VoiceEvent) event;
                NavigationNotifier navigationNotifier = this.owner;
                navigationNotifier.getClass();
                // In the audio layout, the notifier's listeners field holds the application, which
                // is used here as the context for resolving the arrival string resource.
                PlaybackQueue.getInstance().enqueue(new Utterance(ResourceProvider.getInstance().getPackageLocaleResource((AGApplication) navigationNotifier.listeners, R.string.arrived_message)));
                return;
            case 2:
                ((ErrorEvent) event).getClass();
                throw null;
            default:
                // Any kind other than 0 to 2 lands here; NavigationNotifier registers kind 3 for
                // ListEvent.
                ListEvent listEvent = (ListEvent) event;
                if (listEvent.items.size() > 0) {
                    boolean announced = false;
                    for (Object element : listEvent.items) {
                        PoiMapItem item = (PoiMapItem) element;
                        Boolean.valueOf(listEvent.checker.isInRange(item));
                        item.poi.getTitle();
                        Boolean.valueOf(listEvent.checker.isNotified(item));
                        ((SharedPreferences) PreferenceStore.instance.primary).getBoolean("repeat_poi_notification", false);
                        if (listEvent.checker.isInRange(item) && !listEvent.checker.isNotified(item)) {
                            ((SharedPreferences) PreferenceStore.instance.primary).getBoolean("repeat_poi_notification", false);
                        }
                        // The announce test below also requires that the item is already notified
                        // or that repeat_poi_notification is on; for example, an in-range
                        // auto-play POI that is not yet notified, with repeat off, is skipped.
                        item.poi.isAutoPlay();
                        // announce auto-play POIs in range while the app is active or the screen is off
                        if ((item.poi.isAutoPlay() && listEvent.checker.isInRange(item)) && ((listEvent.checker.isNotified(item) || ((SharedPreferences) PreferenceStore.instance.primary).getBoolean("repeat_poi_notification", false)) && (AppState.instance.active || !AppState.instance.powerManager.isScreenOn()))) {
                            // In journal playback mode nothing is queued, and announced stays
                            // false for that item.
                            if (!AppData.getInstance().isJournalPlaybackMode()) {
                                PlaybackQueue.getInstance().enqueue(new Utterance(item.poi.getTitle()));
                                announced = true;
                            }
                        }
                    }
                    // Playback is started here only when at least one title was queued, the player
                    // is idle and speech_always is false; its default is true, so by default play
                    // is not called.
                    if (announced) {
                        NavigationNotifier notifier = this.owner;
                        if (!((AudioPlayer) notifier.source).isPlaying() && !((SharedPreferences) PreferenceStore.instance.primary).getBoolean("speech_always", true)) {
                            ((AudioPlayer) notifier.source).play();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
