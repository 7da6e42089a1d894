/*
 * Holds the views of one card in the POI static grid and shapes the card once, at construction, by
 * view type. Type 1 is a label row, 8 an info row with a count, and 6 a clickable footer link row.
 * Every other type is a content card sized from tuning.ratio, the adapter's flags and the screen
 * size mode. Clicks on the footer open the grid activity's more-info link, either in WebActivity
 * or through an external VIEW intent, or show a toast when offline. Every other click hands the
 * POI id to the context as a TagClickListener, so poiItem must be set before the card is tapped.
 */
package app.hotels.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;
import app.guide.model.PoiMapItem;
import app.monitor.AppState;
import base.BaseActivity;
import app.util.AppUtils2;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIStaticGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;

public final class PoiCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final HotelInfoPoiStaticGridAdapter adapter;
    public final CardView cardView;
    public TextView countView;
    /**
     * True when the height is a 0.23 or 0.3 fraction of the width. It stays false for image cards,
     * compact cards and the row types.
     */
    public boolean heightScaled;
    public final ImageView iconView;
    /**
     * Filled in after construction. onClick reads poiItem.poi for every non-footer click.
     */
    public PoiMapItem poiItem;
    public final TextView priceView;
    public final TextView titleView;
    public final TextView badgeView;
    public final TextView distanceView;
    /**
     * labelView, infoLayout, countView and footerText are assigned only for their own view type
     * and stay null otherwise.
     */
    public TextView labelView;
    public RelativeLayout infoLayout;
    public final ImageView imageView;
    public TextView footerText;

    public PoiCardViewHolder(final HotelInfoPoiStaticGridAdapter adapter, final View iconLayout, final int emptyPlaceholderViewType, final Tuning tuning) {
        super(iconLayout);
        this.heightScaled = false;
        this.adapter = adapter;
        this.cardView = (CardView) iconLayout.findViewById(R.id.card_view);
        this.titleView = (TextView) iconLayout.findViewById(R.id.poi_card_title);
        this.distanceView = (TextView) iconLayout.findViewById(R.id.poi_card_dist);
        this.priceView = (TextView) iconLayout.findViewById(R.id.poi_card_price);
        this.imageView = (ImageView) iconLayout.findViewById(R.id.image_small);
        this.badgeView = (TextView) iconLayout.findViewById(R.id.badge);
        this.iconView = (ImageView) iconLayout.findViewById(R.id.image_with_glide);
        final FrameLayout layout = (FrameLayout) iconLayout.findViewById(R.id.content);
        // Label, info and footer rows share the same setup. The card is flat, its height is -2
        // (WRAP_CONTENT) and its width is -1 (MATCH_PARENT). setVisibility(View.VISIBLE) is VISIBLE.
        if (emptyPlaceholderViewType == 1) {
            this.labelView = (TextView) iconLayout.findViewById(R.id.label_view);
            this.labelView.setVisibility(View.VISIBLE);
            this.imageView.setVisibility(View.GONE);
            this.titleView.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
            this.cardView.setCardElevation(0.0f);
            this.cardView.getLayoutParams().height = -2;
            this.cardView.getLayoutParams().width = -1;
        } else {
            if (emptyPlaceholderViewType == 8) {
                this.infoLayout = (RelativeLayout) iconLayout.findViewById(R.id.info_layout);
                this.infoLayout.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
                this.countView = (TextView) iconLayout.findViewById(R.id.count_view);
                this.imageView.setVisibility(View.GONE);
                this.titleView.setVisibility(View.GONE);
                this.cardView.setCardElevation(0.0f);
                this.cardView.getLayoutParams().height = -2;
                this.cardView.getLayoutParams().width = -1;
            } else {
                if (emptyPlaceholderViewType == 6) {
                    LinearLayout linearLayout = (LinearLayout) iconLayout.findViewById(R.id.footer_layout);
                    linearLayout.setVisibility(View.VISIBLE);
                    this.footerText = (TextView) iconLayout.findViewById(R.id.footer_text);
                    this.imageView.setVisibility(View.GONE);
                    this.titleView.setVisibility(View.GONE);
                    layout.setVisibility(View.GONE);
                    this.cardView.setCardElevation(0.0f);
                    this.cardView.getLayoutParams().height = -2;
                    this.cardView.getLayoutParams().width = -1;
                    linearLayout.setOnClickListener(this);
                } else {
                    layout.setVisibility(View.VISIBLE);
                    // In compact mode the content card keeps its layout size and gets no click
                    // listener or foreground, so taps are not handled by this holder.
                    if (adapter.compactMode) {
                        return;
                    }

                    // tuning.ratio is truncated to whole pixels for the width. For example, 400.7
                    // becomes 400.
                    int width = (int) (tuning.ratio);
                    cardView.getLayoutParams().width = width;
                    cardView.setOnClickListener(this);
                    cardView.setClickable(true);
                    BaseActivity activity = adapter.activity;
                    // For type 7 the height goes on the root view, not on the card. It is 0.23 of
                    // the width in size mode 0 and 0.3 otherwise, so a width of 400 gives 92 or
                    // 120.
                    if (emptyPlaceholderViewType == 7) {
                        this.heightScaled = true;
                        if (AGActionBarActivity.layoutSizeMode == 0)
                            iconLayout.getLayoutParams().height = (int)(width * 0.23f);
                        else
                            iconLayout.getLayoutParams().height = (int)(width * 0.3f);
                        Resources resources = activity.getResources();
                        cardView.setForeground(ResourcesCompat.getDrawable(resources, R.drawable.dialog_button_foreground, null));
                    } else {
                        // Image cards are 0.7 of the ratio tall, for example 400 gives 280, and
                        // they keep heightScaled false.
                        if (adapter.useGlide || adapter.imageMode) {
                            cardView.getLayoutParams().height = (int)(tuning.ratio * 0.7f);
                        } else {
                            this.heightScaled = true;
                            if (AGActionBarActivity.layoutSizeMode == 0)
                                this.cardView.getLayoutParams().height = (int)(tuning.ratio * 0.23f);
                            else
                                this.cardView.getLayoutParams().height = (int)(tuning.ratio * 0.3f);
                        }
                        Resources resources = activity.getResources();
                        cardView.setForeground(ResourcesCompat.getDrawable(resources, R.drawable.dialog_button_foreground, null));
                    }
                }
            }
        }

    }

    @Override
    public final void onClick(View v) {
        Context context = v.getContext();
        // The footer is recognized by "footer" appearing in the view's string form. The branch
        // also needs footerText, which only type 6 sets, and a grid activity as context.
        if (v.toString().contains("footer") && this.footerText != null && (context instanceof HotelInfoPOIStaticGridActivity)) {
            // The link text turns the accent color once tapped.
            footerText.setTextColor(adapter.activity.getResources().getColor(R.color.orange_accent, adapter.activity.getTheme()));
            HotelInfoPOIStaticGridActivity host = (HotelInfoPOIStaticGridActivity) context;
            if (AppState.isNetworkAvailable()) {
                Intent webIntent;
                // AppData decides per link whether the embedded WebActivity opens it, with the URL
                // passed under "key_url". Otherwise the system handles the parsed URI.
                if (AppData.useEmbededBrowser(host.infoItem.getMoreInfoLink())) {
                    webIntent = new Intent(host, WebActivity.class);
                    webIntent.putExtra("key_url", host.infoItem.getMoreInfoLink());
                } else {
                    webIntent = new Intent("android.intent.action.VIEW", AppUtils2.parseUri(host.infoItem.getMoreInfoLink()));
                }
                host.startActivity(webIntent);
                host.overridePendingTransition(R.anim.preset_activity_open_in, R.anim.preset_activity_open_out);
            } else {
                // With no network, the user gets a toast and nothing is opened.
                AGActionBarActivity.showToast(host.getResources().getString(R.string.maps_please_check_connection));
            }
        } else {
            ((TagClickListener) context).onTagClick(v, poiItem.poi.getId());
        }
    }

}
