/*
 * Shows a list of ILabelledImage items as cards in a RecyclerView through SearchResultViewHolder.
 * onCreateViewHolder picks a layout from layoutResId or displayConfig. onBindViewHolder styles the
 * card, shows a distance from valuesById, loads the image when the network is up, wires the click
 * handlers, and sizes the card from displayConfig's ratio when displayConfig is set. The holder
 * reaches the list, distances and display settings through its adapter field, so these public
 * fields are read at bind time and must be set before binding.
 */
package app.hotels.adapters;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoBeaconItemsGridActivity;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.HashMap;

import app.monitor.AppState;

public final class HotelBeaconItemsAdapter extends RecyclerView.Adapter {
    public ArrayList items;
    public HotelInfoBeaconItemsGridActivity activity;
    /**
     * Maps an item id to a Double distance that is shown with the meters suffix string. Items with
     * no entry, or a null map, show no distance.
     */
    public HashMap valuesById;
    public Integer layoutResId;
    public Tuning displayConfig;
    public HotelInfoBeaconItemsGridActivity hostActivity;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchResultViewHolder search = (SearchResultViewHolder) holder;
        // The item comes from the list of the adapter the holder was built with, and
        // onCreateViewHolder always passes this adapter.
        search.item = (ILabelledImage) search.adapter.items.get(position);
        HotelInfoBeaconItemsGridActivity activity = this.activity;
        float rimLightRadius = activity.getResources().getDimension(R.dimen.result_card_elevation);
        search.cardView.setCardElevation(rimLightRadius);
        float defaultCornerRadius = activity.getResources().getDimension(R.dimen.result_card_corner_radius);
        search.cardView.setRadius(defaultCornerRadius);
        // Info and thumbnail views are hidden for every item, and so is the title further down.
        // Only the distance, badge, icon, divider and subtitle can show.
        search.infoView.setVisibility(View.GONE);
        search.thumbnailView.setVisibility(View.GONE);
        if (search.adapter.valuesById != null && search.adapter.valuesById.get(search.item.getId()) != null) {
            search.distanceView.setVisibility(View.VISIBLE);
            // The distance is rounded to the nearest whole number. A distance of 0.4 rounds to 0
            // and shows as "<1" plus the suffix, while 12.6 shows as 13 plus the suffix.
            long v = Math.round(((Double) search.adapter.valuesById.get(search.item.getId())).doubleValue());
            if (v < 1) {
                search.distanceView.setText("<1" + activity.getString(R.string.distance_meters_suffix));
            }
            else {
                search.distanceView.setText(String.valueOf(v) + activity.getString(R.string.distance_meters_suffix));
            }
        } else {
            search.distanceView.setVisibility(View.GONE);
        }
        search.titleView.setTextAppearance(activity, R.style.result_title_text_appearance);
        search.titleView.setVisibility(View.GONE);
        search.divider.setVisibility(View.VISIBLE);
        int cardBackground = activity.getResources().getColor(R.color.result_card_background);
        search.cardView.setCardBackgroundColor(cardBackground);
        // Elevation is set a second time here, from the same dimension resource used at the start
        // of the method.
        float cardElevation = activity.getResources().getDimension(R.dimen.result_card_elevation);
        search.cardView.setCardElevation(cardElevation);
        search.titleView.setGravity(Gravity.CENTER);
        search.item.getImg();
        boolean networkAvailable = AppState.isNetworkAvailable();
        // The image is requested only while AppState reports a network; when offline, no Glide
        // request is started for this bind.
        if (networkAvailable) {
            StringBuilder fullUrl = new StringBuilder();
            fullUrl.append("https://media.example/pub");
            fullUrl.append(search.item.getImg());

            RequestBuilder<Drawable> glideRequest = Glide.with(activity).load(fullUrl.toString()).centerCrop();
            RequestBuilder<Drawable> withPlaceholder = glideRequest.placeholder(R.drawable.custom_node_image_placeholder);
            withPlaceholder.into(search.iconView);
        }
        if (search.subtitleView != null) {
            search.subtitleView.setText(search.item.getName());
        }
        // The holder itself becomes the row's click listener.
        if (search.rowView != null) {
            search.rowView.setOnClickListener(search);
        }
        // AppData looks up image info by the image name. A non-null result makes the badge visible
        // and clickable through a ClickHandler built from the activity, that value and 0.
        String tagOfImage = AppData.getInstance().getImageInfoByName(search.item.getImg());
        if (search.badgeView != null && tagOfImage != null) {
            search.badgeView.setVisibility(View.VISIBLE);
            search.badgeView.setOnClickListener(new ClickHandler(activity, tagOfImage, 0));
        } else if (search.badgeView != null) {
            search.badgeView.setVisibility(View.GONE);
            search.badgeView.setOnClickListener(null);
        }
        if (search.adapter.displayConfig != null) {
            int prevMarginWidth = 0;
            // With displayConfig.ratio 300, the row and subtitle are 300 px wide and the row is
            // 210 px tall. The subtitle gets (int)(210 * 0.23) = 48 px of height, and the icon
            // takes the remaining 162 px.
            int parentWidth = (int) search.adapter.displayConfig.ratio - prevMarginWidth;
            int finalWidth = parentWidth;
            int parentHeight = (int) (search.adapter.displayConfig.ratio * 0.7f);
            int titleViewHeight = (int) (parentHeight * 0.23f);
            int finalHeight = parentHeight;
            search.subtitleView.getLayoutParams().width = finalWidth;
            int finalHeight2 = titleViewHeight;
            search.subtitleView.getLayoutParams().height = finalHeight2;
            search.iconView.getLayoutParams().width = finalWidth;
            search.iconView.getLayoutParams().height = finalHeight - finalHeight2;
            search.rowView.getLayoutParams().width = finalWidth;
            search.rowView.getLayoutParams().height = finalHeight;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An explicit layoutResId takes precedence. Otherwise the layout depends on whether
        // displayConfig is set, which is the same condition that triggers the sizing branch in
        // onBindViewHolder.
        Integer layoutResId = this.layoutResId;
        if (layoutResId != null) {
            LayoutInflater layoutRes = LayoutInflater.from(parent.getContext());
            View inflatedView = layoutRes.inflate(layoutResId.intValue(), parent, false);
            return new SearchResultViewHolder(this, inflatedView);
        }
        else {

            if (displayConfig == null) {
                View inflatedView = androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.poi_card_layout, parent, false);
                return new SearchResultViewHolder(this, inflatedView);
            }
            else {

                View inflatedView = androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.beacon_item_layout, parent, false);
                return new SearchResultViewHolder(this, inflatedView);
            }

        }

    }

    @Override
    public final int getItemCount() {

        // Returns the current size of items, which must be set before the RecyclerView queries the
        // adapter.
        return this.items.size();
    }
}
