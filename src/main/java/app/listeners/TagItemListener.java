/*
 * Handles tag clicks in two modes. Mode 0 runs after the sub-tag choices for one POI tag in
 * FilterViewFast change. With none chosen, the tag is deselected and its item goes back into the
 * sorted list. Otherwise the tag is selected, and AppData records either the whole tag or only the
 * chosen sub-tags; the view is then refreshed and filtered again. Any other mode opens the
 * attached document whose position is the clicked tag string.
 */
package app.listeners;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.audioguide.ui.components.hotels.PdfAttachmentsView;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class TagItemListener implements TagClickListener {
	public final int mode;
	// FilterToggleListener or PdfAttachmentsView, depending on the mode
	public final Object owner;
	// List of all sub-tag names, or the POI id
	public final Serializable payload;
	// Sub-tags by name, or the attached documents
	public final Object items;

	public TagItemListener(Object owner, Serializable payload, Object items, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.payload = payload;
		this.items = items;
	}

	@Override
	public final void onTagClick(View widget, String tag) {
		switch (mode) {
			case 0: {
				FilterToggleListener holder = (FilterToggleListener) this.owner;
				FilterViewFast filterView = holder.filterView;
				boolean noneSelected = filterView.filterResultsB.selectedIds.isEmpty();
				RelativeLayout container = holder.container;
				PoiTagIndex poiTag = holder.tags;
				if (noneSelected) {
					// No sub-tag chosen: deselect the tag and offer its item in the list again
					AppData.getInstance().getSubTagIndexMap().remove(poiTag.getDictionaryNodeId());
					AppData.getInstance().getSelectedTags().remove(poiTag);
					filterView.selectedTagsLayout.removeView(container);
					ILabelledImage item = (ILabelledImage) filterView.itemsByNodeId.get(poiTag.getDictionaryNodeId());

					// The contains check keeps the item from being added to the list twice.
					if (!filterView.filteredItems.contains(item)) {
						filterView.filteredItems.add(item);

						// The list is sorted before indexOf so that the reported insert position
						// matches the sorted order.
						Collections.sort(filterView.filteredItems, filterView.itemComparator);
						int itemPosition = filterView.filteredItems.indexOf(item);
						filterView.filterResultsA.notifyItemInserted(itemPosition);
					}
				} else {
					// A newly selected tag is added to the selected tags area
					if (AppData.getInstance().getSelectedTags().add(poiTag)) {
						filterView.selectedTagsLayout.addView(container);
						ObjectAnimator.ofInt(filterView.selectedTagsScroll, "scrollX", new int[]{9000}).start();
					}
					int selectedCount = filterView.filterResultsB.selectedIds.size();
					int totalCount = ((ArrayList) this.payload).size();
					ImageView icon = holder.icon;
					// For example, with 4 sub-tag names, choosing all 4 makes the whole tag apply,
					// while choosing 3 stores just those 3.
					if (selectedCount == totalCount) {
						// All sub-tags chosen: the tag applies as a whole, hide the marker
						AppData.getInstance().getSubTagIndexMap().remove(poiTag.getDictionaryNodeId());
						icon.setVisibility(View.INVISIBLE);
					} else {
						// Only some sub-tags chosen: remember them and show the marker
						HashSet<PoiTagIndex> selectedTags = new HashSet<>();

						ArrayList newNames = filterView.filterResultsB.selectedIds;
						int count = newNames.size();
						int i = 0;
						while (i < count) {
							Object name = newNames.get(i);
							i++;
							String newName = (String) name;
							// A name missing from the items map adds null to the set.
							selectedTags.add((PoiTagIndex) ((HashMap) this.items).get(newName));
						}

						AppData.getInstance().getSubTagIndexMap().put(poiTag.getDictionaryNodeId(), selectedTags);

						icon.setVisibility(View.VISIBLE);
						icon.bringToFront();
					}
				}

				// Both branches end with the same refresh and a new filter run.
				filterView.updatePanelVisibility();
				FilterViewFast.updateTagSelectedIcon(filterView, poiTag);
				filterView.scheduleFilter();
				break;
			}

			// Attachments
			default: {
				HashMap params = new HashMap<>();
				params.put("poiId", (String) this.payload);
				params.put("documentNumber", tag);
				// The tag string is parsed as a list index: a non-number throws
				// NumberFormatException, and a number outside the list throws
				// IndexOutOfBoundsException.
				int documentNumber = Integer.parseInt(tag);
				NamedList document = (NamedList) ((List) this.items).get(documentNumber);
				params.put("activityTitle", document.getName());
				((AGActionBarActivity) ((PdfAttachmentsView) this.owner).context)
						.openActivity(".hotels.HotelInfoInformationActivity", params);
				break;
			}
		}
	}
}
