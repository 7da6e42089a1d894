/*
 * Routing server (stand-in for routing.example): calculateRoute walks between two points with
 * GraphHopper, on the foot graph it builds in memory from data/routing.example/<destinationId>.osm, and answers
 * the time, distance and way points that GraphHopperHelper reads; where no way joins them, it answers 404.
 */
package stubserver;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.ResponsePath;
import com.graphhopper.config.Profile;
import com.graphhopper.util.PointList;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class RoutingRoutes {
    private static final Map<String, GraphHopper> graphs = new HashMap<>();

    private RoutingRoutes() {
    }

    public static void register(ReplacementServer s) {
        s.route("routing.example", "/rest/datapub/calculateRoute", (m, p, b) -> {
            JSONObject q = new JSONObject(new String(b, StandardCharsets.UTF_8));
            JSONObject from = q.getJSONObject("startPoint");
            JSONObject to = q.getJSONObject("endPoint");
            GHResponse answer = graph(new File(s.dataDir(), "routing.example/" + q.getString("destinationId") + ".osm"))
                    .route(new GHRequest(from.getDouble("lat"), from.getDouble("lng"), to.getDouble("lat"), to.getDouble("lng"))
                            .setProfile("foot"));
            if (answer.hasErrors()) {
                return ReplacementServer.Answer.text(404, String.valueOf(answer.getErrors()));
            }
            ResponsePath path = answer.getBest();
            PointList points = path.getPoints();
            // decimals written as such, so the app's JSON reader gives doubles; time as an int
            StringBuilder wayPoints = new StringBuilder();
            for (int i = 0; i < points.size(); i++) {
                wayPoints.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT, "{\"lat\":%.7f,\"lng\":%.7f}",
                        points.getLat(i), points.getLon(i)));
            }
            return ReplacementServer.Answer.json(String.format(Locale.ROOT, "{\"time\":%d,\"distance\":%.3f,\"wayPoints\":[%s]}",
                    (int) path.getTime(), path.getDistance(), wayPoints));
        });
    }

    /** The area's graph, imported from its OSM file on first use (foot, as the app's graphs). */
    private static synchronized GraphHopper graph(File osm) {
        GraphHopper hopper = graphs.get(osm.getPath());
        if (hopper == null) {
            hopper = new GraphHopper().setOSMFile(osm.getPath()).setStoreOnFlush(false).setMinNetworkSize(0)
                    .setGraphHopperLocation(new File(System.getProperty("java.io.tmpdir"), "routing-" + osm.getName()).getPath())
                    .setProfiles(new Profile("foot").setVehicle("foot").setWeighting("fastest"));
            hopper.importOrLoad();
            graphs.put(osm.getPath(), hopper);
        }
        return hopper;
    }
}
