/*
 * Handles taps on a journal row by the action code fixed at construction. Action 0 records the
 * holder's journal as the host's current journal, then shows a yes/no dialog asking to delete it.
 * Every other code shows that journal's day. The host is the adapter's host cast to PlanningView,
 * and when it is null the tap does nothing.
 */
package app.hotels.adapters;

import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.DialogClickListener4;
import com.cyrotia.audioguide.ui.components.hotels.PlanningView;
import com.cyrotia.model.Journal;

import app.ui.dialog.DialogManagerHolder;

public final class RowClickListener implements View.OnClickListener
{
	public final JournalViewHolder2 holder;
	public final int action;

	public RowClickListener(final JournalViewHolder2 holder, final int action)
	{
		this.action = action;
		this.holder = holder;
	}

	@Override
	public void onClick(View view)
	{
		switch (this.action) {
            case 0: {
                final PlanningView host = (PlanningView) holder.adapter.host;
                if (host != null) {
                    final Journal journal = holder.journal;
                    // currentJournal is set before the dialog opens, so the host already knows
                    // which journal the answer concerns.
                    host.currentJournal = journal;
					// The message is the delete text immediately followed by the journal title.
					// DialogClickListener4 with code 9 gets the host and journal, and the negative
					// button has no listener.
					DialogManagerHolder.manager.createTwoButtonDialog(host.getContext(), "", "" + host.getResources().getText(R.string.hotels_journal_delete_msg) + journal.getTitle(), host.getResources().getString(android.R.string.yes), host.getResources().getString(android.R.string.no), new DialogClickListener4(9, host, journal), null, R.layout.message_box).show();
                }
                break;
            }
            case 1: {
                final PlanningView host = (PlanningView) holder.adapter.host;
                if (host != null) {
                    host.showDay(holder.journal);
                }
                break;
            }
            // Every action other than 0 and 1 behaves like the name tap and opens the journal's
            // day.
            default: {
                final PlanningView host = (PlanningView) holder.adapter.host;
                if (host != null) {
                    host.showDay(holder.journal);
                }
                break;
            }
        }
	}
}
