/*
 * Shows service entries as rows that expand and collapse, with images loaded in one of two ways.
 * The constructor fixes the image height, starts every row collapsed in selectedFlags and reads
 * from the preference store whether the current destination uses grid mode. onBindViewHolder sets
 * margins, texts and images, and shows or hides the expandable parts by the row's flag. It also
 * attaches click listeners that receive the holder together with the position or the entry.
 */
package app.hotels.adapters;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;
import app.prefs.PreferenceStore;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.ServiceData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class ServiceListAdapter extends RecyclerView.Adapter {

    public final List items;
    public final int imageHeight;
    /**
     * One Boolean per entry, true when the row is expanded; onBindViewHolder indexes it by
     * position, so it must stay as long as items.
     */
    public final ArrayList selectedFlags;
    public final CommonServicesListFragment activity;
    public final FragmentActivity fragment;
    /**
     * When true, images are loaded by name with a placeholder; otherwise they are loaded by URL as
     * given.
     */
    public boolean gridMode;

    public ServiceListAdapter(List items, FragmentActivity fragment, CommonServicesListFragment activity) {
        this.items = items;
        this.activity = activity;
        this.fragment = fragment;
        final float dimension = fragment.getResources().getDimension(R.dimen.hotel_services_image_h);
        // A third of the dimension, truncated; a dimension of 400 px gives 133 px.
        this.imageHeight = (int)(dimension / 3.0f);
        this.selectedFlags = new ArrayList();
        for (int i = 0; i < items.size(); ++i) {
            this.selectedFlags.add(false);
        }
        this.gridMode = false;
        // With no destination id, or no entry for it in the saved map, the adapter stays in list
        // mode; only the stored value 100 turns grid mode on.
        final String destinationIdOrEmpty = PreferenceStore.instance.getDestinationIdOrEmpty();
        if (!destinationIdOrEmpty.isEmpty()) {
            final HashMap<String, String> stringMap = PreferenceStore.instance.getStringMap("citiesViewMode");
            if (stringMap.get(destinationIdOrEmpty) != null) {
                final String s = stringMap.get(destinationIdOrEmpty);
                Objects.requireNonNull(s);
                if (s.equals("100")) {
                    this.gridMode = true;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final ServiceViewHolder serviceViewHolder = (ServiceViewHolder) viewHolder;
        final ServiceData serviceData = (ServiceData) this.items.get(position);
        // Both views carry the position as a string tag, so the row's position can be read back
        // from the view.
        serviceViewHolder.model.setTag("" + position);
        serviceViewHolder.rightContainer.setTag("" + position);
        final View itemView = serviceViewHolder.itemView;
        final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
            final int spacingPx = AGActionBarActivity.spacingPx;
            marginLayoutParams.leftMargin = spacingPx / 2;
            marginLayoutParams.topMargin = 0;
            marginLayoutParams.rightMargin = spacingPx / 2;
            marginLayoutParams.bottomMargin = spacingPx;
            // Rows share half a spacing on each side and a full spacing below, and only the first
            // row adds a full spacing above, so consecutive rows sit one spacing apart; with 16 px
            // this gives 8, 0, 8 and 16, with 16 on top for row 0.
            if (position == 0) {
                marginLayoutParams.topMargin = spacingPx;
            }
            // The margins were changed on the existing params object, so a layout request is
            // needed for them to take effect.
            itemView.requestLayout();
        }
        // The description is parsed as HTML and kept as plain text, dropping the markup.
        serviceViewHolder.subtitleView.setText(Html.fromHtml(serviceData.getDescription()).toString());
        final Resources resources = serviceViewHolder.adapter.fragment.getResources();
        final int drawable_chevron_right = R.drawable.ic_chevron_right;
        final Drawable drawable = ResourcesCompat.getDrawable(resources, drawable_chevron_right, null);
        final ImageView arrowView = serviceViewHolder.arrowView;
        arrowView.setImageDrawable(drawable);
        // Height 0 collapses the image area for entries without an image URL; the height is
        // restored to imageHeight below only when a URL exists.
        arrowView.getLayoutParams().height = 0;
        final String imageUrl = serviceData.getImageUrl();
        final boolean gridMode = serviceViewHolder.adapter.gridMode;
        final FragmentActivity fragment = serviceViewHolder.adapter.fragment;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Drawable drawable2;
            if (gridMode) {
                final AppData instance = AppData.getInstance();
                final Resources resources2 = fragment.getResources();
                final int picture_placeholder = R.drawable.picture_placeholder;
                final Drawable drawable3 = ResourcesCompat.getDrawable(resources2, picture_placeholder, null);
                drawable2 = instance.getImageByName(imageUrl, serviceViewHolder.arrowView, fragment, drawable3, false);
            }
            else {
                drawable2 = AppData.getInstance().getImageByUrlAsIsNotBackground(imageUrl, arrowView);
            }
            arrowView.getLayoutParams().height = serviceViewHolder.adapter.imageHeight;
            // The loaded drawable is set only when non-null; otherwise the chevron set above stays
            // in the view.
            if (drawable2 != null) {
                arrowView.setImageDrawable(drawable2);
            }
        }
        final ImageView iconView = serviceViewHolder.iconView;
        // Cleared first, so a recycled row does not keep the previous entry's shortcut icon when
        // this entry has none.
        iconView.setImageDrawable((Drawable)null);
        final String shortcutImageUrl = serviceData.getShortcutImageUrl();
        if (shortcutImageUrl != null && !shortcutImageUrl.isEmpty()) {
            Drawable drawable4;
            if (gridMode) {
                final AppData instance2 = AppData.getInstance();
                final Resources resources3 = fragment.getResources();
                final int picture_placeholder2 = R.drawable.picture_placeholder;
                final Drawable drawable5 = ResourcesCompat.getDrawable(resources3, picture_placeholder2, null);
                drawable4 = instance2.getImageByName(shortcutImageUrl, serviceViewHolder.iconView, fragment, drawable5, false);
            }
            else {
                drawable4 = AppData.getInstance().getImageByUrlAsIsNotBackground(shortcutImageUrl, iconView);
            }
            if (drawable4 != null) {
                iconView.setImageDrawable(drawable4);
            }
        }
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
        // each entry needs a valid colour here.
        iconView.setColorFilter(Color.parseColor(serviceData.getGalleryGradientBGColor()));
        serviceViewHolder.titleView.setText(serviceData.getTitle());
        // In the expanded state the image, subtitle and card are visible. In the collapsed
        // state they are gone, so they take no space.
        if ((Boolean) serviceViewHolder.adapter.selectedFlags.get(position)) {
            serviceViewHolder.badgeView.setImageResource(R.drawable.ic_panel_opened);
            arrowView.setVisibility(View.VISIBLE);
            serviceViewHolder.subtitleView.setVisibility(View.VISIBLE);
            serviceViewHolder.model.setVisibility(View.VISIBLE);
        }
        else {
            serviceViewHolder.badgeView.setImageResource(R.drawable.ic_panel_closed);
            arrowView.setVisibility(View.GONE);
            serviceViewHolder.subtitleView.setVisibility(View.GONE);
            serviceViewHolder.model.setVisibility(View.GONE);
        }
        final View frame = serviceViewHolder.frame;
        // The frame is hidden but keeps its space unless the subtitle has visible text; only then
        // is it shown and given a click listener.
        frame.setVisibility(View.INVISIBLE);
        frame.setContentDescription(serviceData.getTitle() + " " + fragment.getResources().getString(R.string.double_tap_open));
        if (serviceViewHolder.subtitleView.getText() != null && !serviceViewHolder.subtitleView.getText().toString().trim().isEmpty()) {
            frame.setVisibility(View.VISIBLE);
            frame.setOnClickListener(new RowClickListener2(serviceViewHolder, position, 0));
        }
        final ServiceClickListener onClickListener = new ServiceClickListener(serviceViewHolder, serviceData, 0);
        serviceViewHolder.leftContainer.setOnClickListener(onClickListener);
        serviceViewHolder.model.setOnClickListener(new ServiceClickListener(serviceViewHolder, serviceData, 1));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return new ServiceViewHolder(this, androidx.recyclerview.widget.ViewHelpers.inflate(viewGroup, R.layout.row_service, viewGroup, false));
    }
}
