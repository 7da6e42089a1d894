/*
 * Selects a tag by its dictionary node id when it is clicked. The tag is added to AppData's
 * selected tags. If its item is still in the list of available items, that item is removed, the
 * adapter is notified and the selected-tags area is rebuilt before filtering runs again.
 */
package app.listeners;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.mtg.model.misc.PoiTagIndex;

public final class TagSelectListener implements TagClickListener {
	public final FilterViewFast filterView;
	public final AppData appData;

	public TagSelectListener(FilterViewFast filterView, AppData appData) {
		this.filterView = filterView;
		this.appData = appData;
	}

	@Override
	public final void onTagClick(View widget, String dictionaryNodeId) {
		FilterViewFast filterView = this.filterView;
		// Select the clicked tag and drop its item from the list of available ones
		PoiTagIndex tag = (PoiTagIndex) filterView.tagsByNodeId.get(dictionaryNodeId);

		appData.getSelectedTags().add(tag);


		int pos = filterView.filteredItems.indexOf(filterView.itemsByNodeId.get(dictionaryNodeId));
		// If the item is not in the list, only AppData changes and the view is not refreshed.
		if (pos >= 0) {
			filterView.filteredItems.remove(pos);
			filterView.filterResultsA.notifyItemRemoved(pos);

			filterView.rebuildSelectedTags();
			filterView.updatePanelVisibility();
			filterView.scheduleFilter();
		}
	}
}
