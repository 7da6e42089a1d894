package events;

import com.cyrotia.mtg.model.mobile.DirectionsStep;

/**
 * The next turn of the route; instruction and source are the same directions step.
 */
public final class InstructionEvent extends Event2 {

    public final DirectionsStep instruction;
    public final DirectionsStep source;

    public InstructionEvent(DirectionsStep step) {
        this.instruction = step;
        this.source = step;
    }
}
