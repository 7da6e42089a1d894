/*
 * Turns a tap on a point's photo or video frame into route controller event 4, whose payload joins
 * the point's id and the tapped view's tag, for example "poi7:2".
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import app.dispatch3.RouteController;
import events.MessageEvent;
import app.guide.model.PoiMapItem;

public final class RouteItemClickListener implements View.OnClickListener {
    public final RoutePoiPanel panel;
    public final PoiMapItem poiItem;

    public RouteItemClickListener(final RoutePoiPanel panel, final PoiMapItem poiItem) {
        this.panel = panel;
        this.poiItem = poiItem;
    }

    @Override
    public final void onClick(final View v) {
        // The tag is the index that showPoi stores on each photo view, so the second part is 0 for
        // the first image and continues through the video frames.
        final String itemId = this.poiItem.poi.getId() + ":" + v.getTag();
        this.panel.activity.photoClicked = true;
        RouteController.getInstance().dispatch(new MessageEvent(4, itemId));
    }
}
