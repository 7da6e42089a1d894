/*
 * Toggles a point of interest's favorite state on click. It looks up the item's poi id in
 * FavoritesHelper, removes or adds that id, and swaps the holder's favoriteButton icon to match
 * the new state.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import app.guide.model.PoiMapItem;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;

public final class FavoriteClickListener implements View.OnClickListener {
    public final RoutePoiPanel holder;
    public final PoiMapItem item;

    public FavoriteClickListener(RoutePoiPanel holder,  PoiMapItem item) {
        this.holder = holder;
        this.item = item;

    }


    @Override
    public final void onClick(View view) {
        // Each branch changes the stored favorites first, then sets the icon for the resulting
        // state: outline after removal, filled after adding.
        if (FavoritesHelper.isFavorite(item.poi.getId())) {
            FavoritesHelper.removeFavorite(item.poi.getId());
            holder.favoriteButton.setImageResource(R.drawable.ic_favorite_outline);
        } else {
            FavoritesHelper.addFavorite(item.poi.getId());
            holder.favoriteButton.setImageResource(R.drawable.ic_favorite_filled);
        }
    }
}
