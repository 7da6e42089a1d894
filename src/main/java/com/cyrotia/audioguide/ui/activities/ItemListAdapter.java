/*
 * RecyclerView adapter that shows one row per entry of items, using the audio POI list-item
 * layout. Binding does not read the item itself: every row gets the title " - ", a visible icon
 * and a hidden remove button. The mode decides the rest: only EDIT shows the edit button, and
 * every other mode sends title clicks to clickListener.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide2.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapters.ClickRouter;

public final class ItemListAdapter extends RecyclerView.Adapter {
    public ArrayList items;
    public ClickRouter clickListener;
    public HashMap labels;
    public ListMode mode;
            
    @Override
    public final int getItemCount() {
        // items must be set before the RecyclerView asks for the count, or this call throws.
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder)holder;
        itemHolder.iconView.setVisibility(View.VISIBLE);
        String title = " - ";
        itemHolder.titleView.setText(title);
        if (ListMode.EDIT != this.mode) {
            itemHolder.titleView.setOnClickListener(clickListener);
        }
        itemHolder.removeButton.setVisibility(View.GONE);
        int editVisibility = ListMode.EDIT==this.mode ? View.VISIBLE : View.GONE;
        itemHolder.editButton.setVisibility(editVisibility);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, since RecyclerView attaches the row itself.
        View itemView = androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.view_audiopoi_list_item, parent, false);
        ItemViewHolder itemHolder = new ItemViewHolder(itemView);
            itemHolder.titleView = itemView.findViewById(R.id.tv_audiopoi_title);
            itemHolder.iconView = itemView.findViewById(R.id.imageIcon);
            itemHolder.editButton = itemView.findViewById(R.id.button_edit_item);
            itemHolder.removeButton = itemView.findViewById(R.id.button_remove_item);
        return itemHolder;
    }
}
