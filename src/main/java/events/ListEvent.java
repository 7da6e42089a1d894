package events;

import androidx.appcompat.widget.PoiListBuilder;

import app.dispatch3.engine.RouteEngine;
import app.guide.model.PoiMapItem;

import java.util.ArrayList;

/**
 * The pois near the user's position after a location update, with the engine that tells which
 * of them are in range and already announced, and a builder for the poi list to show.
 */
public final class ListEvent extends Event2 {

    public final ArrayList<PoiMapItem> items;
    public final RouteEngine checker;
    public final PoiListBuilder builder;

    public ListEvent(ArrayList<PoiMapItem> items, RouteEngine checker, PoiListBuilder builder) {
        this.items = items;
        this.checker = checker;
        this.builder = builder;
    }
}
