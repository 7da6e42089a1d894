/*
 * Hosts RouteListFragment and reacts to its route selections. Every selection first clears the
 * playback queue and skips the current playback. Launching another activity is gated by two flags,
 * AppState.instance.ready and restoringState. A selection replayed while restoring from saved
 * state therefore opens nothing, and onResume clears both flags for later clicks. onCreate also
 * detects the two-pane layout and may ask to install text-to-speech when no engine exists.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.audio.TextNormalizer;
import app.audio.TtsHelper;
import app.ui.dialog.DialogManagerHolder;
import app.listeners.DialogClickListener;
import app.guide.model.Route2;
import app.guide.model.RouteBase;
import app.monitor.AppState;
import guide.player.PlaybackQueue;
import guide.player.PlaybackScheduler;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRouteActivity;

import java.util.Map;

/**
 * In two-pane layouts a selection fills the embedded RouteInfoFragment. Otherwise it opens
 * the route map (HotelInfoRouteActivity) or RouteDetailActivity.
 */
public class RouteListActivity extends AGActionBarActivity implements RouteSelectionListener {
    /**
     * True when the layout contains route_detail_container.
     */
    public boolean twoPane;
    public RouteInfoFragment routeInfoFragment;
    /**
     * True when created from saved state. The fragment's onActivityCreated re-activates the saved
     * position during creation, and this flag stops that replay from launching an activity.
     */
    public boolean restoringState;

    @Override // com.cyrotia.audioguide.ui.activities.RouteSelectionListener
    public final void onRouteSelected(String position) {
        // Playback is stopped first in both modes, even when the selection ends up opening
        // nothing.
        PlaybackQueue.getInstance().clearQueue();
        PlaybackScheduler.getInstance().skip();
        RouteBase route = null;
        if (this.twoPane) {
            try {
                String key = null;
                for (Map.Entry<String, Integer> entry : AppData.getInstance().getRoutesStringIdsToIntegers().entrySet()) {
                    // position is a list position as text. It maps to a string id first and falls back
                    // to the list index. Only the first parse is inside the try.
                    if (entry.getValue().equals(Integer.valueOf(Integer.parseInt(position)))) {
                        key = entry.getKey();
                        break;
                    }
                }
                if (key != null) {
                    route = AppData.getInstance().getRoute(key);
                }
            } catch (Exception unused) {
            }
            if (route == null) {
                route = AppData.getInstance().getRoutes().get(Integer.parseInt(position));
            }
            this.routeInfoFragment.showRoute(route);
            return;
        }
        // Single-pane only. The selected route from AppData decides whether to open the map
        // instead of the detail screen.
        RouteBase selectedRoute = AppData.getInstance().getSelectedRoute();
        if (selectedRoute != null) {
            try {
                String key2 = null;
                for (Map.Entry<String, Integer> entry2 : AppData.getInstance().getRoutesStringIdsToIntegers().entrySet()) {
                    if (entry2.getValue().equals(Integer.valueOf(Integer.parseInt(position)))) {
                        key2 = entry2.getKey();
                        break;
                    }
                }
                if (key2 != null) {
                    route = AppData.getInstance().getRoute(key2);
                }
            } catch (Exception unused2) {
            }
            if (route == null) {
                route = AppData.getInstance().getRoutes().get(Integer.parseInt(position));
            }
            // Reselecting the already selected route goes straight to the route map (HotelInfoRouteActivity). Either guard
            // blocks launching, including during state restore.
            if (route.routeId == selectedRoute.routeId && !AppState.instance.ready && !this.restoringState) {
                startActivity(new Intent(this, HotelInfoRouteActivity.class));
                AppState appState = AppState.instance;
                // After a launch both gates are cleared.
                appState.ready = false;
                this.restoringState = false;
                return;
            }
        }
        // Otherwise opens the detail screen, passing the position text on as item_id so
        // RouteInfoFragment resolves it the same way.
        if (!AppState.instance.ready && !this.restoringState) {
            Intent intent = new Intent(this, RouteDetailActivity.class);
            intent.putExtra("item_id", position);
            startActivity(intent);
            AppState appState2 = AppState.instance;
            appState2.ready = false;
            this.restoringState = false;
        }
    }

    @Override // android.app.Activity
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // When the result for request 103 arrives, text-to-speech is initialised again with the
        // application context.
        if (requestCode == 103) {
            TtsHelper.init(getApplicationContext());
        }
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.restoringState = bundle != null;
        setContentView(R.layout.activity_route_list);
        setSupportActionBar((Toolbar) findViewById(R.id.route_detail_toolbar));
        // The detail container exists only in the two-pane layout.
        if (findViewById(R.id.route_detail_container) != null) {
            this.twoPane = true;
            this.routeInfoFragment = new RouteInfoFragment(0);
            // replace removes any fragment already in the container, so only the new
            // RouteInfoFragment is shown there.
            getFragmentManager().beginTransaction().replace(R.id.route_detail_container, this.routeInfoFragment).commit();
            ((RouteListFragment) getFragmentManager().findFragmentById(R.id.route_list_fragment)).getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        // No prompt when an engine already exists, when TTS counts as installed, or when there is
        // no network.
        if (TextNormalizer.ttsHelper.engine != null) {
            return;
        }
        AppState appState = AppState.instance;
        appState.getClass();
        if (AppState.isTtsInstalled() || !AppState.isNetworkAvailable()) {
            return;
        }
        DialogManagerHolder.instance.createThreeButtonDialog(this, R.string.language_change_title, R.string.ttsNotInstalled, R.string.install, android.R.string.no, new DialogClickListener(this, 11)).show();
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        AppState appState = AppState.instance;
        // Clears both launch gates, so selections after the activity is visible can open screens
        // again.
        appState.ready = false;
        this.restoringState = false;
    }
}
