/*
 * Receives the result of the journal load on the looper it was built with and sorts the loaded
 * journals into the panel by type: plan journals go to the visible day list, route journals go to
 * routes, and a favourites journal goes to the shared static slot. After refreshing the adapter,
 * it reopens the day whose id was last stored in preferences and then updates the empty-state
 * buttons.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import app.prefs.PreferenceStore;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.recyclerview.widget.RecyclerView;

import app.sync.datatools.HttpRequest;

import com.cyrotia.model.Journal;
import com.cyrotia.model.ObjBox;

import java.util.ArrayList;

public final class PlanningLoadHandler extends Handler {
    public final PlanningView planningView;

    public PlanningLoadHandler(PlanningView simpleList, Looper looper) {
        super(looper);
        this.planningView = simpleList;
    }

    @Override
    public final void handleMessage(Message message) {
        PlanningView planningView;
        int what = message.what;
        HttpRequest request = (HttpRequest) message.obj;
        // Messages with another what value, or without request data, are ignored and leave the
        // lists untouched.
        if (what == PlanningView.JournalRequest.GETJOURNALS.id && request != null && request.data != null) {
            ArrayList<Journal> journalsList = new ArrayList<>();
            Journal journal;
            // Boxes that carry no journal are dropped, and a null or empty object list still
            // clears the panel lists below.
            if (request.data.getObjects() != null && request.data.getObjects().size() > 0) {
                for (ObjBox objBox : request.data.getObjects()) {
                    journal = objBox.getJournal();
                    if (journal == null) {
                        continue;
                    }
                    journalsList.add(journal);
                }
            }

            planningView = this.planningView;
            // Both lists are cleared before refilling, so a repeated load replaces entries instead
            // of duplicating them; journals with a null or other type end up in neither list.
            planningView.journals.clear();
            planningView.routes.clear();

            for (Journal journalToAdd : journalsList) {
                if (journalToAdd.getJtype() == null) {
                    continue;
                }
                if (journalToAdd.getJtype().equals(Journal.JTYPE.plan)) {
                    planningView.journals.add(journalToAdd);
                } else if (journalToAdd.getJtype().equals(Journal.JTYPE.faw)) {
                    // If several favourites journals arrive, the last one in the list is kept.
                    PlanningView.favouritesJournal = journalToAdd;
                } else if (journalToAdd.getJtype().equals(Journal.JTYPE.route)) {
                    planningView.routes.add(journalToAdd);
                }
            }

            final RecyclerView.Adapter adapter = planningView.journalAdapter;
            // The adapter renders this same journals list, so a full refresh follows the
            // clear-and-refill.
            adapter.notifyDataSetChanged();

            String currentlyStoredJournalId = ((SharedPreferences) PreferenceStore.instance.preferences).getString("current_journal_id", "none");

            Journal currentJournal = null;
            if (planningView.journals != null) {
                for (int i = 0, l = planningView.journals.size(); i < l; i++) {
                    journal = planningView.journals.get(i);
                    // Only plan journals are searched, so a stored id that belongs to a route or
                    // favourites journal opens no day.
                    if (journal.getId().equals(currentlyStoredJournalId)) {
                        currentJournal = journal;
                        break;
                    }
                }
            }
            if (currentJournal != null) {
                planningView.showDay(currentJournal);
            }

            planningView.updateEmptyState();

        }
    }
}
