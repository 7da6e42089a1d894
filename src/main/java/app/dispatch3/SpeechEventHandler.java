/*
 * Event listener that vibrates through CallbackHolder, with the pattern chosen by kind:
 * triple-short for voice (0) and instruction (1) events, and long for error events (2) and for
 * list events (any other kind). Each branch casts the event, so an instance must receive the type
 * that matches its kind.
 */
package app.dispatch3;

import events.ErrorEvent;
import events.Event2;
import events.EventListener;
import events.InstructionEvent;
import events.ListEvent;
import events.VoiceEvent;
import app.haptics.VibrationPattern;

public final class SpeechEventHandler implements EventListener {
    public final int kind;
    public final CallbackHolder owner;

    public SpeechEventHandler(CallbackHolder callbackHolder, int kind) {
        this.kind = kind;
        this.owner = callbackHolder;
    }

    @Override
    public final void onEvent(Event2 event) {
        switch (this.kind) {
            case 0:
                ((VoiceEvent) event).getClass();
                CallbackHolder.vibrateIfEnabled(this.owner, VibrationPattern.TripleShort);
                return;
            case 1:
                ((InstructionEvent) event).getClass();
                CallbackHolder.vibrateIfEnabled(this.owner, VibrationPattern.TripleShort);
                return;
            case 2:
                ((ErrorEvent) event).getClass();
                CallbackHolder.vibrateIfEnabled(this.owner, VibrationPattern.Long);
                return;
            default:
                // An empty list gives no vibration.
                if (((ListEvent) event).items.size() > 0) {
                    CallbackHolder.vibrateIfEnabled(this.owner, VibrationPattern.Long);
                    return;
                }
                return;
        }
    }
}
