/*
 * Handles taps on the FastMapActivity controls, with the mode fixed at construction choosing which
 * control. Taps drive route setting, zoom, compass reset, the menu, position selection, the route
 * and editable panels, and two speech recognizers. The route and panel modes delete a route only
 * after a yes/no dialog whose answer is handled by a DialogClickListener. Most actions read or
 * change the shared AppData singleton and fields of the activity. The default mode drops a
 * selection that is no longer shown and then redraws points of interest or favorites.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.res.Resources;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyrotia.audioguide.R;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import app.ui.dialog.DialogManagerHolder;
import app.listeners.DialogClickListener;
import app.guide.model.PoiMapItem;
import app.monitor.AppState;
import androidx.core.content.res.ResourcesCompat;

import java.util.List;
import java.util.Objects;

public final class FastMapClickListener implements View.OnClickListener {
    /**
     * Values 0 to 13 have their own cases, and any other value runs the marker and redraw logic in
     * the default branch.
     */
    public final int mode ;
    public final FastMapActivity activity ;

    public FastMapClickListener(FastMapActivity activity ,int mode) {
        this.mode = mode ;
        this.activity = activity ;
    }

    @Override
    public final void onClick(View view) {
        FastMapActivity mapActivity = this.activity ;
        switch (this.mode) {
            case 0:
                // The same button toggles route setting: it starts when AppData is not setting a
                // route and stops otherwise.
                if (!AppData.getInstance().isSettingRoute()) {
                    mapActivity.startRouteSetting(true);
                } else {
                    mapActivity.stopRouteSetting();
                }
                return;
            case 1:
                view.startAnimation(AGActionBarActivity.clickAnimation);
                ((VtmMapViewAdapter)mapActivity.mapView).zoomIn() ;
                mapActivity.mapView.getZoomLevel() ;
                return ;
            case 2:
                view.startAnimation(AGActionBarActivity.clickAnimation);
                ((VtmMapViewAdapter)mapActivity.mapView).zoomOut() ;
                mapActivity.mapView.getZoomLevel() ;
                return ;
            case 3:
                view.startAnimation(AGActionBarActivity.clickAnimation);
                // The live position is used first, and the last known location only when there is
                // no live position.
                final LatLng currentPosition = AppState.instance.getPosition() ;
                final LatLng myLocation = currentPosition == null
                        ? AppState.instance.getLastLocation()
                        : currentPosition ;
                if (myLocation == null) {
                    AGActionBarActivity.showToast(mapActivity.getResources().getString(R.string.no_loc_data));
                }
                else {
                    // Without a destination there is no map area to check against, so the user is
                    // asked to choose a city.
                    if (AppData.getInstance().getDestination() != null) {
                        // Online, the map centers on the user with no area check.
                        if (AppState.isNetworkAvailable()) {
                            FastMapActivity.centerOnMyLocation(mapActivity, null);
                        }
                        else {
                            // Offline: only move there when the location lies inside the downloaded map
                            final List<com.cyrotia.mtg.model.mobile.MapArea> maps = AppData.getInstance().getDestination().getMaps() ;
                            // Only the first map area of the destination is checked. A null or
                            // empty list, or a null first area, counts as outside.
                            if (maps != null && maps.size() > 0) {
                                final MapArea mapArea = maps.get(0) ;
                                if (mapArea != null ) {
                                    final double lat = myLocation.getLat() ;
                                    final double lng = myLocation.getLng() ;
                                    BoundingBox boundingBox = mapArea.getBoundingBox() ;
                                    // The bounds are strict, so a point exactly on an edge counts
                                    // as outside. For example, with west 13, east 14, south 52 and
                                    // north 53, a location at (52.5, 13.4) is centered, while one
                                    // at lat 53.0 gets the outside-area toast.
                                    if (lng < boundingBox.getEast() && lng > boundingBox.getWest()
                                            && lat < boundingBox.getNorth()
                                            && lat > boundingBox.getSouth()) {
                                        FastMapActivity.centerOnMyLocation(mapActivity, null);
                                    }
                                    else {
                                        AGActionBarActivity.showToast(mapActivity.getResources().getString(R.string.outside_destination_area));
                                    }
                                }
                                else {
                                    AGActionBarActivity.showToast(mapActivity.getResources().getString(R.string.outside_destination_area));
                                }
                            }
                            else {
                                AGActionBarActivity.showToast(mapActivity.getResources().getString(R.string.outside_destination_area));
                            }
                        }
                    }
                    else {
                        AGActionBarActivity.showToast(mapActivity.getResources().getString(R.string.title_choose_city));
                    }
                }
                return ;
            case 4:
                // Rotation 0 turns the map back to its default orientation.
                mapActivity.mapView.setMapRotation(0.0f);
                return ;
            case 5:
                mapActivity.onMenuButtonClick();
                return ;
            case 6:
                // The button's activated state records whether selection is on. Switching it off
                // clears the AppData selector, switches the icon to off and clears the shown
                // selection.
                if (mapActivity.positionSelectorButton.isActivated()) {
                    AppData.getInstance().setPositionSelector(null);
                    mapActivity.positionSelectorButton.setActivated(false);
                    FloatingActionButton selectorButton = mapActivity.positionSelectorButton ;
                    Resources resources = mapActivity.getResources();
                    // requireNonNull throws if the drawable cannot be loaded, so the icon is never
                    // set to null.
                    selectorButton.setIconDrawable(Objects.requireNonNull(ResourcesCompat.getDrawable(resources, R.drawable.position_selector_off , null)));
                    mapActivity.clearPositionSelection() ;
                }
                else {
                    mapActivity.positionSelectorButton.setActivated(true);
                    FloatingActionButton selectorButton = mapActivity.positionSelectorButton ;
                    Resources resources = mapActivity.getResources();
                    selectorButton.setIconDrawable(Objects.requireNonNull(ResourcesCompat.getDrawable(resources, R.drawable.position_selector_on , null)));
                    final UserRoute editedUserRoute = AppData.getInstance().getEditedUserRoute() ;
                    // When the edited route already has points, its first point is shown as the
                    // selected position.
                    if (editedUserRoute != null && !editedUserRoute.getPoints().isEmpty()) {
                        final Point point = (Point) editedUserRoute.getPoints().get(0) ;
                        mapActivity.showSelectedPosition(new LatLng(point.getLat(), point.getLng()));
                    }
                    else {
                        // With no points, a three-second hint is shown. The map center is
                        // preselected only when a route is being edited.
                        mapActivity.showMessage(3000L, mapActivity.getString(R.string.select_point_on_map));
                        if (editedUserRoute != null) {
                            mapActivity.showSelectedPosition(mapActivity.mapView.getMapCenter());
                        }
                    }
                    // The new selector is installed after the button and icon are updated. It is a
                    // PositionSelectorImpl with mode 0 that holds this listener, and the off
                    // branch sets AppData's selector back to null.
                    AppData.getInstance().setPositionSelector(new PositionSelectorImpl(0 , this));
                }
                return ;
            case 7:
                // The editable panel is reset before edit mode is switched on, so editing starts
                // from a cleared panel.
                mapActivity.editablePanel.reset();
                mapActivity.editablePanel.setEditMode(true);
                return ;
            case 8:
                // The two microphones exclude each other. A tap stops this recognizer if it is
                // listening, and otherwise it starts only while the other one is idle.
                if (mapActivity.firstListening) {
                    mapActivity.firstSpeechRecognizer.stopListening();
                    mapActivity.firstListening = false;
                    mapActivity.binding.firstMicButton.setImageDrawable(ContextCompat.getDrawable(mapActivity.hostActivity, R.drawable.mic_idle));
                }
                else if (!mapActivity.secondListening) {
                    // A result other than 0 (PERMISSION_GRANTED) asks for RECORD_AUDIO with
                    // request code 100, and listening does not start on this tap. Mode 13 uses
                    // code 101, which tells the two microphones' results apart.
                    if (ContextCompat.checkSelfPermission(mapActivity.hostActivity ,  "android.permission.RECORD_AUDIO") != 0) {
                        ActivityCompat.requestPermissions(mapActivity.hostActivity,new String[]{"android.permission.RECORD_AUDIO"} , 100);
                    } else {
                        // The flag and the listening icon are set only after startListening is
                        // called, so they follow the recognizer's state.
                        mapActivity.firstSpeechRecognizer.startListening(mapActivity.firstRecognizerIntent);
                        mapActivity.firstListening = true;
                        mapActivity.binding.firstMicButton.setImageDrawable(ContextCompat.getDrawable(mapActivity.hostActivity, R.drawable.mic_listening));
                    }
                }
                return ;
            case 9:
                mapActivity.routePanel.refresh();
                UserRoute routeToDelete = AppData.getInstance().getEditedUserRoute() ;
                // The route panel is refreshed before the dialog is built. The confirmation text
                // appends the edited route's name, and a yes/no answer goes to DialogClickListener
                // with mode 5.
                DialogManagerHolder.instance.createTwoButtonDialog(
                        view.getContext(), "",
                        mapActivity.getResources().getString(R.string.confirm_delete_item) + " " + routeToDelete.getName(),
                        view.getContext().getString(R.string.answer_yes),
                        view.getContext().getString(R.string.answer_no),
                        new DialogClickListener(this, 5), null, R.layout.dialog_yes_no).show();
                return ;
            case 10:
                mapActivity.routePanel.setEditMode(true);
                mapActivity.routePanel.refresh();
                return ;
            case 11:
                mapActivity.routePanel.refresh();
                UserRoute routeToClear = AppData.getInstance().getEditedUserRoute() ;
                // This builds the same confirmation as mode 9, but the answer goes to
                // DialogClickListener with mode 6 instead of 5.
                DialogManagerHolder.instance.createTwoButtonDialog(view.getContext(),
                        "",
                        mapActivity.getResources().getString(R.string.confirm_delete_item) + " " + routeToClear.getName(),
                        view.getContext().getString(R.string.answer_yes),
                        view.getContext().getString(R.string.answer_no),
                        new DialogClickListener(this, 6), null , R.layout.dialog_yes_no).show();
                return ;
            case 12:
                mapActivity.routePanel.setEditMode(true);
                mapActivity.routePanel.refresh();
                return ;
            case 13:
                // Mode 13 mirrors mode 8 for the second recognizer. It only starts while the first
                // one is idle and uses permission request code 101.
                if (mapActivity.secondListening) {
                    mapActivity.secondSpeechRecognizer.stopListening();
                    mapActivity.secondListening = false;
                    mapActivity.binding.secondMicButton.setImageDrawable(ContextCompat.getDrawable(mapActivity, R.drawable.mic_idle));
                } else if (!mapActivity.firstListening) {
                    if (ContextCompat.checkSelfPermission(mapActivity.hostActivity, "android.permission.RECORD_AUDIO") != 0) {
                        ActivityCompat.requestPermissions(mapActivity.hostActivity, new String[]{"android.permission.RECORD_AUDIO"} , 101);
                    } else {
                        mapActivity.secondSpeechRecognizer.startListening(mapActivity.secondRecognizerIntent);
                        mapActivity.secondListening = true;
                        mapActivity.binding.secondMicButton.setImageDrawable(ContextCompat.getDrawable(mapActivity, R.drawable.mic_listening));
                    }
                }
                return;
            default:
                // A selected marker that would no longer be drawn is deselected, both in AppData
                // and on the map, before the redraw.
                if (mapActivity.selectedMarker != null) {
                    // With no POI filter, or when the marker is not a PoiMapItem, the marker is
                    // kept only if its object is among visibleObjects.
                    if (mapActivity.filteredPoiIds == null || mapActivity.filteredPoiIds.isEmpty() || !(mapActivity.selectedMarker.getRelatedObject() instanceof PoiMapItem)) {
                        if (!mapActivity.visibleObjects.contains(mapActivity.selectedMarker.getRelatedObject())) {
                            AppData.getInstance().setSelectedPoiId(null);
                            mapActivity.selectMarker(null);
                        }
                    } else if (!mapActivity.filteredPoiIds.contains(((PoiMapItem) mapActivity.selectedMarker.getRelatedObject()).poi.getId())) {
                        AppData.getInstance().setSelectedPoiId(null);
                        mapActivity.selectMarker(null);
                    }
                }
                // Favorites mode redraws favorites, and otherwise the points of interest are
                // redrawn.
                if (!AppData.getInstance().isFavoritesMode()) {
                    mapActivity.showPois(true);
                } else {
                    mapActivity.showFavorites(true);
                }
        }
    }

}
