/*
 * Lists Visitor objects from a caller-supplied list in a RecyclerView, using VisitorViewHolder
 * rows. Each bind fills the row texts and checkbox, attaches a fresh VisitorCheckListener in mode
 * 0 and a ClickRouter for the edit button, and makes the holder the row's click listener. It also
 * sets the row's bottom margin so that only the last row has extra space. The selectable flag and
 * the two hosts are fixed at construction and are read by the holder and the listeners.
 */
package app.hotels.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ClickRouter;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.hotels.MyVisitorsActivity;
import com.cyrotia.model.Visitor;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class VisitorsAdapter extends RecyclerView.Adapter {
    public final boolean selectable;
    public final List visitors;
    public final MyVisitorsActivity primaryHost;
    public final MyVisitorsActivity secondaryHost;
    /**
     * Remembers each row view's bottom margin from the first time that view is bound. Weak keys
     * let row views the RecyclerView drops be garbage collected.
     */
    private final Map<View, Integer> baseBottomMargins = new WeakHashMap<>();
    /**
     * The visitors list is kept by reference, so getItemCount and binding see any later changes
     * made to it.
     */
    public VisitorsAdapter(MyVisitorsActivity host, List visitorsList, MyVisitorsActivity primaryHost, MyVisitorsActivity secondaryHost, boolean selectable) {
        super();
        this.visitors = visitorsList;
        this.primaryHost = primaryHost;
        this.secondaryHost = secondaryHost;
        this.selectable = selectable;
    }
    @Override
    public final int getItemCount() {
        return this.visitors.size();
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VisitorViewHolder viewHolder = (VisitorViewHolder)holder;
        VisitorsAdapter adapter = viewHolder.adapter;
        Visitor visitor = (Visitor) adapter.visitors.get(position);
        // The visitor is assigned before setChecked. If a listener from an earlier bind is still
        // attached and fires, it therefore acts on this visitor rather than the previous one.
        viewHolder.visitor = visitor;
        TextView nameView = viewHolder.nameView;
        nameView.setText(viewHolder.visitor.getName());
        TextView surnameView = viewHolder.surnameView;
        String surname = viewHolder.visitor.getSurname();
        surnameView.setText(surname);
        TextView phoneView = viewHolder.phoneView;
        String phone = viewHolder.visitor.getPhone();
        phoneView.setText(phone);
        CheckBox checkBox = viewHolder.checkBox;
        boolean checked = viewHolder.visitor.isChecked();
        checkBox.setChecked(checked);
        CheckBox checkBox2 = viewHolder.checkBox;
        // A new listener is attached on every bind and replaces the one from the holder's previous
        // item.
        CompoundButton.OnCheckedChangeListener listener = new VisitorCheckListener(viewHolder, 0);
        checkBox2.setOnCheckedChangeListener(listener);
        ImageView editButton = viewHolder.editButton;
        View.OnClickListener clickListener = new ClickRouter(viewHolder, 6);
        editButton.setOnClickListener(clickListener);
        View rowLayout = viewHolder.rowLayout;
        rowLayout.setOnClickListener(viewHolder);
        ViewGroup.LayoutParams layoutParams = rowLayout.getLayoutParams();
        // The margin is captured before any change in this method, so the stored value is the
        // layout's own margin and never the 150 set for a last row.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams && !baseBottomMargins.containsKey(rowLayout)) {
            baseBottomMargins.put(rowLayout, ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin);
        }
        // extra space below the last row
        if (position == adapter.visitors.size() - 1) {
            // The last row gets a 150 px bottom margin; with 10 visitors, that is position 9.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin = 150;
                rowLayout.requestLayout();
            }

            return;
        }
        // Every other row gets its stored original margin back, which undoes the 150 px a recycled
        // row may still carry from an earlier bind as the last row.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin = baseBottomMargins.get(rowLayout);
            rowLayout.requestLayout();
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses visitor_row_layout, with no choice made per view type.
        View itemView = androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.visitor_row_layout, parent, false);
        return new VisitorViewHolder(this, itemView);
    }



}
