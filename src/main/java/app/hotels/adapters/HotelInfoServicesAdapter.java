/*
 * Turns each NodeHolder into a list row. getItemViewType maps the node's type string to a view
 * type; onCreateViewHolder inflates the tile layout for child nodes and one shared row layout for
 * every other type; onBindViewHolder fills the holder according to that same type. The activity
 * supplies the page node for the top tile and the no-network text, and the single description
 * WebView passed in is moved into whichever header row is bound. Tiles load their first main image
 * through AppData and mark locked nodes with the holder's clickDisabled flag.
 */
package app.hotels.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.NodeHolder;
import com.cyrotia.mtg.model.hotel.Node;

import java.util.ArrayList;

/**
 * The list of HotelInfoServicesActivity, one row per entry of items. A child node is a tile (view
 * type 99, in the grid layout the activity picked); the activity's own rows span the grid:
 * "topTile" 94, "emptyAuxiliaryItem" 95, "hotelNewsMoreInfoLink" 96, "noNetworkItem" 97 and
 * "header" 98 (the node's description). A locked node's tile is dimmed and does not open.
 */
public final class HotelInfoServicesAdapter extends RecyclerView.Adapter<HotelNodeViewHolder> {

    public final HotelInfoServicesActivity activity;
    public final ArrayList<NodeHolder> items;
    public final WebView descriptionView;
    public final Tuning columnSpec;
    public final int tileLayout;
    public final int tileSizeLevel;
    public final String moreInfoLinkTitle;
    public final int gradientColor;
    public final int fontColor;
    public final boolean hasChildConditions;
    public final boolean ownerIsHotel;
    // the page's node id
    public final String tag;
    // the activity's grid type: -1 for a plain list, 0 and up for the tile modes
    public final int viewMode;
    /**
     * True only when tileSizeLevel is 0.
     */
    public final boolean isPhone;
    // set once a no-network row was made
    public boolean placeholderOnly;

    public HotelInfoServicesAdapter(HotelInfoServicesActivity activity, ArrayList<NodeHolder> items, WebView descriptionView,
                                    Tuning columnSpec, int tileLayout, int tileSizeLevel, String moreInfoLinkTitle,
                                    int gradientColor, int fontColor, boolean hasChildConditions, boolean ownerIsHotel,
                                    String tag) {
        this.activity = activity;
        this.items = items;
        this.descriptionView = descriptionView;
        this.columnSpec = columnSpec;
        this.tileLayout = tileLayout;
        this.tileSizeLevel = tileSizeLevel;
        this.moreInfoLinkTitle = moreInfoLinkTitle;
        this.gradientColor = gradientColor;
        this.fontColor = fontColor;
        this.hasChildConditions = hasChildConditions;
        this.ownerIsHotel = ownerIsHotel;
        this.tag = tag;
        // Read once here, so a later change to the activity's gridType does not reach this
        // adapter.
        this.viewMode = activity.gridType;
        this.isPhone = tileSizeLevel == 0;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty one rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any type not listed below, including a null type, falls through to 99, so an unknown
        // node is drawn as a tile.
        String type = items.get(position).node.getType();
        if ("topTile".equals(type)) {
            return 94;
        } else if ("emptyAuxiliaryItem".equals(type)) {
            return 95;
        } else if ("hotelNewsMoreInfoLink".equals(type)) {
            return 96;
        } else if ("noNetworkItem".equals(type)) {
            return 97;
        } else if ("header".equals(type)) {
            return 98;
        }
        return 99;
    }

    @Override
    public HotelNodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only tiles use the caller's layout; the five full-width row types all share
        // hotel_services_row.
        int layout = viewType == 99 ? tileLayout : R.layout.hotel_services_row;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new HotelNodeViewHolder(this, view, viewType);
    }

    @Override
    public void onBindViewHolder(HotelNodeViewHolder holder, int position) {
        NodeHolder item = items.get(position);
        Node node = item.node;
        // Set for every view type before the per-type binding, so a recycled holder never keeps
        // the previous row's node.
        holder.node = node;
        switch (getItemViewType(position)) {
            case 94:
                // The top tile shows the page's own node name, or nothing when the activity has no
                // node.
                holder.nameLabel.setText(activity.node != null ? activity.node.getName() : "");
                break;
            case 96:
                holder.nameLabel.setText("");
                // The row layout may lack a more-info link view, so the title is set only when one
                // exists.
                if (holder.moreLink != null) {
                    holder.moreLink.setText(moreInfoLinkTitle);
                }
                break;
            case 97:
                holder.nameLabel.setText(activity.getString(R.string.app_msg_error_no_network));
                break;
            case 98:
                // The description web view is one per page, moved into the row that shows it.
                holder.nameLabel.setText("");
                if (descriptionView != null) {
                    // A view can have only one parent, and addView throws IllegalStateException
                    // otherwise, so the WebView is detached from the row that showed it before.
                    if (descriptionView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) descriptionView.getParent()).removeView(descriptionView);
                    }
                    holder.mainFrame.addView(descriptionView);
                }
                break;
            case 99:
                holder.nameLabel.setText(node.getName());
                // Holders are recycled, so the description is cleared when the node has none
                // instead of keeping the last node's text.
                if (holder.descriptionLabel != null && node.getDescription() != null) {
                    holder.descriptionLabel.setText(android.text.Html.fromHtml(node.getDescription()));
                } else if (holder.descriptionLabel != null) {
                    holder.descriptionLabel.setText("");
                }
                // -1 keeps the layout's own text color.
                if (fontColor != -1) {
                    holder.nameLabel.setTextColor(fontColor);
                }
                String[] mainImages = node.getMainImages();
                if (mainImages != null && mainImages.length > 0 && holder.mainImage != null) {
                    // The remote media URL is preferred; when getMediaRemoteUrl returns null the
                    // raw image name is passed instead.
                    String url = RemoteUrlAccessProvider.getMediaRemoteUrl(mainImages[0]);
                    holder.mainImage.setImageDrawable(AppData.getInstance().getImageByName(url != null ? url : mainImages[0], holder.mainImage));
                } else if (holder.mainImage != null) {
                    holder.mainImage.setImageDrawable(null);
                }
                // The click listener is set on every tile; clickDisabled and half opacity are what
                // set a locked node apart.
                holder.clickDisabled = item.locked;
                holder.itemView.setAlpha(item.locked ? 0.5f : 1f);
                holder.mainCard.setOnClickListener(holder);
                break;
            default:
                // Reached by type 95, the empty auxiliary row, which shows no text.
                holder.nameLabel.setText("");
                break;
        }
    }
}
