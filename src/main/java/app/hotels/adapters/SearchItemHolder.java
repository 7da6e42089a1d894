/*
 * Binds one row of search results and decides what a tap on that row opens. When the adapter has a
 * grid activity, onClick sorts the bound item into a POI, a node or a group header by its runtime
 * type, records that item's database in AppData, and then opens a POI screen, opens a node screen
 * or map, or expands or collapses a header's child rows in the activity's list. POI and node taps
 * share the activity's startedAt timestamp as a one-second debounce. Without a grid activity, the
 * tap is passed on to the hosting context as a tag click.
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

import advertisements.AdvertisementManager;
import app.guide.model.PoiMapItem;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIHtmlOfflineActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSearchItemsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.HashMap;
import java.util.List;

public final class SearchItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final SearchItemsAdapter adapter;
    /**
     * Set by the adapter on every bind; onClick reads it, so it always reflects the row's current
     * position after recycling.
     */
    public ILabelledImage item;
    public final CardView cardView;
    public final TextView titleView;
    public final ImageView iconView;
    public final CardView expandCard;
    public final TextView subtitleView;
    public final ImageView imageView;
    public final TextView infoView;

    public SearchItemHolder(SearchItemsAdapter itemsAdapter, View view) {
        super(view);
        this.adapter = itemsAdapter;
        this.cardView = (CardView) view.findViewById(R.id.rss_card);
        this.titleView = (TextView) view.findViewById(R.id.card_title);
        this.iconView = (ImageView) view.findViewById(R.id.search_item_icon);
        this.expandCard = (CardView) view.findViewById(R.id.expand_card);
        this.subtitleView = (TextView) view.findViewById(R.id.rss_title);
        this.imageView = (ImageView) view.findViewById(R.id.card_image);
        this.infoView = (TextView) view.findViewById(R.id.card_info);
    }

    @Override
    public final void onClick(View view) {
        HotelInfoSearchItemsGridActivity activity = adapter.gridActivity;

        if (activity != null) {
            // Type checks give the switch key; items of any other type map to the empty string and
            // fall to the default case, which opens nothing.
            final String string = item instanceof Poi ? "poi" : item instanceof Node ? "node" : item instanceof GlobalSearchHeader ? "header" : "";

            final String id = item.getId();
            final ILabelledImage labelledImage = this.item;

            switch (string) {
                default:
                    break;
                case "header": {
                    AppData.getInstance().setCurrentSearchDbPath(((GlobalSearchHeader) labelledImage).getDatabaseName());

                    final List<ILabelledImage> childItems = ((GlobalSearchHeader) labelledImage).getChildItems();

                    final int headerType = ((GlobalSearchHeader) labelledImage).getHeaderType();

                    // Header type 0 opens a map of its child items, and does nothing when there
                    // are none.
                    if (headerType == 0) {
                        if (childItems != null && !childItems.isEmpty()) {
                            activity.openMapWithPois(childItems);
                        }

                        break;
                    }

                    if (headerType == 1) {
                        // Type 1 headers toggle: collapsing removes the children from the
                        // activity's list here, while expanding is left to expandHeader.
                        if (((GlobalSearchHeader) labelledImage).isExpanded()) {
                            ((GlobalSearchHeader) labelledImage).setExpanded(false);
                            final GlobalSearchHeader header = (GlobalSearchHeader) labelledImage;
                            // The index is read before the removal; since the header sits ahead of
                            // its children, it stays valid, and the removed range begins right
                            // after it.
                            final int index = activity.items.indexOf(header);
                            activity.items.removeAll(header.getChildItems());
                            activity.adapter.notifyItemChanged(index);
                            activity.adapter.notifyItemRangeRemoved(index + 1, header.getChildItems().size());

                            break;
                        }

                        activity.expandHeader((GlobalSearchHeader) labelledImage);
                    }

                    break;
                }
                case "poi": {
                    AppData.getInstance().setCurrentSearchDbPath(((PoiDocWrapper) labelledImage).getDatabaseName());

                    final long timestamp = SystemClock.elapsedRealtime();

                    // ignore repeated taps within one second
                    if (timestamp - activity.startedAt > 1000L) {
                        activity.startedAt = timestamp;
                        final Bundle bundle = new Bundle();
                        PoiMapItem item = com.cyrotia.audioguide.data.AppData.getInstance().getPoiById(id);

                        // A POI not known to AppData is wrapped from the search result itself, and
                        // the extra "search_item" flag tells the target screen so.
                        if (item == null) {
                            item = new PoiMapItem((Poi) labelledImage);
                            bundle.putBoolean("search_item", true);
                        }

                        final PoiViewType viewType = ((PoiMapItem) item).poi.getViewType();
                        final Intent intent;

                        // The view type picks the screen: web goes to the offline HTML activity,
                        // business to the business activity, and a null or any other type to the
                        // standard POI activity.
                        if (viewType != null && viewType.equals(PoiViewType.web)) {
                            intent = new Intent(activity, HotelInfoPOIHtmlOfflineActivity.class);
                        } else if (viewType != null && viewType.equals(PoiViewType.business)) {
                            intent = new Intent(activity, HotelInfoPOIBusinessActivity.class);
                        } else {
                            intent = new Intent(activity, HotelInfoPOIActivity.class);
                        }

                        bundle.putString("poiId", id);
                        bundle.putString("backgroundNodeId", activity.backgroundNodeId);
                        intent.putExtras(bundle);

                        activity.startActivity(intent);
                    }

                    break;
                }
                case "node": {
                    AppData.getInstance().setCurrentSearchDbPath(((NodeDocWrapper) labelledImage).getDatabaseName());

                    final long timestamp = SystemClock.elapsedRealtime();

                    // ignore repeated taps within one second
                    if (timestamp - activity.startedAt > 1000L) {
                        activity.startedAt = timestamp;
                        AdvertisementManager.getInstance();

                        // A node id that has an advertisement opens nothing here; only the
                        // debounce timestamp is updated.
                        if (AdvertisementManager.findAdvertisement(id) == null) {
                            if (id != null && !id.isEmpty()) {
                                Node node = com.cyrotia.audioguide.data.AppData.getInstance().getNodeById(id);

                                if (node != null) {
                                    // A node with a location becomes the current sub-destination
                                    // before the offers check below, so for such a node the
                                    // current id equals its own id and the offers node is not
                                    // rebuilt.
                                    if (((Node) node).getLocation() != null) {
                                        AppData.getInstance().setCurrentSubDestinationId(id);
                                    }

                                    final HashMap params = new HashMap();
                                    final HashMap<String, Object> params_new = new HashMap<String, Object>();

                                    // Makes sure the node carries a params map, empty if it had
                                    // none, before it is started.
                                    if (node.getParams() == null) {
                                        node.setParams(params_new);
                                    }

                                    // Nodes from an attachment open the information activity with
                                    // document number "0" and the node name as title, rather than
                                    // the generic node activity.
                                    if (node.isFromAttachment()) {
                                        params.put("nodeId", node.getId());
                                        params.put("documentNumber", "0");
                                        params.put("activityTitle", node.getName());
                                        final HotelInfoSearchItemsGridActivity activityNodeActivity = activity;
                                        activityNodeActivity.openActivityNode(".hotels.HotelInfoInformationActivity", params);
                                    } else {
                                        activity.putBackgroundNodeParam(node);

                                        // The offers root is swapped for a node built by
                                        // AdvertisementManager only when a different
                                        // sub-destination is already selected.
                                        if (node.getId().equals(AppData.getInstance().getOffersRootNodeId()) && AppData.getInstance().getCurrentSubDestinationId() != null && !AppData.getInstance().getCurrentSubDestinationId().equals(id)) {
                                            AdvertisementManager.getInstance();
                                            node = AdvertisementManager.buildOffersNode(node);
                                        }

                                        activity.startNodeActivity(node);
                                    }
                                }
                            }
                        }
                    }

                    break;
                }
            }

            // Runs after every click handled in grid mode, including ignored taps and the header
            // cases.
            activity.overridePendingTransition(com.cyrotia.audioguide.R.anim.search_result_enter, com.cyrotia.audioguide.R.anim.search_result_exit);

        } else {
            ((TagClickListener) view.getContext()).onTagClick(view, item.getId());
        }
    }
}
