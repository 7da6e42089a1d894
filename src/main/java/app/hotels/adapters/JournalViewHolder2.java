/*
 * Binds a journal row's name and info text and its delete button to RowClickListener instances
 * that share this holder. The delete button gets action 0, the name action 1 and the info text
 * action 2. Each click reads the holder's journal and its adapter's host at click time.
 */
package app.hotels.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.model.Journal;

public final class JournalViewHolder2 extends RecyclerView.ViewHolder {
    public final HotelInfoRecyclerAdapter adapter;
    public final TextView nameView;
    public final TextView infoView;
    /**
     * The row's journal, filled in after construction. The listeners read it on click, so it must
     * be set before the row can be tapped.
     */
    public Journal journal;

    public JournalViewHolder2(final HotelInfoRecyclerAdapter adapter, final View view) {
        super(view);
        this.adapter = adapter;
        this.nameView = (TextView) view.findViewById(R.id.journal_name);
        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.journal_delete_button);
        this.infoView = (TextView) view.findViewById(R.id.journal_info);
        imageButton.setOnClickListener(new RowClickListener(this, 0));
        nameView.setOnClickListener(new RowClickListener(this, 1));
        infoView.setOnClickListener(new RowClickListener(this, 2));
    }
}
