package events;

/**
 * The route ended: the controller marks the finish as reached and the route map redraws its
 * poi markers without waypoints.
 */
public final class PoiEvent extends Event2 {
}
