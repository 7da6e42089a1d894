/*
 * Holds one visitor row for VisitorsAdapter: name, surname and phone texts, a checkbox and an edit
 * button. Whether the checkbox or the edit button shows is fixed at creation by the adapter's
 * selectable flag. A tap on the row is sent to the adapter's primaryHost with the bound visitor's
 * id.
 */
package app.hotels.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.hotels.MyVisitorsActivity;
import com.cyrotia.model.Visitor;

public final class VisitorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Assigned in VisitorsAdapter.onBindViewHolder; both onClick and VisitorCheckListener read it.
     */
    public Visitor visitor;
    public final TextView nameView;
    public final TextView surnameView;
    public final TextView phoneView;
    public final CheckBox checkBox;
    public final ImageView editButton;
    public final View rowLayout;
    public final VisitorsAdapter adapter;


    @Override
    public final void onClick(View v)

    {

        MyVisitorsActivity host = adapter.primaryHost;
        // With a null primaryHost, row taps do nothing.
        if (host != null) {
            String id = visitor.getId();
            host.onTagClick(v, id);
        }

    }

    public VisitorViewHolder(VisitorsAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.rowLayout = view.findViewById(R.id.card_view);
        this.nameView = (TextView) view.findViewById(R.id.item_name);
        this.surnameView = (TextView) view.findViewById(R.id.visitor_surname);
        this.phoneView = (TextView) view.findViewById(R.id.visitor_phone);
        this.checkBox = (CheckBox) view.findViewById(R.id.item_check);
        this.editButton = (ImageView) view.findViewById(R.id.item_edit);
        CheckBox box = this.checkBox;
        // 0 and 8 are View.VISIBLE and View.GONE. A selectable adapter shows the checkbox and
        // hides the edit button, and a non-selectable one does the reverse, so exactly one of the
        // two is visible.
        int visibility = adapter.selectable ? 0 : 8;
        box.setVisibility(visibility);
        visibility = !adapter.selectable ? 0 : 8;
        this.editButton.setVisibility(visibility);
    }
}
