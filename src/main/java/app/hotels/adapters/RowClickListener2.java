/*
 * Handles a tap on a row in one of two modes. Mode 0 flips a service row's selection flag, and any
 * other mode deletes a self-protection record and drops its item from the list.
 */
package app.hotels.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;

public final class RowClickListener2 implements View.OnClickListener {
    public final RecyclerView.ViewHolder holder;
    /**
     * Fixed when the listener is created, so it indexes the list as the list stood then.
     */
    public final int position;
    public final int mode;

    public RowClickListener2(RecyclerView.ViewHolder _holder, int _position, int mode) {
        this.mode = mode;
        holder = _holder;
        position = _position;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                ServiceViewHolder serviceViewHolder = (ServiceViewHolder) holder;
                // The stored flag is unboxed, so it must be a non-null Boolean.
                // notifyDataSetChanged redraws every row.
                if ((Boolean) serviceViewHolder.adapter.selectedFlags.get(position))
                    serviceViewHolder.adapter.selectedFlags.set(position, false);
                else serviceViewHolder.adapter.selectedFlags.set(position, true);
                serviceViewHolder.adapter.notifyDataSetChanged();
                break;
            default:
                PushHistoryDB phDB = PillsRecyclerAdapter.pushHistoryDB;
                SelfProtectionPillViewHolder selfProtectionPillViewHolder = ((SelfProtectionPillViewHolder) holder);
                // The list item is removed only when the delete call returns 1.
                if ((phDB.deleteSelfProtectionData(selfProtectionPillViewHolder.item.id) == 1)) {
                    selfProtectionPillViewHolder.adapter.items.remove(position);
                    selfProtectionPillViewHolder.adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
