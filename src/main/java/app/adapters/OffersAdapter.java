/*
 * Backs four list or popup views with one ArrayAdapter, and the constructor used fixes kind.
 * getView lets the base class inflate or reuse the row and finds its TextView, either the row
 * itself or its listClickOffers child. It then writes the label and, for popup rows, the text
 * size. Grid cells also get a selection background and a tag. Kind 0 is built with no items.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.guide.model.RouteBase;
import app.hotels.listeners.DropdownPopup;
import app.hotels.listeners.GuidePopup;
import app.hotels.listeners.ListItem;
import app.hotels.listeners.ViewHolder2;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoOffersListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One list adapter for four lists, told apart by kind: 0 the special offers (their titles),
 * 1 the routes (their names), 2 the rows of a DropdownPopup, 3 the cells of a GuidePopup grid
 * (selected cells highlighted; the cell's tag carries the item's comment key).
 */
public final class OffersAdapter extends ArrayAdapter<Object> {

    public final int kind;
    public Context context;
    public List offers;
    public Activity activity;
    public List items;
    public DropdownPopup dropdown;
    public GuidePopup guide;

    public OffersAdapter(HotelInfoOffersListActivity activity, int resource, int textViewResourceId) {
        super(activity, resource, textViewResourceId);
        this.kind = 0;
        this.context = activity;
    }

    public OffersAdapter(Activity activity, int resource, int textViewResourceId, List<RouteBase> routes) {
        // The routes are copied into a new list of Object for the base class, so later changes to
        // routes do not reach the adapter; items keeps the original list.
        super(activity, resource, textViewResourceId, new ArrayList<Object>(routes));
        this.kind = 1;
        this.activity = activity;
        this.items = routes;
    }

    public OffersAdapter(DropdownPopup popup, Context context, ArrayList rows) {
        super(context, R.layout.item_spinner_dropdown_custom, rows);
        this.kind = 2;
        this.dropdown = popup;
        this.context = context;
        this.items = rows;
    }

    public OffersAdapter(GuidePopup popup, AGActionBarActivity activity, ArrayList cells) {
        super(activity, R.layout.item_spinner_custom, cells);
        this.kind = 3;
        this.guide = popup;
        this.activity = activity;
        this.items = cells;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // For kinds 0 and 1, a row without listClickOffers leaves text null, and the text the base
        // class set stays. Kinds 2 and 3 need their layouts to yield a TextView here.
        TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(R.id.listClickOffers);
        Object item = getItem(position);
        switch (kind) {
            case 0:
                if (text != null) text.setText(((SpecialOffer) item).getTitle());
                break;
            case 1:
                if (text != null) text.setText(((RouteBase) item).name);
                break;
            case 2:
                text.setText(((ListItem) item).label);
                text.setTextSize(dropdown.itemTextSize);
                break;
            default:
                ListItem cell = (ListItem) item;
                text.setText(cell.label);
                text.setTextSize(guide.textSize);
                // The background is set on every call, selected or not, because a reused row may
                // come from a selected cell and would otherwise keep its highlight.
                text.setBackgroundResource(cell.selected ? R.color.itemsel : R.color.white);
                // A fresh holder on each call replaces the tag, so a reader of the tag gets this
                // cell's label view and comment key.
                ViewHolder2 holder = new ViewHolder2();
                holder.label = text;
                holder.subtitle = cell.commentKey;
                view.setTag(holder);
                break;
        }
        return view;
    }
}
