package tasks;

import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import advertisements.AdvertisementItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Refills the offers grid after a filter or search change: a title row (priority 1) followed by
 * the matching offers when a filter is active, or by all offers otherwise. labels are the titles
 * for all offers, the filter and its result, in that order.
 */
public final class TaskHandleFilterList extends AsyncTask<Void, Void, ArrayList> {

    public boolean filterActive;
    public List adapterItems;
    public RecyclerView.Adapter adapter;
    public String filterKey;
    public List allItems;
    public List filteredItems;
    public String[] labels;

    @Override
    protected ArrayList doInBackground(Void... params) {
        ArrayList shown = new ArrayList();
        AdvertisementItem title = new AdvertisementItem();
        title.priority = 1;
        title.title = filterActive ? labels[2] : labels[0];
        shown.add(title);
        List source = filterActive ? filteredItems : allItems;
        if (source != null) {
            shown.addAll(source);
        }
        return shown;
    }

    @Override
    protected void onPostExecute(ArrayList shown) {
        adapterItems.clear();
        adapterItems.addAll(shown);
        adapter.notifyDataSetChanged();
    }
}
