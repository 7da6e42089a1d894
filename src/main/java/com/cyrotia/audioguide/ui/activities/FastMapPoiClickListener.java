/*
 * Handles clicks on the map's POI popup buttons, with action choosing the button: 0 picks a map
 * position, 1 removes the POI from favourites, and any other value shares it.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import app.guide.model.PoiMapItem;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;

public final class FastMapPoiClickListener implements View.OnClickListener {

  public final int action;
  public final FastMapActivity activity;
  public final PoiMapItem poi;

  public FastMapPoiClickListener(FastMapActivity activity, PoiMapItem poi, int action) {
    this.action = action;
    this.activity = activity;
    this.poi = poi;
  }

  @Override
  public final void onClick(View view) {
    switch (action) {
      case 0:
        activity.popupPanel.hide();

        activity.showMessage(3000L, activity.getString(R.string.select_point_on_map));

        // The popup is hidden and a hint is shown for 3000 ms. The installed PositionSelectorImpl,
        // given this listener, handles the next position the user picks.
        AppData.getInstance().setPositionSelector(new PositionSelectorImpl(1, this));
        break;
      default:
        FavoritesHelper.shareFavoritePoi(poi, activity);

        activity.popupPanel.hide();
        break;

      case 1:
        PoiMapItem distancePoi = AppData.getInstance().getDistancePoi();
        // If the removed POI is the one distances are measured from, the distance display is
        // cleared first.
        if (poi.equals(distancePoi)) {
          AppData.getInstance().setDistancePoi(null);
          activity.distanceView.clear();
          activity.updateDistance();
          activity.refreshMap();
        }

        FavoritesHelper.removeFavoritePoi(poi);

        activity.updateFavoritesList(activity.favoritesMode);

        activity.popupPanel.hide();
        activity.popupPanel.clearSelection();
        break;
    }
  }
}
