/*
 * Toggles a POI's favourite state from the map popup. A non-favourite is added at once, while a
 * favourite brings up a yes/no removal dialog that is given this listener and code 4.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import app.guide.model.PoiMapItem;
import app.listeners.DialogClickListener;
import app.ui.dialog.DialogManagerHolder;
import com.cyrotia.audioguide.R;

public final class PoiActionClickListener implements View.OnClickListener {

  public final FastMapActivity activity;
  public final boolean favorite;
  public final PoiMapItem poi;

  public PoiActionClickListener(FastMapActivity activity, boolean favorite, PoiMapItem poi) {
    this.activity = activity;
    this.favorite = favorite;
    this.poi = poi;
  }

  @Override
  public final void onClick(View view) {
    if (!favorite) {
      activity.addFavoritePoi(poi);
    } else {
      DialogManagerHolder.instance.createTwoButtonDialog(view.getContext(), "", activity.getResources().getString(R.string.remove_favorite_poi_question), 
              view.getContext().getString(R.string.answer_yes), view.getContext().getString(R.string.dest_no), new DialogClickListener(this, 4)
              , null, R.layout.dialog_yes_no).show();
    }

    // The popup is hidden and the POI refreshed right after the click, before any answer to the
    // dialog.
    activity.popupPanel.hide();
    activity.refreshPoi(poi);
  }
}
