/*
 * Supplies the popup's list rows from its orderedIds and itemsById, one row per id in insertion
 * order. Each row shows the item's label at the popup's current text size and holds a nested
 * five-column grid backed by an OffersAdapter over the item's images. That grid and its adapter
 * are also stored in the popup's gridViews and adapters maps under the item's commentKey.
 */
package app.hotels.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapters.OffersAdapter;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.hotels.ItemClickListener;

public final class ItemGridAdapter extends BaseAdapter {

    public final GuidePopup popup;

    public ItemGridAdapter(GuidePopup popup) {
        this.popup = popup;
    }

    @Override
    public final int getCount() {
        // The count comes from orderedIds, the same list that getItem and getView index into.
        return popup.orderedIds.size();
    }

    @Override
    public final Object getItem(int position) {
        // Looks up the id at this position, then the item; a position past orderedIds throws.
        return popup.itemsById.get(popup.orderedIds.get(position));
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reordering.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Inflates and tags a holder only for a new view; recycled views reuse their tag.
        ListItem popupCell = (ListItem) popup.itemsById.get(popup.orderedIds.get(position));
        ViewHolder2 holder;
        if (convertView == null) {
            convertView = popup.inflater.inflate(R.layout.list_item_offers_grid, null);
            holder = new ViewHolder2();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
            holder.label = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        // Every bind replaces this key's map entries with a fresh adapter, so the maps point at
        // the views bound most recently.
        popup.gridViews.put(popupCell.commentKey, (GridView) convertView.findViewById(R.id.offers_grid));
        popup.adapters.put(popupCell.commentKey, new OffersAdapter(popup, popup.activity, popupCell.images));
        ((GridView) popup.gridViews.get(popupCell.commentKey)).setNumColumns(5);
        ((GridView) popup.gridViews.get(popupCell.commentKey)).setAdapter((ListAdapter) popup.adapters.get(popupCell.commentKey));
        ((GridView) popup.gridViews.get(popupCell.commentKey)).setOnItemClickListener(
                new ItemClickListener(this, 3));
        holder.label.setText(popupCell.label);
        // Read at bind time, so a textSize change applies to rows bound afterwards.
        holder.label.setTextSize(popup.textSize);
        holder.container.setBackgroundResource(R.color.dropdown_popup_background);
        return convertView;
    }
}
