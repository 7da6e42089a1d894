/*
 * Route navigator whose handlers, phase engine, clock and distance settings are public fields, all
 * filled in by RouteController.startEngine after construction; location fixes are passed on to
 * whichever SpanSizeProvider is in engine.
 */
package app.dispatch3;

import android.location.Location;

import app.dispatch3.engine.ActionHandler;
import app.dispatch3.engine.Clock;
import app.dispatch3.engine.OffRouteHandler;
import app.dispatch3.engine.PhaseEngine;
import app.dispatch3.engine.StepHandler;
import app.layout.SpanSizeProvider;

public final class AdvancedRouteNavigator extends RouteNavigator {
    public StepHandler endpointHandler;
    public StepHandler startHandler;
    public StepHandler finishHandler;
    public ActionHandler offRouteHandler;
    public ActionHandler deviationHandler;
    public StepHandler segmentHandler;
    public OffRouteHandler stopHandler;
    public PhaseEngine phaseEngine;
    public Clock clock;
    /**
     * Filled by startEngine from integer preferences widened to double, with defaults of 5 for
     * this one and 30 for endpointRadius, turnDistance and stopDistance.
     */
    public double thresholdDistance;
    public double turnDistance;
    public double stopDistance;
    public double speedMps;
    public double endpointRadius;

    @Override
    public final void onLocation(Location location) {
        // The engine state is read before forwarding, so engine must be non-null before the first
        // fix; startEngine sets it to startHandler as its last step.
        engine.getState().name();
        location.toString();
        engine.onLocation(location);
    }

    @Override
    public final SpanSizeProvider createEngine() {
        // Called from the superclass constructor, when phaseEngine is still null.
        return phaseEngine;
    }

    public AdvancedRouteNavigator(RouteController routeController) {
        super(routeController);
    }
}
