/*
 * Event listener whose behaviour is picked by a kind code set at construction. Most kinds only
 * cast the event to an expected type, so an event of the wrong type ends in a ClassCastException.
 * Kind 2 reports a connection change to ConnectionHandler. Kind 6 derives speech text from a
 * routing instruction, falling back through several languages. Kind 7 selects a POI and toggles
 * playback in the shared PoiPlayer.
 */
package app.listeners;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.RouteMapFragment;
import com.cyrotia.mtg.codec.LanguageCode;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.mobile.HtmlInstructions;

import crashlog.FileLogger;
import guide.player.PoiPlayer;
import network.ConnectionHandler;

import java.util.Objects;

public final class EventDispatcher implements events.EventListener {
    public final int kind;

    public EventDispatcher(int kind) {
        this.kind = kind;
    }

    /**
     * Fixes kind to 2, so this listener takes the connection-change branch.
     */
    public EventDispatcher(RouteMapFragment routeMapFragment) {
        this.kind = 2;
    }


    @Override
    public void onEvent(final events.Event2 event) {
        switch (kind) {
            case 0:
                throw new ClassCastException();
            case 1:
                final events.PoiAddedListener poiEvent = (events.PoiAddedListener) event;
                break;
            case 2:
                final events.ConnectionEvent connEvent = (events.ConnectionEvent) event;
                connEvent.state.equals(events.ConnectionState.CONNECTED);
                ConnectionHandler.onConnectionChanged();
                break;
            case 3:
                final events.PoiEvent poiEvent1 = (events.PoiEvent) event;
                break;
            case 4:
                // Kinds 4 and 9 only check the event: a null event throws NullPointerException,
                // and anything else is ignored.
                Objects.requireNonNull(event);
                break;
            case 5:
                final events.SimpleEvent simpleEvent = (events.SimpleEvent) event;
                break;
            case 6:
                final events.InstructionEvent instructionEvent = (events.InstructionEvent) event;
                final HtmlInstructions htmlInstructions = instructionEvent.instruction.getHtmlInstructions();
                Objects.toString(htmlInstructions);

                // When the instruction has no HtmlInstructions, text generation is skipped
                // entirely.
                if (htmlInstructions != null) {
                    String text;
                    // Text is tried in this order: the destination's language; English if that
                    // lookup throws (for example a missing destination, or a language string with
                    // no matching Language constant); English again if the result is null; then
                    // the raw body.
                    if (htmlInstructions.isParsed()) {
                        try {
                            String destinationLanguage = AppData.getInstance().getDestination().getLanguage();
                            text = htmlInstructions.makeText(Language.valueOf(destinationLanguage).getLanguageCode());
                        } catch (final Exception e) {
                            // Fall back to English
                            text = htmlInstructions.makeText(Language.en.getLanguageCode());
                        }
                    } else {
                        // Unparsed instructions are logged and give null here, so they go through
                        // the English and raw-body fallbacks below.
                        FileLogger.logError("PlayerController", "NOT PARSED HtmlInstructions DETECTED: " + htmlInstructions.getBody());
                        text = null;
                    }
                    String textToSpeech = text;
                    if (textToSpeech == null) {
                        FileLogger.logError("PlayerController", "HtmlInstructions makeText failed: " + htmlInstructions.toString());
                        textToSpeech = htmlInstructions.makeText(LanguageCode.EN);
                    }
                    if (textToSpeech == null) {
                        textToSpeech = htmlInstructions.getBody();
                    }
                }
                break;
            case 7:
                final events.MapRouteEvent mapRouteEvent = (events.MapRouteEvent) event;
                // A null or empty poiId keeps the player's current POI, and playback is toggled in
                // both cases.
                if (mapRouteEvent.poiId != null && !mapRouteEvent.poiId.isEmpty()) {
                    PoiPlayer.instance.currentPoi = AppData.getInstance().getPoiById(mapRouteEvent.poiId);
                }
                PoiPlayer.instance.togglePauseOrPlay();
                break;
            case 8:
                Objects.requireNonNull(event);
                throw null;
            case 9:
                Objects.requireNonNull(event);
                break;
            default:
                final events.SimpleEvent otherEvent = (events.SimpleEvent) event;
                break;
        }
    }
}
