/*
 * Lists PoiMapItem rows in a ListView. ArrayAdapter inflates or reuses each row from the row
 * layout, and getView then overwrites its title view with the poi's title.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.guide.model.PoiMapItem;

import java.util.List;

/**
 * The poi list of the route and fast map screens: one row per poi showing its title.
 */
public final class PoiListAdapter extends ArrayAdapter<PoiMapItem> {

    public final int titleViewId;
    public Activity activity;
    public List items;
    public Object listener;

    public PoiListAdapter(Context context, int rowLayout, int titleViewId, List<PoiMapItem> items) {
        super(context, rowLayout, titleViewId, items);
        this.titleViewId = titleViewId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class fills titleViewId with the item's toString(); the next line replaces that
        // text with the poi title.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(titleViewId)).setText(getItem(position).poi.getTitle());
        return row;
    }
}
