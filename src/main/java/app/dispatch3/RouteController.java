/*
 * Process-wide event bus and location sink for route navigation. Listeners are kept per event
 * class in a map of lists; dispatch calls each listener for the event's exact class, and location
 * fixes go to the current navigator. Screen-off registers the activity for MessageEvent and
 * screen-on removes it, so the activity receives these messages only while the screen is off.
 * navigator starts null, so fixes have no effect until startEngine or initNavigator runs.
 */
package app.dispatch3;

import android.content.SharedPreferences;
import android.location.Location;

import app.audio.StateListener;
import app.dispatch3.engine.ActionHandler;
import app.dispatch3.engine.Clock;
import app.dispatch3.engine.OffRouteHandler;
import app.dispatch3.engine.PhaseEngine;
import app.dispatch3.engine.StepHandler;
import events.Event2;
import events.EventListener;
import events.MessageEvent;
import events.PoiEvent;
import events.XmlHelper;
import app.listeners.EventDispatcher;
import app.monitor.PlugListener;
import app.monitor.ScreenListener;
import app.prefs.PreferenceStore;
import com.cyrotia.audioguide.ui.activities.RouteEventListener;
import crashlog.FileLogger;
import location2.LocationObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class RouteController implements PlugListener, ScreenListener, LocationObserver {
    /**
     * Built lazily in getInstance; volatile so that double-checked locking publishes a complete
     * controller.
     */
    public static volatile RouteController instance;
    public RouteNavigator navigator;
    /**
     * Set to FINISH_REACHED when the singleton is built.
     */
    public RouteStatus status;
    /**
     * Keys are exact classes: dispatch looks up event.getClass(), so a listener registered for a
     * supertype is not called for a subclass event.
     */
    public HashMap listeners;
    public RouteEventListener activity;

    /**
     * The controller gets its status, map and two default listeners before it is written to
     * instance, so other threads never see a half-built one.
     */
    public static RouteController getInstance() {
        if (instance == null) {
            synchronized (RouteController.class) {
                if (instance == null) {
                    RouteController controller = new RouteController();
                    controller.status = RouteStatus.FINISH_REACHED;
                    controller.listeners = new HashMap();
                    controller.addListener(PoiEvent.class, new StateListener(controller, 7));
                    controller.addListener(XmlHelper.class, new EventDispatcher(8));
                    instance = controller;
                }
            }
        }
        return instance;
    }


    @Override
    public final void onLocation(Location location, boolean updated) {
        // Read into a local so the null check and the call use the same navigator.
        RouteNavigator current = this.navigator;
        if (current != null) {
            current.onLocation(location);
        }
    }


    @Override
    public final void onScreenOn() {
        if (this.activity != null) {
            removeListener(MessageEvent.class, this.activity);
        }
    }

    @Override
    public final void onHeadsetPlugged() {
    }

    @Override
    public final void onHeadsetUnplugged() {
    }

    @Override
    public final void onScreenOff() {
        if (this.activity != null) {
            addListener(MessageEvent.class, this.activity);
        }
    }

    /**
     * Creates the list the first time a class is used; the contains check uses equals, so adding
     * the same listener twice leaves one entry.
     */
    public final void addListener(Class cls, EventListener eventListener) {
        List list = (List) this.listeners.get(cls);
        if (list == null) {
            list = new ArrayList();
            this.listeners.put(cls, list);
        }
        if (!list.contains(eventListener)) {
            list.add(eventListener);
        }
    }

    /**
     * Listeners run in registration order; an Exception from one is logged with its class name and
     * the loop carries on, while Errors are not caught.
     */
    public final void dispatch(Event2 event) {
        List list = (List) this.listeners.get(event.getClass());
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                EventListener eventListener = (EventListener) it.next();
            }
            it = list.iterator();
            while (it.hasNext()) {
                EventListener listener = (EventListener) it.next();
                try {
                    listener.onEvent(event);
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("RouteController", "call listener error: " + (listener != null ? listener.getClass().getName() : " listener is null!!!"), e);
                }
            }
        }
    }

    /**
     * Does nothing when no list exists for the class.
     */
    public final void removeListener(Class cls, EventListener eventListener) {
        List list = (List) this.listeners.get(cls);
        if (list != null) {
            list.remove(eventListener);
        }
    }

    /**
     * engine is assigned last because the superclass constructor took it from createEngine while
     * phaseEngine was still null.
     */
    public final void startEngine() {
        // The base constructor builds the POI index and calls createEngine, which returns the
        // still-null phaseEngine at this point.
        AdvancedRouteNavigator routeNavigator = new AdvancedRouteNavigator(this);
        Clock clock = new Clock();
        new HashMap();
        new ArrayList();
        routeNavigator.clock = clock;
        routeNavigator.startHandler = new StepHandler(routeNavigator, 3);
        new StepHandler(routeNavigator, 5);
        routeNavigator.finishHandler = new StepHandler(routeNavigator, 1);
        routeNavigator.offRouteHandler = new ActionHandler(routeNavigator, 0);
        routeNavigator.deviationHandler = new ActionHandler(routeNavigator, 1);
        routeNavigator.segmentHandler = new StepHandler(routeNavigator, 0);
        routeNavigator.stopHandler = new OffRouteHandler(routeNavigator);
        routeNavigator.endpointHandler = new StepHandler(routeNavigator, 2);
        new StepHandler(routeNavigator, 4);
        // phaseEngine is assigned only here, after construction, so the earlier createEngine
        // result does not include it.
        routeNavigator.phaseEngine = new PhaseEngine(routeNavigator);
        // Each setting is read as an int and widened to double. The key spelling
        // engine_treshold_distance must stay as it is to match the stored preference.
        routeNavigator.thresholdDistance = ((SharedPreferences) PreferenceStore.instance.primary).getInt("engine_treshold_distance", 5);
        routeNavigator.endpointRadius = ((SharedPreferences) PreferenceStore.instance.primary).getInt("engine_segment_endpoint_radius", 30);
        routeNavigator.turnDistance = ((SharedPreferences) PreferenceStore.instance.primary).getInt("engine_turn_notification_distance", 30);
        routeNavigator.stopDistance = ((SharedPreferences) PreferenceStore.instance.primary).getInt("engine_route_stop_notification_distance", 30);
        // 10 km/h in metres per second
        routeNavigator.speedMps = 10000.0 / 3600.0;
        this.navigator = routeNavigator;
        // engine must be set before any fix reaches this navigator; startHandler replaces the null
        // that construction left.
        routeNavigator.engine = routeNavigator.startHandler;
    }

    /**
     * For the base class, createEngine returns the RouteEngine that the constructor already stored
     * in engine, so this assigns the same value again.
     */
    public final void initNavigator() {
        this.navigator = new RouteNavigator(this);
        this.navigator.engine = this.navigator.createEngine();
    }
}
