/*
 * Row holder for WifiListAdapter; container is set in onCreateViewHolder and refilled on every
 * bind.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class WifiViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout container;

    public WifiViewHolder(View view) {
        super(view);
    }
}
