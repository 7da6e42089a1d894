/*
 * Binds one search result card and routes its tap. When the adapter has a host activity, the
 * item's class picks the path. Node results open a node screen, POI results open a POI screen
 * chosen by view type, and header results either show their children on a map or expand and
 * collapse them in the list. Node and POI opens are throttled with the activity's startedAt time.
 * Without a host activity, the tap goes to the context's onTagClick, so that context must
 * implement TagClickListener.
 */
package app.hotels.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoBeaconItemsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIHtmlOfflineActivity;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;

import advertisements.AdvertisementManager;
import app.guide.model.PoiMapItem;

import java.util.HashMap;
import java.util.List;

public final class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Set when a row is bound and read on every tap, so it must be non-null before the first
     * click.
     */
    public ILabelledImage item;
    public final HotelBeaconItemsAdapter adapter;
    public final CardView cardView;
    public final TextView titleView;
    public final ImageView thumbnailView;
    public final View divider;
    public final View rowView;
    public final TextView subtitleView;
    public final ImageView iconView;
    public final TextView infoView;
    public final TextView badgeView;
    public final TextView distanceView;

    public SearchResultViewHolder(HotelBeaconItemsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        cardView = (CardView) itemView.findViewById(R.id.rss_card);
        titleView = (TextView) itemView.findViewById(R.id.card_title);
        thumbnailView = (ImageView) itemView.findViewById(R.id.result_thumbnail);
        divider = itemView.findViewById(R.id.result_divider);
        rowView = itemView.findViewById(R.id.card_content);
        subtitleView = (TextView) itemView.findViewById(R.id.rss_title);
        iconView = (ImageView) itemView.findViewById(R.id.card_image);
        infoView = (TextView) itemView.findViewById(R.id.result_info);
        badgeView = (TextView) itemView.findViewById(R.id.card_info);
        distanceView = (TextView) itemView.findViewById(R.id.card_distance);
    }

    @Override
    public void onClick(View v) {
        if (null != adapter.hostActivity) {
            // An item of none of the three classes keeps the empty type. For such an item, only
            // the transition and flag at the end run.
            String itemType = "";
            if (item instanceof Poi) {
                itemType = "poi";
            } else if (item instanceof Node) {
                itemType = "node";
            } else if (item instanceof GlobalSearchHeader) {
                itemType = "header";
            }
            String itemId = item.getId();
            ILabelledImage item = this.item;
            HotelInfoBeaconItemsGridActivity activity = adapter.hostActivity;
            if (itemType.equals("node")) {
                // The database name is read through NodeDocWrapper, so a node result must also be
                // of that type. The POI and header branches do the same with PoiDocWrapper and
                // GlobalSearchHeader. The path is set even when the tap is then throttled.
                AppData.getInstance()
                        .setCurrentSearchDbPath(((NodeDocWrapper) item).getDatabaseName());
                long currentTime = SystemClock.elapsedRealtime();
                // A tap is ignored unless more than 1000 ms have passed since the last accepted
                // one. With startedAt at 5000, a tap at 5800 is dropped, while one at 6200 is
                // accepted and resets startedAt to 6200.
                if ((currentTime - activity.startedAt) > 1000) {
                    activity.startedAt = currentTime;
                    // A node opens only if its id is non-empty, has no advertisement registered,
                    // and is known to AppData.
                    if (null == AdvertisementManager.getInstance().findAdvertisement(itemId)
                            && itemId != null && !itemId.isEmpty()) {
                        Node node = AppData.getInstance().getNodeById(itemId);
                        if (node != null) {
                            if (null != node.getLocation()) {
                                AppData.getInstance().setCurrentSubDestinationId(itemId);
                            }
                            HashMap<String, String> args = new HashMap<>();
                            HashMap<String, Object> params = new HashMap<>();
                            // From here on, the node always carries a params map, even if it had
                            // none.
                            if (null == node.getParams()) {
                                node.setParams(params);
                            }
                            // An attachment node opens the information screen with document number
                            // 0 and the node's name as the title. Other nodes get their background
                            // parameter set and go through startNodeActivity.
                            if (node.isFromAttachment()) {
                                args.put("nodeId", node.getId());
                                args.put("documentNumber", "0");
                                args.put("activityTitle", node.getName());
                                activity.openActivityNode(
                                        ".hotels.HotelInfoInformationActivity", args);
                            } else {
                                activity.putBackgroundNodeParam(node);
                                Node actualNode = node;
                                // The offers root is replaced by a built offers node only when a
                                // sub-destination is set and differs from this id. A root node
                                // with a location has just set the sub-destination to its own id,
                                // so it keeps the plain node.
                                if (node.getId().equals(
                                                AppData.getInstance().getOffersRootNodeId()) &&
                                        (null != AppData.getInstance()
                                                .getCurrentSubDestinationId()) &&
                                        !AppData.getInstance()
                                                .getCurrentSubDestinationId().equals(itemId)) {
                                    actualNode = AdvertisementManager.getInstance()
                                            .buildOffersNode(node);
                                }
                                activity.startNodeActivity(actualNode);
                            }
                        }
                    }
                }
            } else if (itemType.equals("poi")) {
                AppData.getInstance()
                        .setCurrentSearchDbPath(((PoiDocWrapper) item).getDatabaseName());
                long currentTime = SystemClock.elapsedRealtime();
                if ((currentTime - activity.startedAt) > 1000) {
                    activity.startedAt = currentTime;

                    Bundle extras = new Bundle();

                    // A POI that AppData does not know is wrapped from the search result itself
                    // and marked with search_item set to true.
                    PoiMapItem poiMapItem = AppData.getInstance().getPoiById(itemId);
                    if (poiMapItem == null) {
                        poiMapItem = new PoiMapItem((Poi) item);
                        extras.putBoolean("search_item", true);
                    }


                    Intent argsIntent;
                    PoiViewType viewType = poiMapItem.poi.getViewType();
                    // The web view type opens the offline HTML screen and business opens the
                    // business screen. A null or any other type opens the default POI screen.
                    if (viewType != null && viewType.equals(PoiViewType.web)) {
                        argsIntent = new Intent(activity, HotelInfoPOIHtmlOfflineActivity.class);
                    } else if (viewType != null && viewType.equals(PoiViewType.business)) {
                        argsIntent = new Intent(activity, HotelInfoPOIBusinessActivity.class);
                    } else {
                        argsIntent = new Intent(activity, HotelInfoPOIActivity.class);
                    }

                    extras.putString("poiId", itemId);
                    extras.putString("backgroundNodeId", activity.backgroundNodeId);
                    argsIntent.putExtras(extras);
                    activity.startActivity(argsIntent);
                }
            } else if (itemType.equals("header")) {
                AppData.getInstance()
                        .setCurrentSearchDbPath(((GlobalSearchHeader) item).getDatabaseName());
                GlobalSearchHeader header =
                        (GlobalSearchHeader) item;
                List<ILabelledImage> items = header.getChildItems();
                int type = header.getHeaderType();
                // Type 0 shows a non-empty child list on the map, and type 1 toggles expansion.
                // Other types only set the database path.
                if (type == 0) {
                    if (items != null && !items.isEmpty()) {
                        activity.openItemsOnMap(items);
                    }
                } else if (type == 1) {
                    if (header.isExpanded()) {
                        header.setExpanded(false);
                        // The header's position is found before its children are removed. Then the
                        // header is notified as changed, and the child count is notified as
                        // removed just after it. For a header at 4 with 3 children, rows 5 to 7
                        // are reported removed.
                        int pos = activity.items.indexOf(header);
                        activity.items.removeAll(header.getChildItems());
                        activity.gridAdapter.notifyItemChanged(pos);
                        activity.gridAdapter.notifyItemRangeRemoved(
                                pos + 1, header.getChildItems().size());
                    } else {
                        activity.expandHeader(header);
                    }
                }
            }
            // These two lines run after every host path, including taps that were throttled or
            // ignored.
            activity.overridePendingTransition(com.cyrotia.audioguide.R.anim.search_result_enter, com.cyrotia.audioguide.R.anim.search_result_exit);
            AppData.getInstance().setBeaconsChildActive(true);
        } else {
            ((TagClickListener) v.getContext()).onTagClick(v, item.getId());
        }
    }
}
