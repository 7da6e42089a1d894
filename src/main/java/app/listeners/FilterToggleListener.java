/*
 * Toggles the results list of a FilterViewFast for one parent tag. When results are visible, a tap
 * simulates a click on the search card and resets the arrow. Otherwise it keys the tag's children
 * by dictionary node id, loads their labelled images from the database, fills a HotelImagesAdapter
 * and swaps the tag list for the results panel. After either branch, the search card gets a new
 * click listener.
 */
package app.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.adapters.ClickRouter;
import app.hotels.adapters.ClickHandler;
import app.hotels.adapters.HotelImagesAdapter;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.misc.TagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class FilterToggleListener implements View.OnClickListener {
    public final ImageView arrow;
    public final FilterViewFast filterView;
    public final RelativeLayout container;
    public final PoiTagIndex tags;
    public final ImageView icon;

    public FilterToggleListener(FilterViewFast filterView, ImageView arrow, PoiTagIndex tags, RelativeLayout container, ImageView icon) {
        this.filterView = filterView;
        this.arrow = arrow;
        this.tags = tags;
        this.container = container;
        this.icon = icon;
    }

    @Override
    public void onClick(View v) {
        final PoiTagIndex tag = tags;
        if (filterView.resultsRecyclerView.getVisibility() == View.VISIBLE) {
            filterView.searchCard.performClick();
            arrow.setRotation(0);
        } else {
            arrow.setRotation(180);
            // Because children are keyed by dictionary node id, two children with the same id keep
            // only the later one.
            ArrayList<PoiTagIndex> tagIndicesA = new ArrayList<>(tag.getChildTags().values());
            final HashMap<String, PoiTagIndex> tagMapB = new HashMap<>();

            for (PoiTagIndex tagIndex : tagIndicesA) {
                tagMapB.put(tagIndex.getDictionaryNodeId(), tagIndex);
            }

            // Convert keys to ArrayList
            ArrayList<String> keys = new ArrayList<>(tagMapB.keySet());
            final ArrayList<ILabelledImage> labelledImages = GlobalSearchHelper.getFromDbsByIds(keys);
            ArrayList<String> idsToFind = new ArrayList<>();
            // When the global map holds sub-tags for this tag, their ids become the adapter items.
            // The labelled images and the item listener are still built from the direct children
            // only.
            Set<PoiTagIndex> subIndices = (Set<PoiTagIndex>) AppData.getInstance().getSubTagIndexMap().get(tag.getDictionaryNodeId());
            if (subIndices == null || subIndices.isEmpty()) {
                idsToFind.addAll(tagMapB.keySet());
            } else {
                for (TagIndex index : subIndices) {
                    idsToFind.add(index.getDictionaryNodeId());
                }
            }

            TagItemListener itemListener = new TagItemListener(this, labelledImages, tagMapB, 0);
            HotelImagesAdapter adapter = new HotelImagesAdapter();
            new ArrayList<>();
            adapter.host = labelledImages;
            adapter.itemListener = itemListener;
            adapter.items = idsToFind;
            filterView.filterResultsB = adapter;
            filterView.resultsRecyclerView.setAdapter(adapter);
            filterView.tagSelectedIcon.setOnClickListener(new ClickHandler(5, this, tagMapB));


            // Results, the search panel and the card are shown while the tag list is hidden. The
            // visibility check at the start of the next tap tests for this state.
            filterView.resultsRecyclerView.setVisibility(View.VISIBLE);
            filterView.searchPanel.setVisibility(View.VISIBLE);
            filterView.searchCard.setVisibility(View.VISIBLE);
            filterView.tagsRecyclerView.setVisibility(View.GONE);
            FilterViewFast.updateTagSelectedIcon(filterView, tag);
        }
        // This runs after both branches, so the card's listener is replaced on every toggle,
        // including right after performClick has fired the old one.
        filterView.searchCard.setOnClickListener(new ClickRouter(this, 7));
    }
}
