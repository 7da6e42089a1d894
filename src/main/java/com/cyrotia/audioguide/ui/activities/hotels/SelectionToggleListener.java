/*
 * Click handler for a dropdown filter's select-all control: it rewrites the selected flag of every
 * item in a ListItem group, shows or hides the holder's arrow image to match, and refreshes the
 * holder's list. The arrow ends visible only after a select-all.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import app.hotels.listeners.DropdownPopup;
import app.hotels.listeners.ListItem;

import java.util.List;

public final class SelectionToggleListener implements View.OnClickListener {

    public final int action;
    public final ListItem group;
    public final DropdownPopup holder;

    // Actions 1 and 2 deselect every item of the group; any other action toggles all items
    // (deselect all if all are selected, otherwise select all).
    public SelectionToggleListener(ListItem group, DropdownPopup holder, int action) {
        this.action = action;
        this.group = group;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        switch(action){
            case 1: {
                // unselect all the items
                for(ListItem item : group.getComments()){
                    item.selected = false;
                }

                this.holder.arrowImage.setVisibility(View.GONE);

                this.holder.adapter.notifyDataSetChanged();
                // The same adapter is set again after notifyDataSetChanged so the list rebuilds
                // its rows with the new flags.
                this.holder.listView.setAdapter( this.holder.adapter);
                break;
            }
            case 2: {
                // unselect all the items
                for(ListItem item : group.getComments()){
                    item.selected = false;
                }

                this.holder.arrowImage.setVisibility(View.GONE);

                this.holder.adapter.notifyDataSetChanged();
                this.holder.listView.setAdapter( this.holder.adapter);
                break;
            }
            default:{
                // this checks if any of the items is not selected
                List<ListItem> items = group.getComments();
                // Starts true, so an empty group counts as all selected: nothing changes and the
                // arrow is hidden.
                boolean allSelected = true;
                for (ListItem entry: items) {
                    if(!entry.selected) {
                        allSelected = false;
                        break;
                    }
                }

                // e.g. flags [true, false, true] give allSelected false, so all become true and
                // the arrow shows; a second click sees all true, clears them and hides it.
                for (ListItem entry: group.getComments()) {
                    if(allSelected){
                        entry.selected = false;
                    }else{
                        entry.selected = true;
                    }
                }

                if(!allSelected){
                    this.holder.arrowImage.setVisibility(View.VISIBLE);
                } else {
                    this.holder.arrowImage.setVisibility(View.GONE);
                }

                this.holder.adapter.notifyDataSetChanged();
                this.holder.listView.setAdapter( this.holder.adapter);
            }
        }
    }
}
