/*
 * Turns each instruction event into an arrow on the host activity's arrow panel. It reads the
 * event source's HtmlInstructions and maps the instruction code to an ArrowPanel.Direction; for
 * turns it also uses the direction code. It then always calls setState, so missing instructions or
 * unmatched codes hide the arrow.
 */
package com.cyrotia.audioguide.ui.activities;

import com.cyrotia.audioguide.ui.components.ArrowPanel;
import com.cyrotia.mtg.model.mobile.HtmlInstructions;
import events.Event2;
import events.EventListener;
import events.InstructionEvent;

/**
 * Handles updating the direction arrow for the route guidance.
 */
public final class RouteInstructionListener implements EventListener {

    public final SlidingPanelActivity screen;

    public RouteInstructionListener(SlidingPanelActivity screen) {
        this.screen = screen;
    }

    @Override
    public final void onEvent(Event2 event) {

        InstructionEvent ie = (InstructionEvent) event;
        HtmlInstructions htmlInstructions = ie.source.getHtmlInstructions();

        SlidingPanelActivity slidingPanelActivity = screen;

        // hidden stays when instructions are null, when the instruction code is not 1 to 5, or
        // when a turn's direction code is neither 48 nor 32.
        ArrowPanel.Direction direction = ArrowPanel.Direction.hidden;

        if ((htmlInstructions != null)) {
            switch (htmlInstructions.getInstructionCode()) {
                // Codes 1 and 5 both give a forward arrow without looking at the direction code.
                case 1:
                case 5:
                    direction = ArrowPanel.Direction.forward;
                    break;
                // Codes 2, 3 and 4 pick plain, hard and slight turns; direction 48 picks the left
                // variant and 32 the right, so code 3 with 32 gives hard_right.
                case 2:
                    if (htmlInstructions.getDirectionCode() == 48) {
                        direction = ArrowPanel.Direction.left;
                    } else if (htmlInstructions.getDirectionCode() == 32) {
                        direction = ArrowPanel.Direction.right;
                    }
                    break;
                case 3:
                    if (htmlInstructions.getDirectionCode() == 48) {
                        direction = ArrowPanel.Direction.hard_left;
                    } else if (htmlInstructions.getDirectionCode() == 32) {
                        direction = ArrowPanel.Direction.hard_right;
                    }
                    break;
                case 4:
                    if (htmlInstructions.getDirectionCode() == 48) {
                        direction = ArrowPanel.Direction.slight_left;
                    } else if (htmlInstructions.getDirectionCode() == 32) {
                        direction = ArrowPanel.Direction.slight_right;
                    }
                    break;
            }
        }

        slidingPanelActivity.arrowPanel.setState(direction);
    }
}
