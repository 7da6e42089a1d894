/*
 * Holds the title, icon, remove and edit views of one list row; ItemListAdapter fills these fields
 * right after construction instead of in the constructor.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView iconView;
    public ImageButton removeButton;
    public ImageButton editButton;

    public ItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
