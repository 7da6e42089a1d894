package app.dispatch3.engine;

import android.location.Location;

import app.dispatch3.AdvancedRouteNavigator;
import app.dispatch3.RouteStatus;

import com.cyrotia.mtg.model.mobile.DirectionsStep;
import com.cyrotia.mtg.model.mobile.LatLng;

import events.InstructionEvent;
import events.NavigationEvent;
import events.PoiAddedListener;
import events.PoiEvent;
import events.VoiceEvent;

/**
 * One phase of a guided route; kind picks it. 3: waiting for the user at the first waypoint.
 * 0 (and 4, 5): walking the segments, announcing each turn when the next waypoint is near and
 * leaving the route when it is farther than the navigator's off-route distance. 2: the last
 * segment, until the end point is reached. 1: finished. Every phase also keeps the poi
 * announcements of free walk.
 */
public final class StepHandler extends RouteEngine {

    public final AdvancedRouteNavigator advanced;
    public final int kind;
    boolean finished;

    public StepHandler(AdvancedRouteNavigator navigator, int kind) {
        super(navigator);
        this.advanced = navigator;
        this.kind = kind;
    }

    @Override
    public void onLocation(Location location) {
        PhaseEngine phase = advanced.phaseEngine;
        LatLng[] points = phase.waypoints();
        switch (kind) {
            case 3:
                if (points.length > 0 && PhaseEngine.distance(location, points[0]) <= advanced.endpointRadius) {
                    advanced.controller.status = RouteStatus.INPROGRESS;
                    phase.next = 1;
                    advanced.controller.dispatch(new NavigationEvent());
                    advanced.engine = points.length > 2 ? advanced.segmentHandler : advanced.endpointHandler;
                }
                break;
            case 2:
                if (points.length > 0 && PhaseEngine.distance(location, points[points.length - 1]) <= advanced.endpointRadius) {
                    advanced.controller.dispatch(new VoiceEvent());
                    advanced.engine = advanced.finishHandler;
                }
                break;
            case 1:
                if (!finished) {
                    finished = true;
                    advanced.controller.dispatch(new PoiEvent());
                }
                break;
            default:
                if (phase.next >= points.length) {
                    advanced.engine = advanced.endpointHandler;
                    break;
                }
                double distance = PhaseEngine.distance(location, points[phase.next]);
                if (distance <= advanced.turnDistance) {
                    DirectionsStep step = phase.stepAt(phase.next);
                    if (step != null) {
                        advanced.controller.dispatch(new InstructionEvent(step));
                    }
                    advanced.controller.dispatch(new PoiAddedListener(true));
                    phase.next++;
                    if (phase.next >= points.length - 1) {
                        advanced.engine = advanced.endpointHandler;
                    }
                } else if (distance > advanced.offRouteMeters) {
                    advanced.engine = advanced.offRouteHandler;
                    advanced.offRouteHandler.left = true;
                }
                break;
        }
        super.onLocation(location);
    }
}
