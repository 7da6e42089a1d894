/*
 * Binds a list of AdvertisementItem objects into a RecyclerView and uses each item's priority as
 * its view type. Priority 1 rows become a plain title header, and every other row becomes an image
 * card held by HotelCardViewHolder. onCreateViewHolder picks a layout from customLayoutRes,
 * compact and the view type, then passes the adapter's public styling fields to the holder's
 * constructor. onBindViewHolder later fills that holder's views for one item. The public fields
 * and items must be set before the RecyclerView asks for views, and titleOverrides is static, so
 * it is shared by every instance.
 */
package app.hotels.adapters;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import advertisements.AdvertisementItem;
import advertisements.AdvertisementManager;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoAdvertisementsGridActivity;
import base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class AdvertisementsAdapter extends RecyclerView.Adapter {


    /**
     * Maps campaign ids to badge text. When the map is set and holds a non-empty value for an
     * item's campaignId, the badge shows that text; otherwise the badge stays hidden.
     */
    public static HashMap titleOverrides;
    public boolean compact;
    public boolean showFooter;
    public float scale;
    public int backgroundColor;
    public int textColor;
    public HotelInfoAdvertisementsGridActivity activity;
    public int customLayoutRes;
    public Tuning displayConfig;
    /**
     * Every element is cast to AdvertisementItem when it is read, so the list may hold only
     * AdvertisementItem objects and must be set before the adapter is queried.
     */
    public ArrayList items;


    @Override
    public final int getItemCount() {
        return this.items.size();
    }
    @Override
    public final int getItemViewType(int position) {
        // The priority doubles as the view type, so priority 1 makes onCreateViewHolder inflate
        // the title layout and makes onBindViewHolder take its header branch.
        AdvertisementItem advertisementItem = (AdvertisementItem) this.items.get(position);
        int type = advertisementItem.priority;
        return type;
    }
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HotelCardViewHolder hotelCardViewHolder = (HotelCardViewHolder) holder;
        AdvertisementItem item = (AdvertisementItem) this.items.get(position);
        // Stored on the holder because HotelCardViewHolder.onClick reads its campaignId when the
        // card is tapped.
        hotelCardViewHolder.item = item;

        if (item.priority == 1) {
            TextView titleView = hotelCardViewHolder.titleView;
            // titleView is null when the inflated layout has no card_title view, so the text is
            // set only when that view was found.
            if (titleView != null) {
                titleView.setText(item.title);
            }

        } else {

            // card margins
            View cardView = hotelCardViewHolder.cardView;
            ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
            // Margins change only when the card's parent gives it margin params. With spacingPx 16
            // the card gets 8 left, 8 right, 16 top and 0 bottom; an odd 15 gives 7 on each side
            // because of integer division.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                int spacingPx = AGActionBarActivity.spacingPx;
                int halfSpacingPx = spacingPx / 2;
                marginLayoutParams.leftMargin = halfSpacingPx;
                marginLayoutParams.topMargin = spacingPx;
                marginLayoutParams.rightMargin = halfSpacingPx;
                marginLayoutParams.bottomMargin = 0;
                // Without requestLayout the changed margins would not take effect until some other
                // layout pass ran.
                cardView.requestLayout();
            }


            String cta_from_web = null;
            if (titleOverrides != null) {
                String campaignId = item.campaignId;
                // A null map, or a campaign id with no entry, leaves cta_from_web null, and the
                // badge then stays hidden.
                cta_from_web = (String) titleOverrides.get(campaignId);
            }
            TextView recycledBadgeView = hotelCardViewHolder.badgeView;
            // Holders are recycled, so the badge is first hidden and cleared; otherwise text from
            // a previously bound item could stay visible on this card.
            if (recycledBadgeView != null) {
                recycledBadgeView.setVisibility(View.GONE);
                recycledBadgeView.setText(null);
            }
            if (cta_from_web != null) {
                // An empty override string counts as no override, so the badge stays hidden.
                if(!cta_from_web.isEmpty()) {
                    TextView badgeView = hotelCardViewHolder.badgeView;
                    if (badgeView != null) {
                        badgeView.setVisibility(View.VISIBLE);
                        badgeView.setText(cta_from_web);
                    }

                }
            }


            //title/name behaviour


            String itemTitlePreferred = item.title;
            String adName = null;
            // A null title falls back to the name the AdvertisementManager singleton returns for
            // the campaign id. An empty title is kept as it is and later hides the name view.
            if (itemTitlePreferred == null) {
                AdvertisementManager instance = AdvertisementManager.getInstance();
                AdvertisementItem hotelItem = hotelCardViewHolder.item;
                String caigainId =  hotelItem.campaignId;
                adName = instance.getAdvertisementName(caigainId);
            }
            else {
                adName = itemTitlePreferred;
            }


            // image


            BaseActivity baseActivity = this.activity;
            String img = item.imageUrl;
            String path = "https://media.example/pub/" + img;
            // Glide loads the image centre-cropped into imageView and shows the placeholder
            // drawable until the image arrives.
            RequestBuilder<Drawable> request = Glide.with(baseActivity).load(path).centerCrop();
            request.placeholder(R.drawable.custom_node_image_placeholder).into(hotelCardViewHolder.imageView);


            //item name behaviour
            int color = hotelCardViewHolder.textColor;
            TextView nameView = hotelCardViewHolder.nameView;
            nameView.setTextColor(color);
            int background = hotelCardViewHolder.backgroundColor;
            nameView.setBackgroundColor(background);
            int maxLines = 2;
            nameView.setMaxLines(maxLines);
            // Horizontal padding is 8 times the holder's scale, truncated, so scale 2.5 gives 20
            // px on each side. The colours come from the values the holder received when it was
            // created.
            int px8 = (int)(hotelCardViewHolder.scale * 8f);
            nameView.setPadding(px8, 0, px8, 0);
            baseActivity.getResources().getDisplayMetrics();

            // A missing or empty name, or one containing "::", makes the view INVISIBLE rather
            // than GONE, so the card keeps the space the name takes up.
            if (adName == null || adName.contains("::") || adName.isEmpty()) {
                nameView.setVisibility(View.INVISIBLE);
            } else {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(adName);
            }



            //subtitle behaviour
            String caigainId = item.campaignId;
            TextView subtitleView = hotelCardViewHolder.subtitleView;
            // The subtitle shows the raw campaign id and is tagged with that id after "Pos", so
            // campaign id "42" gives the tag "Pos42".
            subtitleView.setText(caigainId);
            String stringAsTag = "Pos" + item.campaignId;
            subtitleView.setTag(stringAsTag);

        }
    }
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View inflatedView = null;

        // viewType is the item priority from getItemViewType, and 1 selects the title layout.
        if (viewType == 1) {
            inflatedView = androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.poi_card_title_layout, parent, false);
        } else {

            int layoutRes = this.customLayoutRes;

            // A value of -1 means no custom layout. A custom layout returns its holder at once
            // with forceDisableAsync and async both true, which makes HotelCardViewHolder set the
            // connectivity icon INVISIBLE.
            if (layoutRes != -1) {
                inflatedView = androidx.recyclerview.widget.ViewHelpers.inflate(parent, layoutRes, parent, false);

                RecyclerView.ViewHolder holder = new HotelCardViewHolder(inflatedView, viewType, true, true, this.scale, this.compact, this.textColor, this.backgroundColor, this.displayConfig, this.customLayoutRes);
                return holder;

            }

            if (this.compact) {
                inflatedView = androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.poi_card_compact_layout, parent, false);

            } else {
                inflatedView = androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.poi_card_layout, parent, false);

            }
        }
        // For the built-in layouts forceDisableAsync is false and showFooter is passed as the
        // async flag. If showFooter is false, the holder makes the connectivity icon VISIBLE; if
        // it is true, the icon keeps the visibility its layout declares. Title rows also reach
        // this line, but the holder ignores these flags for type 1.
        boolean disableAsyncImageUpdater = false;


        RecyclerView.ViewHolder holder = new HotelCardViewHolder(inflatedView, viewType, disableAsyncImageUpdater, this.showFooter, this.scale, this.compact, this.textColor, this.backgroundColor, this.displayConfig, this.customLayoutRes);

        return holder;

    }




}
