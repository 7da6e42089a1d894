/*
 * Binds feed entries, each a HashMap with link, title, pubDate, description and image_link keys,
 * to rss_item cards in a RecyclerView. onCreateViewHolder builds an RssItemViewHolder, which sizes
 * the card from tuning.ratio, and then saves that card's height and the title's line limit in
 * cardHeight and titleMaxLines. onBindViewHolder restores both at the start of every bind, then
 * shrinks cards that lack a description and splits the width when there is an image. Margins come
 * from RssActivity.itemMargin, and the date badge colour comes from dateBackgroundColor.
 */
package app.rss;

import com.cyrotia.audioguide.R;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ViewHelpers;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.audioguide.ui.activities.rss.RssActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class RssAdapter extends RecyclerView.Adapter {

    /**
     * Entries as HashMaps; the list is kept by reference, so a caller that changes it must also
     * notify the adapter.
     */
    public final ArrayList items;

    /**
     * Two values are read here: count, the number of leading positions that get a top margin, and
     * ratio, the card width in pixels from which every size below is derived.
     */
    public final Tuning tuning;

    public final int dateBackgroundColor;

    /**
     * Default card height, taken from the latest holder after its constructor set it to ratio *
     * 0.42. Each bind starts from it, so a recycled card that was shrunk for one entry regains
     * full height for the next.
     */
    private int cardHeight;

    /**
     * Line limit from the inflated title. It is saved beside cardHeight and restored on each bind,
     * because entries with an image and no text raise it to 4.
     */
    private int titleMaxLines;

    public RssAdapter(ArrayList arrayList, Tuning tuning, int dateBackgroundColor) {
        this.items = arrayList;
        this.tuning = tuning;
        this.dateBackgroundColor = dateBackgroundColor;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RssItemViewHolder rssItemViewHolder = (RssItemViewHolder) viewHolder;
        HashMap map = (HashMap) this.items.get(position);
        View view = rssItemViewHolder.card;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        RssAdapter rssAdapter = rssItemViewHolder.adapter;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // Margins are reset on every bind because holders are recycled. With count (columns) 2 and
            // itemMargin 8, positions 0 and 1 get a top margin of 16, every card gets a bottom
            // margin of 16, and each side gets 8.
            marginLayoutParams.topMargin = 0;
            // Only the first row gets a top margin
            if (position < rssAdapter.tuning.count) {
                marginLayoutParams.topMargin = RssActivity.itemMargin * 2;
            }
            int margin = RssActivity.itemMargin;
            marginLayoutParams.bottomMargin = margin * 2;
            marginLayoutParams.leftMargin = margin;
            marginLayoutParams.rightMargin = margin;
        }
        // The link is stored on the holder for its click handler. A missing title or date shows as
        // empty text.
        rssItemViewHolder.link = (String) map.get("link");
        TextView titleView = rssItemViewHolder.title;
        titleView.setText((CharSequence) map.get("title"));
        TextView pubDateView = rssItemViewHolder.pubDate;
        pubDateView.setText((CharSequence) map.get("pubDate"));
        String description = (String) map.get("description");
        int backgroundColor = rssAdapter.dateBackgroundColor;
        CharSequence charSequenceFromHtml;
        CharSequence descriptionText;
        // Html.fromHtml turns markup into styled text; block tags such as <p> leave line breaks at
        // the end, which the loop strips. A null description shows as empty text.
        if (description != null && (charSequenceFromHtml = Html.fromHtml(description)) != null) {
            // Drop trailing whitespace left over from the HTML
            int length = charSequenceFromHtml.length();
            while (length > 0 && Character.isWhitespace(charSequenceFromHtml.charAt(length - 1))) {
                length--;
            }
            descriptionText = charSequenceFromHtml.subSequence(0, length);
        } else {
            descriptionText = "";
        }
        rssItemViewHolder.description.setText(descriptionText);
        ImageView imageView = rssItemViewHolder.image;
        // All three image sources are cleared and the view hidden, so a recycled holder does not
        // keep the previous entry's picture.
        imageView.setImageResource(0);
        imageView.setImageDrawable(null);
        imageView.setImageURI(null);
        imageView.setVisibility(View.GONE);
        String imageLink = (String) map.get("image_link");
        Tuning itemTuning = rssAdapter.tuning;
        View textContainer = rssItemViewHolder.textContainer;
        // The defaults are restored before the branches, which only lower the height or raise the
        // line limit.
        view.getLayoutParams().height = this.cardHeight;
        titleView.setMaxLines(this.titleMaxLines);
        // With an image, the text column gets 67% of ratio and the image 33% (about 402 and 198
        // for a ratio of 600). A blank or missing description cuts the card to 36% of ratio and
        // lets the title wrap to 4 lines; otherwise cardHeight stands.
        if (imageLink != null && !imageLink.trim().isEmpty()) {
            textContainer.getLayoutParams().width = (int) (itemTuning.ratio * 0.67f);
            textContainer.invalidate();
            imageView.getLayoutParams().width = (int) (itemTuning.ratio * 0.33f);
            if (map.get("description") != null) {
                String text = (String) map.get("description");
                Objects.requireNonNull(text);
                if (text.trim().isEmpty()) {
                    view.getLayoutParams().height = (int) (itemTuning.ratio * 0.36f);
                    titleView.setMaxLines(4);
                }
            } else {
                view.getLayoutParams().height = (int) (itemTuning.ratio * 0.36f);
                titleView.setMaxLines(4);
            }
            imageView.setVisibility(View.VISIBLE);
            imageView.invalidate();
            RemoteUrlAccessProvider.loadDrawableNotOnBackground(imageLink, imageView);
        } else {
            // Without an image, the text takes the full width and the image width is zeroed. A
            // blank or missing description cuts the card to 26% of ratio.
            textContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            textContainer.invalidate();
            imageView.getLayoutParams().width = 0;
            imageView.invalidate();
            if (map.get("description") != null) {
                String text = (String) map.get("description");
                Objects.requireNonNull(text);
                if (text.trim().isEmpty()) {
                    view.getLayoutParams().height = (int) (itemTuning.ratio * 0.26f);
                }
            } else {
                view.getLayoutParams().height = (int) (itemTuning.ratio * 0.26f);
            }
        }
        try {
            // The corner radius is 10 dp when layoutSizeMode is 2 and 6 dp otherwise, converted by
            // density; at density 2.0 that is 20 or 12 px. Any failure while building the rounded
            // tinted drawable falls back to a flat background of the same colour.
            int cornerSize = (int) ((AGActionBarActivity.layoutSizeMode == 2 ? 10 : 6) * AGActionBarActivity.displayMetrics.density);
            ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel().toBuilder().setAllCorners(CornerFamily.ROUNDED, cornerSize).build();
            MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
            materialShapeDrawable.setTint(backgroundColor);
            pubDateView.setBackground(materialShapeDrawable);
        } catch (Exception unused) {
            pubDateView.setBackgroundColor(backgroundColor);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = ViewHelpers.inflate(viewGroup, R.layout.rss_item, viewGroup, false);
        RssItemViewHolder holder = new RssItemViewHolder(this, view);
        // These are read after the holder constructor has resized the card, so cardHeight is the
        // ratio-based height and not the layout's own. RecyclerView creates a holder before
        // binding it, so the fields are set before the first bind.
        this.cardHeight = holder.card.getLayoutParams().height;
        this.titleMaxLines = holder.title.getMaxLines();
        return holder;
    }
}
