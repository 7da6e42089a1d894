/*
 * Once the popup closes, compares the group's live selection flags with the activity's cachedAds
 * snapshot, and on a mismatch refreshes the filter grid and calls updateResults. Both switch
 * branches run the same steps and differ only in the activity class they cast to, so the activity
 * passed in must match the action or the cast throws.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.widget.PopupWindow;

import app.hotels.listeners.GuidePopup;
import app.hotels.listeners.ListItem;
import java.util.List;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public final class DismissListener implements PopupWindow.OnDismissListener {

    public final int action;
    public final AGActionBarActivity activity;
    public final ListItem group;

    // When the popup is dismissed, compares the selection of the group's items with the cached
    // selection; on the first difference, refreshes the grid adapter and updates the results.
    // Action 0 is for HotelInfoAdvertisementsGridActivity, any other for HotelInfoPOIStaticGridActivity.
    public DismissListener(AGActionBarActivity activity, ListItem group, int action) {
        this.action = action;
        this.activity = activity;
        this.group = group;
    }



    @Override
    public void onDismiss() {
        // Position into cachedAds; it moves only past items that match, so cachedAds needs an
        // entry at each position reached.
        int counter = 0;
        switch(action){
            case 0:{
                HotelInfoAdvertisementsGridActivity detActicity = (HotelInfoAdvertisementsGridActivity)activity;
                // With no snapshot there is nothing to compare, so the grid and results stay as
                // they are.
                if( detActicity.cachedAds != null ) {

                    for(final ListItem entry : (List<ListItem>) this.group.getComments()) {
                        // e.g. flags [true, false, true] against cachedAds [true, true, false]:
                        // position 0 matches and position 1 differs, so the refresh runs once and
                        // position 2 is never read.
                        if( (entry.selected && detActicity.cachedAds.get(counter) == false)
                                || (entry.selected == false && detActicity.cachedAds.get(counter) == true ) ) {
                            // there is a change in selection

                            detActicity.filterView.roomAdapter.notifyDataSetChanged();
                            GuidePopup filterView = detActicity.filterView;
                            // Setting the same adapter again makes the grid rebuild its cells from
                            // the refreshed data.
                            filterView.gridView.setAdapter( filterView.roomAdapter );

                            detActicity.updateResults();
                            // Leaving at the first difference limits the refresh and updateResults
                            // to one run per dismissal, however many items changed.
                            break;
                        }

                        counter++;
                    }
                }

                break;
            }
            default:{
                HotelInfoPOIStaticGridActivity detActicity = (HotelInfoPOIStaticGridActivity)activity;
                if( detActicity.cachedAds != null ) {

                    for(final ListItem entry : (List<ListItem>) this.group.getComments()) {
                        if( (entry.selected && detActicity.cachedAds.get(counter) == false)
                                || (entry.selected == false && detActicity.cachedAds.get(counter) == true ) ) {
                            // there is a change in selection

                            detActicity.filterView.roomAdapter.notifyDataSetChanged();
                            GuidePopup filterView = detActicity.filterView;
                            filterView.gridView.setAdapter( filterView.roomAdapter );

                            detActicity.updateResults();
                            break;
                        }

                        counter++;
                    }
                }
            }
        }
    }
}
