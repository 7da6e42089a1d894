/*
 * Feeds a RecyclerView of mixed search results, namely group headers and labelled image items,
 * into rows built from one layout and held by SearchItemHolder. onBindViewHolder first hides the
 * optional parts of a recycled row, then styles it either as a flat header whose look depends on
 * its header type or as an image card with a name, an optional info link and an optional fixed
 * size. The adapter also carries the grid activity the holder uses for clicks; when that is null,
 * clicks go the tag route instead.
 */
package app.hotels.adapters;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSearchItemsGridActivity;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public final class SearchItemsAdapter extends RecyclerView.Adapter {

    /**
     * The same list the click handler changes in place, so getItemCount and the notify calls stay
     * in step with it.
     */
    public final ArrayList items;
    /**
     * Used for resources and colours while binding; kept apart from gridActivity, which alone
     * decides how the holder handles clicks and may be null.
     */
    public final HotelInfoSearchItemsGridActivity context;
    public final Integer layoutId;
    /**
     * Optional sizing; when null, image and subtitle keep the sizes from the layout.
     */
    public final Tuning sizeConfig;
    public final HotelInfoSearchItemsGridActivity gridActivity;

    public SearchItemsAdapter(HotelInfoSearchItemsGridActivity gridActivity, ArrayList list, Tuning config, HotelInfoSearchItemsGridActivity activity) {
        this.context = gridActivity;
        this.items = list;
        this.layoutId = R.layout.search_item_layout;
        this.sizeConfig = config;
        this.gridActivity = activity;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchItemHolder holder1 = (SearchItemHolder) holder;
        SearchItemsAdapter adapter = holder1.adapter;
        holder1.item = (ILabelledImage) adapter.items.get(position);

        HotelInfoSearchItemsGridActivity activity = context;
        float radius = activity.getResources().getDimension(R.dimen.result_card_corner_radius);
        CardView cardView = holder1.cardView;
        cardView.setRadius(radius);
        ImageView iconView = holder1.iconView;
        // Holders are recycled, so the icon, expand card and image are hidden first and only shown
        // again by the branches that need them.
        iconView.setVisibility(View.GONE);
        View expandCard = holder1.expandCard;
        expandCard.setVisibility(View.GONE);
        ImageView imageView = holder1.imageView;
        imageView.setVisibility(View.GONE);
        cardView.setOnClickListener(holder1);
        if (holder1.item instanceof GlobalSearchHeader) {
            holder1.titleView.setVisibility(View.VISIBLE);
            cardView.setCardElevation(0.0F);
            // Headers are drawn flat and square, unlike result cards, which keep the corner radius
            // set above.
            cardView.setRadius(0.0F);
            GlobalSearchHeader header = (GlobalSearchHeader) holder1.item;
            // Types 0 and 3 share the header background and a bold 19 size title; the expand card
            // appears only when the header has children.
            if (header.getHeaderType() == 0 || header.getHeaderType() == 3) {
                cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.search_header_background));
                cardView.setCardElevation(0.0F);
                if (header.getHeaderType() == 0) {
                    holder1.titleView.setTypeface(null, Typeface.BOLD);
                    holder1.titleView.setTextSize(19.0F);
                } else {
                    holder1.titleView.setTypeface(null, Typeface.BOLD);
                    holder1.titleView.setTextSize(19.0F);
                }

                if (!header.getChildItems().isEmpty()) {
                    expandCard.setVisibility(View.VISIBLE);
                }
            } else if (header.getHeaderType() == 1) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(activity.getResources().getDrawable(header.isExpanded() ? R.drawable.search_header_expanded_icon : R.drawable.search_header_collapsed_icon));
                iconView.setColorFilter(ContextCompat.getColor(activity, R.color.search_header_icon_tint), PorterDuff.Mode.SRC_IN);
                cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.custom_tab_toolbar));
            }

            holder1.subtitleView.setVisibility(View.GONE);
            holder1.infoView.setVisibility(View.GONE);
            holder1.titleView.setText(holder1.item.getName());
        } else {
            holder1.titleView.setVisibility(View.GONE);
            holder1.subtitleView.setVisibility(View.VISIBLE);
            cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.result_card_background));
            // A missing image leaves the image view hidden from the reset above.
            Drawable drawable = AppData.getInstance().getImageByName(holder1.item.getImg(), imageView);

            if (drawable != null) {
                imageView.setImageDrawable(drawable);
                imageView.setVisibility(View.VISIBLE);
            }

            holder1.subtitleView.setText(holder1.item.getName());
            final String image = AppData.getInstance().getImageInfoByName(holder1.item.getImg());

            // The info label is shown only when AppData has info text for the image, and tapping
            // it goes to ClickHandler in mode 4.
            if (image != null) {
                holder1.infoView.setVisibility(View.VISIBLE);
                holder1.infoView.setOnClickListener(new ClickHandler(activity, image, 4));
            } else {
                holder1.infoView.setVisibility(View.GONE);
            }

            if (adapter.sizeConfig != null) {
                // Sizes come from ratio: with ratio 300 the image is 300 wide and 210 high, and
                // the subtitle is 300 wide and 63 high (210 times 0.3).
                float size = adapter.sizeConfig.ratio;
                int width = (int) size;
                int height = (int) (size * 0.7F);
                holder1.subtitleView.getLayoutParams().width = width;
                holder1.subtitleView.getLayoutParams().height = (int) ((float) height * 0.3F);
                imageView.getLayoutParams().width = width;
                imageView.getLayoutParams().height = height;
            }
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        Integer id = layoutId;
        View view = LayoutInflater
                .from(group.getContext())
                .inflate(id, group, false);
        return new SearchItemHolder(this, view);
    }
}
