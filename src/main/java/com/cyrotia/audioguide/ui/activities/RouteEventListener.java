/*
 * Reacts to route-screen message events by type: 0 selects a POI, 2 shows the POI list, 1 and 3
 * hide it, and 4 opens a slideshow at a POI image. Type 1 also sets the sliding panel from the
 * player state. The listener ignores all events when its host is a JournalPlaybackActivity. It
 * reads and writes public fields of the host RouteActivity, such as pendingSelection and
 * initialPanelState.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.JournalPlaybackActivity;
import com.cyrotia.audioguide.ui.components.ArrowPanel;
import events.Event2;
import events.EventListener;
import events.MessageEvent;
import app.guide.model.PoiMapItem;
import guide.player.PoiPlayer;

/**
 * Handles all switches on the Route Screen.
 */
public final class RouteEventListener implements EventListener {

    public final RouteActivity activity;

    public RouteEventListener(RouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onEvent(Event2 event) {
        MessageEvent me = (MessageEvent) event;
        int event_id = me.type;

        if (activity instanceof JournalPlaybackActivity) {
            return;
        }

        String value = me.value;

        if(event_id == 0) {
            // a POI was selected
            RouteActivity routeActivity = activity;
            // While a user POI is being edited, the editor's route is refreshed before the
            // selection is handled.
            if (AppData.getInstance().getEditedUserPoi() != null) {
                routeActivity.routeEditorPanel.refreshRoute();
            }

            // The map and panel are updated only when no selection is pending; otherwise the event
            // has no further effect.
            if(routeActivity.pendingSelection == null) {
                routeActivity.mapFragment.selectPoi(value);
                PoiMapItem poiMapItem = AppData.getInstance().getPoiById(value);
                routeActivity.poiAdapter.getPosition(poiMapItem);

                // initialPanelState is used once: it defaults to ANCHORED when unset and is
                // cleared after showPoi, so a state set beforehand applies only to the next
                // selection.
                if(routeActivity.initialPanelState == null) {
                    routeActivity.initialPanelState = SlidingUpPanelLayout.PanelState.ANCHORED;
                }
                routeActivity.panelController.showPoi(poiMapItem, routeActivity.initialPanelState, false, false);
                routeActivity.initialPanelState = null;
            }
        } else if(event_id == 2) {
            activity.poiListView.setVisibility(View.VISIBLE);
        } else if(event_id == 3) {
            activity.poiListView.setVisibility(View.GONE);
            activity.arrowPanel.getState();
            ArrowPanel.Direction direction = ArrowPanel.Direction.hidden;
        } else if(event_id == 1) {

            PoiPlayer player = PoiPlayer.instance;
            // A free player hides the sliding panel, and a playing or paused one restores the
            // activity's current panel state. Any other player state leaves the panel as it is.
            if (player.isFree()) {
                activity.panelController.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            } else if (player.isPlaying() || player.isPaused()) {
                activity.panelController.slidingPanel.setPanelState(activity.currentPanelState());
            }

            activity.poiListView.setVisibility(View.GONE);
            activity.arrowPanel.getState();
            ArrowPanel.Direction direction = ArrowPanel.Direction.hidden;
        } else if(event_id == 4 && value != null && !value.isEmpty()) {

            RouteActivity routeActivity = activity;
            // value holds "poiId:imageIndex"
            String[] parts = value.split(":");
            if (parts.length >= 2) {
                String guid = parts[0];
                String indexStr = parts[1];
                int index = 0;
                try {
                    // An unparsable index leaves 0, so "abc:x" opens the slideshow at index 0.
                    index = Integer.parseInt(indexStr);
                } catch (NumberFormatException e) {
                }

                Intent intent = new Intent(routeActivity, SlideShowActivity.class);
                intent.putExtra("KEY_IMAGEINDEX", index);
                intent.putExtra("KEY_POI_ID", guid);
                routeActivity.startActivityForResult(intent,0);
            }
        }
    }
}
