/*
 * Reads GPX waypoints from a stream and appends each one to the points list, wrapped in a
 * MultiTypeListener whose target is a LatLng. The file is parsed in full, and nothing is appended
 * until every waypoint has been read. The points field is not initialised here, so the caller must
 * assign it before calling parseWaypoints.
 */
package location2;

import crashlog.Coordinates;

import app.haptics.MultiTypeListener;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

public final class GpxParser {

    public ArrayList points;

    public final void parseWaypoints(BufferedInputStream bufferedInputStream) throws IOException {
        // The stream is parsed as UTF-8 with jsoup's XML parser, and every wpt element is selected
        // wherever it sits in the document.
        Iterator it = Jsoup.parse(bufferedInputStream, "UTF-8", "", Parser.xmlParser()).select("wpt").iterator();
        ArrayList waypoints = new ArrayList();
        while (it.hasNext()) {
            Element element = (Element) it.next();
            // A missing lat or lon attribute gives an empty string, so parseDouble throws
            // NumberFormatException and ends the whole parse. Points stays untouched in that case
            // because appending only happens in the second loop.
            double latitude = Double.parseDouble(element.attr("lat"));
            double longitude = Double.parseDouble(element.attr("lon"));
            Element nameElement = element.children().select("name").first();
            if (nameElement != null) {
                nameElement.text();
            }
            Coordinates coordinates = new Coordinates();
            coordinates.latitude = latitude;
            coordinates.longitude = longitude;
            waypoints.add(coordinates);
        }
        // The second pass keeps document order and adds exactly one entry per wpt, so three
        // waypoints grow points by three.
        Iterator it2 = waypoints.iterator();
        while (it2.hasNext()) {
            Coordinates waypoint = (Coordinates) it2.next();
            ArrayList pointList = this.points;
            double d = waypoint.latitude;
            MultiTypeListener multiTypeListener = new MultiTypeListener(4, false);
            multiTypeListener.target = new LatLng(d, waypoint.longitude);
            pointList.add(multiTypeListener);
        }
    }
}
