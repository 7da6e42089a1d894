/*
 * Labels a trip leg by transport type: legs that are not transit legs are "WALK", and a transit
 * leg gets a GTFS route type that is then mapped to a label.
 */
package app.listeners;

import com.conveyal.gtfs.GTFSFeed;
import com.graphhopper.Trip;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;

/** Maps a trip leg to the label of its transport type. */
public abstract class RouteTypeLabels {
    public static String routeTypeLabel(Trip.Leg leg) {
        if (!(leg instanceof Trip.PtLeg)) {
            return "WALK";
        } else {
            Trip.PtLeg ptLeg = (Trip.PtLeg) leg;
            String feed_id = ptLeg.feed_id;
            String route_id = ptLeg.route_id;
            int route_type = -1;
            // A route id of the form "type<N>" supplies a fallback type; for example "type3" gives
            // 3, while a non-numeric suffix leaves -1.
            if (route_id.startsWith("type")) {
                try {
                    route_type = Integer.valueOf(route_id.substring(4));
                } catch (NumberFormatException ex) {
                }
            }
            // When the current hopper has this leg's GTFS feed loaded, the route's own route_type
            // replaces the fallback. A route missing from the feed throws, the exception is
            // ignored, and the fallback is kept.
            if (GraphHopperHelper.getInstance().getCurrentHopper() != null) {

                GTFSFeed feed = GraphHopperHelper.getInstance().getCurrentHopper().getGtfsStorage().getGtfsFeeds().get(feed_id);

                if (feed != null) {
                    try {
                        route_type = feed.routes.get(route_id).route_type;
                    } catch (Exception ex1) {
                    }
                }
            }
            String route_type_label = "";
            // These are the standard GTFS codes. Codes 5 to 7 (cable tram, aerial lift and
            // funicular) all become "FUNICULAR", 11 (trolleybus) becomes "BUS", and 12 (monorail)
            // becomes "RAIL". A value of -1, or any other code, gives an empty label.
            if (route_type == 0) {
                route_type_label = "TRAM";
            } else if (route_type == 1) {
                route_type_label = "SUBWAY";
            } else if (route_type == 2) {
                route_type_label = "RAIL";
            } else if (route_type == 3) {
                route_type_label = "BUS";
            } else if (route_type == 4) {
                route_type_label = "FERRY";
            } else if ((route_type == 5) || (route_type == 6) || (route_type == 7)) {
                route_type_label = "FUNICULAR";
            } else if (route_type == 11) {
                route_type_label = "BUS";
            } else if (route_type == 12) {
                route_type_label = "RAIL";
            } else route_type_label = "";
            return route_type_label;
        }
    }
}
