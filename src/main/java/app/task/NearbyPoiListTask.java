/*
 * Rebuilds an advertisement list shown through a RecyclerView adapter. onPreExecute empties
 * adapterItems, the background step works out the items in order and publishes them one at a time,
 * and each published item is appended on the UI thread with an insert notice. When done, an
 * empty-string ResultEvent goes on the shared bus. The caller must set adapterItems,
 * filteredItems, queryParts, allItems and showAllNodes before execute.
 */
package app.task;

import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import advertisements.AdvertisementItem;

import app.hotels.adapters.AdvertisementsAdapter;
import app.monitor.AppState;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NearbyPoiListTask extends AsyncTask<Void,AdvertisementItem,String> {
    public AdvertisementsAdapter adapter;
    public ArrayList adapterItems;
    public String[] queryParts;
    public String filterKey;
    public boolean showAllNodes;
    public List allItems;
    public ArrayList filteredItems;

    public NearbyPoiListTask() {}

    /**
     * Filtered items come first, skipping nulls; if there are none and showAllNodes is set, one
     * type-1 header titled with queryParts[1] in upper case follows; then come allItems not
     * already filtered, only when showAllNodes is off. Filtered [A] and all [A, B, C] with the
     * flag off publish A, B, C.
     */
    public final void populateItems() {
        boolean hasFilteredItems = !this.filteredItems.isEmpty();
        boolean showNodesFlag = this.showAllNodes;

        if (hasFilteredItems) {

            for (Object obj : this.filteredItems) {
                AdvertisementItem item = (AdvertisementItem) obj;
                if (item != null) {
                    this.publishProgress(item);
                }
            }

        } else if (showNodesFlag) {
            // queryParts must have at least two elements here.
            final String query = this.queryParts[1];
            String text = query.toUpperCase();
            AdvertisementItem item = new AdvertisementItem();
            item.title = text;
            item.itemType = 1;
            this.publishProgress(item);
        }

        if (this.allItems != null) {
            Iterator it = this.allItems.iterator();

            while (true) {
                AdvertisementItem item;
                // Skips items already published from filteredItems; the method returns once the
                // iterator is exhausted.
                do {
                    if (!it.hasNext()) {
                        return;
                    }

                    item = (AdvertisementItem) it.next();
                } while (this.filteredItems.contains(item));

                if (!showNodesFlag) {
                    this.publishProgress(item);
                }
            }
        }

    }

    @Override
    public final String doInBackground(Void[] numArr) {
        if (this.filterKey != null && !this.filterKey.isEmpty()) {
            if (AppData.getInstance().getMapOfNodeFilters() != null) {
                AppData.getInstance().getMapOfNodeFilters().get(this.filterKey);
            }
        }

        AppData.getInstance().getLastUserLocation();
        LatLng currentLocation = AppState.instance.getPosition();
        AppData.getInstance().getRandomToken();
        if (currentLocation != null) {
            if (this.filterKey != null && !this.filterKey.isEmpty()) {
                if (AppData.getInstance().getMapOfNodeFilters() != null) {
                    AppData.getInstance().getMapOfNodeFilters().get(this.filterKey);
                }
            }

            this.populateItems();
        } else {
            this.populateItems();
        }

        return "";
    }

    @Override
    public final void onPreExecute() {
        // Clearing before any publish keeps insert indices in step with what the adapter shows.
        this.adapterItems.clear();
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onProgressUpdate(AdvertisementItem[] values) {
        AdvertisementItem item = values[0];
        this.adapterItems.add(item);

        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            // The item was appended, so its index is size minus one: the third item is reported at
            // index 2.
            adapter.notifyItemInserted(this.adapterItems.size() - 1);
        }
    }

    @Override
    public final void onPostExecute(String result) {
        EventBus.bus.post(new ResultEvent(result));
    }
}
