/*
 * Holds one card row of JournalAdapter: it looks up the card views, sizes the image and title from
 * the adapter's config ratio, colours the title with the adapter's colours and hides the info
 * button when the adapter shows a header. Clicking the card sends the point's id to the context,
 * which must implement TagClickListener. item is set from outside before a click can use it.
 */
package app.hotels.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.guide.model.PoiMapItem;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;

public final class HotelMenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public PoiMapItem item;
    public final JournalAdapter adapter;
    public final CardView card;
    public final TextView title;
    public final TextView subtitle;
    public final TextView description;
    public final ImageView image;
    public final TextView footer;

    public HotelMenuItemViewHolder(JournalAdapter adapter, View v, int tag) {
        super(v);
        this.adapter = adapter;
        card = (CardView) v.findViewById(R.id.rss_card);
        title = (TextView) v.findViewById(R.id.rss_title);
        subtitle = (TextView) v.findViewById(R.id.poiId);
        description = (TextView) v.findViewById(R.id.positionNbr);
        footer = (TextView) v.findViewById(R.id.card_footer);
        image = (ImageView) v.findViewById(R.id.card_image);
        ImageView infoButton = (ImageView) v.findViewById(R.id.card_info_button);
        // The info button is optional in the layout; when present it is shown only if the adapter
        // shows no header.
        if (infoButton != null) {
            infoButton.setImageResource(R.drawable.card_info_icon);
            if (adapter.showHeader)  {
                infoButton.setVisibility(View.GONE);
            } else {
                infoButton.setVisibility(View.VISIBLE);
            }
        }
        // The card wraps its content; its size comes from the image and title set below.
        card.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        CardView card = (CardView) this.card;
        card.setOnClickListener(this);
        View contentView = v.findViewById(R.id.card_content);
        // The product is 0 for any scale, so the content padding is cleared.
        int margin = (int) (adapter.scale * 0f);
        contentView.setPadding(margin, margin, margin, margin);
        // config.ratio is truncated to a pixel width; for 400 the image is 400 by 200 and the
        // title 400 by 72.
        int width = (int) adapter.config.ratio;
        image.getLayoutParams().width = width;
        title.getLayoutParams().width = width;
        image.getLayoutParams().height = (int) (0.5 * ((float)width));
        title.getLayoutParams().height = (int) (0.18 * ((float)width));
        title.setBackgroundColor(adapter.backgroundColor);
        title.setTextColor(adapter.textColor);
        
    }
    
    @Override
    public final void onClick(View v) {
        // The context is cast without a check, so a context that does not implement
        // TagClickListener throws here.
        TagClickListener click = (TagClickListener) v.getContext();
        click.onTagClick(v, item.poi.getId());
    }
}
