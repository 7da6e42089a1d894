/*
 * Runnable whose mode picks the work. Mode 0 reloads the contacts for the stored destination and
 * rebuilds the providers adapter with only those contacts that have Wi-Fi networks. Any other mode
 * calls WifiActivity.refreshProviderList.
 */
package com.cyrotia.audioguide.ui.activities;

import app.prefs.PreferenceStore;
import app.sync.datatools.ObjWatchDatabase;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import java.util.ArrayList;
import java.util.HashMap;

public final class RefreshProvidersRunnable implements Runnable {
    public final int mode;
    public final WifiActivity activity;

    public RefreshProvidersRunnable(WifiActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ArrayList contacts = new ArrayList();
                HashMap poisById = new HashMap();
                HashMap poisByLandmarkId = new HashMap();
                HashMap poisByMapId = new HashMap();
                // All four collections start empty and are passed to loadDestinationParams with
                // the stored destination id. Afterwards only contacts and poisById are used.
                ObjWatchDatabase.instance.loadDestinationParams(PreferenceStore.instance.getDestinationIdOrEmpty(), contacts, poisById, poisByLandmarkId, poisByMapId);

                WifiListAdapter adapter = this.activity.providersAdapter;
                // The contact list and the POI map are both replaced before notifying, so the
                // adapter redraws from the new data only.
                adapter.contacts = new ArrayList<>();
                adapter.poiByParentId = poisById;
                // Only contacts that offer at least one wifi are listed
                int size = contacts.size();
                for (int i = 0; i < size; i++) {
                    Contact contact = (Contact) contacts.get(i);
                    // A null wifi list counts as none. For example, of three contacts with 2, 0
                    // and null wifis, only the first is added.
                    if (contact.getWifis() != null && contact.getWifis().size() != 0) {
                        adapter.contacts.add(contact);
                    }
                }
                // Previous check marks are cleared so that none carries over to the rebuilt list.
                adapter.checkedById.clear();
                adapter.notifyDataSetChanged();

                break;
            default:
                WifiActivity.refreshProviderList(this.activity);
        }
    }
}
