package jobs;

import app.guide.model.PoiMapItem;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.mtg.model.misc.PoiTagIndex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The filter run of the fast map's filter view, on the filter thread: the pois that carry one of
 * the selected tags (or any tag below them) and whose title contains the search word; then the
 * view shows how many there are.
 */
public final class FilterTask implements Runnable {

    public final FilterViewFast view;
    public final int kind;

    public FilterTask(FilterViewFast view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        Set<String> poiIds = new HashSet<String>();
        for (PoiTagIndex tag : AppData.getInstance().getSelectedTags()) {
            collect(tag, poiIds);
        }
        String word = AppData.getInstance().getMapSearchWordFilter();
        String needle = word == null ? "" : word.trim().toLowerCase(Locale.ROOT);
        ArrayList result = new ArrayList();
        for (Object o : AppData.getInstance().getPOIs(true)) {
            PoiMapItem item = (PoiMapItem) o;
            String title = item.poi.getTitle();
            if (poiIds.contains(item.poi.getId())
                    && (needle.isEmpty() || (title != null && title.toLowerCase(Locale.ROOT).contains(needle)))) {
                result.add(item);
            }
        }
        view.showResultCount(result);
    }

    private static void collect(PoiTagIndex tag, Set<String> poiIds) {
        poiIds.addAll(tag.getPoiIds());
        for (PoiTagIndex child : tag.getChildTags().values()) {
            collect(child, poiIds);
        }
    }
}
