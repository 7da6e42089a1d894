/*
 * Handles three kinds of clicks on an EditPanel, picked by mode: hiding the panel content,
 * toggling the options area, or saving the edited title. Toggling on a FastMapActivity also
 * updates the navigation action, showing a go or a stop button depending on whether the panel's
 * point equals AppData's distance POI. Saving writes the title into the user's favorite for the
 * edited POI if one exists, else into the edited route point. It then saves through
 * FavoritesHelper and refreshes the map's favorites layer.
 */
package app.hotels.listeners;

import android.app.Activity;
import android.view.View;

import app.guide.model.PoiMapItem;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.PoiActionClickListener;
import com.cyrotia.audioguide.ui.components.hotels.EditPanel;
import com.cyrotia.mtg.model.mobile.favorites.Point;

public final class EditPanelClickListener implements View.OnClickListener {

    public final EditPanel panel;
    public final int mode;

    /**
     * Creates a new instance of EditPanelClickListener.
     *
     * @param editPanel the EditPanel to use.
     */
    public EditPanelClickListener(EditPanel editPanel, int mode) {
        this.mode = mode;
        this.panel = editPanel;
    }

    /**
     * Called when a View has been clicked.
     *
     * @param view the clicked View.
     */
    @Override
    public final void onClick(View view) {
        PoiMapItem poiMapItem;
        switch (mode) {
            case 0:
                this.panel.hideContent();
                break;
            case 1:
                EditPanel editPanel = this.panel;
                // The options layout's visibility decides the direction of the toggle: visible
                // means close, anything else means open.
                if (editPanel.optionsLayout.getVisibility() == View.VISIBLE) {
                    editPanel.hideContent();
                    if (editPanel.activity != null && (editPanel.activity instanceof FastMapActivity) && editPanel.poi != null) {
                        try {
                            // When closing on a FastMapActivity with a point, the options layout's
                            // last child is removed; an exception while removing is caught and
                            // ignored.
                            editPanel.optionsLayout.removeViewAt(editPanel.optionsLayout.getChildCount() - 1);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // Opening shows both the container and the options layouts.
                    editPanel.containerLayout.setVisibility(View.VISIBLE);
                    editPanel.optionsLayout.setVisibility(View.VISIBLE);
                    if (editPanel.activity != null && (editPanel.activity instanceof FastMapActivity) && (poiMapItem = editPanel.poi) != null) {
                        FastMapActivity fastMapActivity = (FastMapActivity) editPanel.activity;
                        // A true result picks the success icon and stop label, a false one the
                        // ready icon and go label; the same flag goes to PoiActionClickListener.
                        boolean equals = poiMapItem.equals(AppData.getInstance().getDistancePoi());
                        fastMapActivity.naviActionPanel.showAction(equals ? R.drawable.btn_navi_success : R.drawable.btn_navi_ready, equals ? R.string.navi_point_stop : R.string.navi_point_go, new PoiActionClickListener(fastMapActivity, equals, poiMapItem));
                    }
                }
                break;
            // Every mode other than 0 and 1 saves the title. The edited user POI is read first, so
            // AppData must hold one when this mode runs.
            default:
                String id = AppData.getInstance().getEditedUserPoi().poi.getId();
                PoiMapItem userFavorite = FavoritesHelper.getUserFavorite(id);
                EditPanel editPanel2 = this.panel;
                if (userFavorite != null) {
                    // A blank or whitespace-only title falls back to the default text resource;
                    // any other text is stored untrimmed.
                    if (editPanel2.titleEdit.getText().toString().trim().isEmpty()) {
                        userFavorite.poi.setTitle(editPanel2.getResources().getString(R.string.editPanel_USER_EDITED_DEFAULTTEXT));
                    } else {
                        userFavorite.poi.setTitle(editPanel2.titleEdit.getText() + "");
                    }
                    editPanel2.titleView.setText(userFavorite.poi.getTitle());
                    FavoritesHelper.saveFavoritePoi(userFavorite);
                    // After the save, AppData's edited POI is replaced by a new lookup of the same
                    // id.
                    AppData.getInstance().setEditedUserPoi(FavoritesHelper.getUserFavorite(id));
                    editPanel2.setEditMode(false);
                    // The point is selected on the map only when no distance POI is set; this cast
                    // needs the panel's context to be a FastMapActivity.
                    if (AppData.getInstance().getDistancePoi() == null) {
                        ((FastMapActivity) editPanel2.getContext()).selectPoi(userFavorite);
                    }
                } else {
                    // With no favorite for that id, the title goes to the edited route point
                    // instead. With no route point either, only the layer refresh below runs.
                    Point editedRoutePoint = AppData.getInstance().getEditedRoutePoint();
                    if (editedRoutePoint != null) {
                        if (editPanel2.titleEdit.getText().toString().trim().isEmpty()) {
                            editedRoutePoint.setName(editPanel2.getResources().getString(R.string.editPanel_USER_EDITED_DEFAULTTEXT));
                        } else {
                            editedRoutePoint.setName(editPanel2.titleEdit.getText() + "");
                        }
                        editPanel2.titleView.setText(editedRoutePoint.getName());
                        // The whole edited route from AppData is saved after the point is renamed.
                        FavoritesHelper.addFavoriteRoute(AppData.getInstance().getEditedUserRoute());
                        editPanel2.setEditMode(false);
                    }
                }
                // This cast runs on every save, so the panel's context must be a FastMapActivity
                // on the route path too; the layer is redrawn in its current mode only if it
                // exists.
                FastMapActivity fastMapActivity2 = (FastMapActivity) editPanel2.getContext();
                if (fastMapActivity2.favoritesLayer != null) {
                    fastMapActivity2.updateFavoritesLayer(fastMapActivity2.favoritesLayerMode);
                }
                break;
        }
    }
}
