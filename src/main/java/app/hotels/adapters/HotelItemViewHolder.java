/*
 * Holds the views for one row of a ContentAdapter and sends clicks to the hosting screen. The
 * constructor looks up different views by view type: type 1 only a section title, type 8 a title
 * and image, type 9 a card sized to one grid column, and any other type an image alone. Clicks
 * hand the bound item's campaign id to the context's TagClickListener.
 */
package app.hotels.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;
import advertisements.AdvertisementItem;

/**
 * View holder per item in the {@link ContentAdapter}
 */
public final class HotelItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView titleView;
    public ImageView imageView;
    /**
     * The adapter must assign this before the row can be clicked, because onClick reads its
     * campaignId.
     */
    public AdvertisementItem data;
    public CardView cardView;
    public TextView nameView;
    public TextView subtitleView;
    public ImageView coverImage;
    public final ContentAdapter adapter;

    /**
     * Instantiates a new HotelItemViewHolder.
     *
     * @param view The view in which to display the data.
     */
    public HotelItemViewHolder(final ContentAdapter adapter, final View view, final int viewType) {
        super(view);
        this.adapter = adapter;
        // Section title rows register no click listener, so they never reach onClick.
        if (viewType == 1) {
            this.titleView = (TextView) view.findViewById(R.id.section_title);
        } else if (viewType == 8) {
            this.titleView = (TextView) this.itemView.findViewById(R.id.hotel_list_simple_item_title_textview);
            this.imageView = (ImageView)this.itemView.findViewById(R.id.hotel_list_simple_item_images_imageview);
            view.setOnClickListener(this);
        } else if (viewType == 9) {
            this.cardView = (CardView)this.itemView.findViewById(R.id.tour_selection_list_item_carview);
            this.nameView = (TextView) this.itemView.findViewById(R.id.hotel_list_simple_item_title_textview);
            if (this.cardView != null) {
                this.cardView.setOnClickListener(this);
            }
            this.subtitleView = (TextView) this.itemView.findViewById(R.id.hotel_list_simple_item_info_textview);
            this.coverImage = (ImageView)this.itemView.findViewById(R.id.hotel_list_simple_item_images_imageview);
            // Card width is one grid column minus spacing: widthPixels 1080, spacingPx 20 and 2
            // columns give (1060 / 2) - 20 = 510 px, and the height becomes 510 * 0.7 = 357 px.
            final int width = (int)(((float) adapter.displayMetrics.widthPixels - AGActionBarActivity.spacingPx) / adapter.columnCount) - AGActionBarActivity.spacingPx;
            if (cardView != null) {
                this.cardView.getLayoutParams().width = width;
                this.cardView.getLayoutParams().height = (int)(width * 0.7f);
                this.cardView.setForeground(this.cardView.getContext().getResources().getDrawable(R.drawable.white_card_outline));
                this.cardView.setClickable(true);
                this.cardView.setOnClickListener(this);
            }
        } else {
            this.imageView = (ImageView)this.itemView.findViewById(R.id.hotel_list_simple_item_images_imageview);
            view.setOnClickListener(this);
        }
    }

    @Override
    public final void onClick(final View view) {
        // The view's context must implement TagClickListener, otherwise this cast throws on the
        // first click.
        final TagClickListener clickHandler = (TagClickListener) view.getContext();
        clickHandler.onTagClick(view, this.data.campaignId);
    }
}
