/*
 * Feeds a RecyclerView from a list of AdvertisementItem objects, using each item's priority as the
 * view type so onCreateViewHolder inflates a matching layout and onBindViewHolder fills that
 * layout's views. Priorities 1, 8 and 9 get their own layouts and binding, and every other value
 * falls back to a list row that only receives a banner drawable. The constructor derives a grid
 * column count from the screen width in dp, and the priority 9 binding reads it back through the
 * holder's adapter to size its title text.
 */
package app.hotels.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import advertisements.AdvertisementItem;
import advertisements.AdvertisementManager;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.ArrayList;

public final class ContentAdapter extends RecyclerView.Adapter
{
    /**
     * Must hold AdvertisementItem objects, since getItemViewType and onBindViewHolder cast each
     * element. The caller's list is kept by reference, so later changes to it need a notify call
     * on this adapter.
     */
    public final ArrayList items;
    public final DisplayMetrics displayMetrics;
    public final float screenWidthDp;
    public int columnCount = 2;

    public ContentAdapter(ArrayList items)
    {
        this.items = items;
        displayMetrics = AGApplication.instance.getResources().getDisplayMetrics();
        screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        // The thresholds are checked in rising order, so the last one passed wins: 411 dp stays at
        // 2 columns, 600 dp gives 3, 1000 dp gives 4 and 1400 dp gives 5.
        if (screenWidthDp > 500) columnCount = 3;
        if (screenWidthDp > 900) columnCount = 4;
        if (screenWidthDp > 1300) columnCount = 5;
    }

    @Override
    public int getItemViewType(int position)
    {
        AdvertisementItem item = (AdvertisementItem) items.get(position);
        return item.priority;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        HotelItemViewHolder cavh = (HotelItemViewHolder) holder;
        cavh.data = (AdvertisementItem) items.get(position);
        if (cavh.data.priority == 1)
        {
            cavh.titleView.setText(cavh.data.title);
        }
        else if (cavh.data.priority == 8)
        {
            cavh.titleView.setText(cavh.data.title);
            // The drawable is looked up by campaignId, and when none is found the image view is
            // left as it was.
            Drawable banner = AppData.getInstance().getBannerAdById(cavh.data.campaignId);
            if (banner != null)
            {
                cavh.imageView.setImageDrawable(banner);
            }
        }
        else if (cavh.data.priority == 9)
        {
            // Garante margem topo do card
            final ViewGroup.LayoutParams params = cavh.cardView.getLayoutParams();
            // Only margin-capable params can be changed; the card is flush at the sides and bottom
            // and pushed down by topOffset, and requestLayout applies the new margins.
            if (params instanceof ViewGroup.MarginLayoutParams)
            {
                final ViewGroup.MarginLayoutParams mMlp = (ViewGroup.MarginLayoutParams) params;
                mMlp.leftMargin = 0;
                mMlp.topMargin = AGActionBarActivity.topOffset;
                mMlp.rightMargin = 0;
                mMlp.bottomMargin = 0;
                cavh.cardView.requestLayout();
            }

            // Título
            String placeMark = cavh.data.title;
            // A missing title falls back to the campaign name from AdvertisementManager, which may
            // itself be null.
            if (placeMark == null)
            {
                placeMark = AdvertisementManager.getInstance().getAdvertisementName(cavh.data.campaignId);
            }

            // Imagem principal
            RequestBuilder build = Glide.with(AGApplication.instance).load("https://mediahost.example/pub/" + cavh.data.imageUrl).centerCrop();
            ((RequestBuilder) build.placeholder(R.drawable.custom_node_image_placeholder)).into(cavh.coverImage);

            // Texto principal
            cavh.nameView.setTextColor(Color.WHITE);
            cavh.nameView.setBackgroundColor(AGApplication.instance.getResources().getColor(R.color.content_title_background));
            cavh.nameView.setMaxLines(2);
            // Converts 8 dp to pixels, e.g. density 2.625 gives 21 px of side padding.
            int padding_in_dp = (int) (8.0f * cavh.adapter.displayMetrics.density);
            cavh.nameView.setPadding(padding_in_dp, 0, padding_in_dp, 0);
            // Names that are null, empty or contain "::" hide the view with INVISIBLE, which still
            // keeps its space in the card.
            if (placeMark != null && !placeMark.contains("::") && !placeMark.isEmpty())
            {
                cavh.nameView.setVisibility(View.VISIBLE);
                cavh.nameView.setText(placeMark);
                cavh.nameView.setMaxLines(1);
                // Width of one column in dp. Below 270 the title drops to 14 sp: 411 dp over 2
                // columns is about 206, and 800 dp over 3 columns is about 267.
                float dwdCol = cavh.adapter.screenWidthDp / ((float) cavh.adapter.columnCount);
                if(dwdCol < 270.0f) cavh.nameView.setTextSize(14.0f);
            }
            else
            {
                cavh.nameView.setVisibility(View.INVISIBLE);
            }

            // Subtítulo (campaignId)
            cavh.subtitleView.setText(cavh.data.campaignId);
            cavh.subtitleView.setTag("Pos" + cavh.data.campaignId);
        }
        else
        {
            Drawable banner = AppData.getInstance().getBannerAdById(cavh.data.campaignId);
            if (banner != null)
            {
                cavh.imageView.setImageDrawable(banner);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1, 8 and 9 get the filter, banner and empty banner layouts, and any other type
        // gets the list row. The holder also receives the type and this adapter.
        View view = viewType == 1 ?
                androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.xhotel_item_view_filter, parent, false) :
                viewType == 8 ? androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.xhotel_item_view_banner, parent, false) :
                        viewType == 9 ? androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.xhotel_item_view_banner_empty, parent, false) :
                                androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.xhotel_item_list_row, parent, false);
        return new HotelItemViewHolder(this, view, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
