/*
 * Handles the confirming button of two dialogs on the partners history screen, each bound to one
 * hotel id. Mode 0 stops that hotel's download. It cancels and forgets its timer, drops its
 * progress entry, flags it as interrupted, removes it from the persisted "hotelsLoad" map, cleans
 * its ".sqlite" downloads and marks its list row as not loaded. Every other mode removes the
 * partner from the list and from "partnersData" and queues it in "removedPartners". It then starts
 * HotelRequestTask(8) when the network is available and offers a follow-up dialog.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;
import android.content.DialogInterface;

import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.ui.dialog.DialogManagerHolder;
import crashlog.FileLogger;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.download.DMDownloadManager;
import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.DialogClickListener2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

public final class PartnerDialogClickListener
        implements DialogInterface.OnClickListener {
    public final int mode;
    public final HotelInfoPartnersHistoryActivity activity;
    /**
     * hotelId must be non-null, because equals is called on it to match list rows by getId.
     */
    public final String hotelId;

    public PartnerDialogClickListener(HotelInfoPartnersHistoryActivity theActivity, String theHotelId, int theMode) {
        mode = theMode;
        activity = theActivity;
        hotelId = theHotelId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(mode) {
            case 0: {
                // Stop loading of the hotel and drop its downloaded data
                Timer timer = (Timer) AppData.getInstance().getCheckDlsTimerForHotel2().get(hotelId);
                if (timer != null) {
                    // The timer is cancelled before its map entry is removed, so its scheduled
                    // checks stop and it is no longer reachable by hotel id.
                    timer.cancel();
                    AppData.getInstance().getCheckDlsTimerForHotel2().remove(hotelId);
                }
                AppData.getInstance().getHotelsPercents().remove(hotelId);
                AppData.getInstance().isInterruptLoading.put(hotelId, Boolean.TRUE);
                HashMap<String, String> hotelsLoad = PreferenceStore.instance.getStringMap("hotelsLoad");
                hotelsLoad.remove(hotelId);
                // The modified map is written back as JSON so that the removal is persisted.
                PreferenceStore.instance.putJsonMap(hotelsLoad, "hotelsLoad");
                ArrayList<String> ids = new ArrayList<>();
                ids.add(hotelId);
                DMDownloadManager.getInstance().cleanSystemDM(ids, ".sqlite");
                ArrayList partners = activity.partnerList;
                int size = partners.size();
                // position and i advance together, so position ends as the index of the first
                // match. For a match at index 2, notifyItemChanged(2) is called. Later rows with
                // the same id are left unchanged.
                int position = 0;
                int i = 0;
                while (i < size) {
                    PartnerHistoryData data = (PartnerHistoryData) partners.get(i);
                    i++;
                    if (data.getId() != null && hotelId.equals(data.getId())) {
                        data.setLoaded(false);
                        activity.partnersAdapter.notifyItemChanged(position);
                        break;
                    }
                    position++;
                }
                AGActionBarActivity.showToast(activity.getResources().getString(R.string.partner_download_stopped));
                break;
            }
            case 1:
            default: {
                // The flag is set before any work starts. It is cleared again when offline or on
                // an exception, and when the task is started, mode 8 of HotelRequestTask clears
                // it.
                HotelInfoPartnersHistoryActivity.partnersReloadNeeded = true;
                try {
                    HashMap<String, String> removedPartners = PreferenceStore.instance.getStringMap("removedPartners");
                    HashMap<String, String> partnersData = PreferenceStore.instance.getStringMap("partnersData");
                    Iterator iterator = activity.partnerList.iterator();
                    int position = 0;
                    String removedTitle = null;
                    while (iterator.hasNext()) {
                        PartnerHistoryData data = (PartnerHistoryData) iterator.next();
                        // Rows with a null id or another id are skipped, and position counts them
                        // so that it keeps matching the adapter index.
                        if (data.getId() == null || !hotelId.equals(data.getId())) {
                            position++;
                            continue;
                        }
                        // Removing through the iterator avoids a concurrent-modification failure
                        // while looping. notifyItemRemoved then uses the row's index from before
                        // the removal.
                        iterator.remove();
                        activity.partnersAdapter.notifyItemRemoved(position);
                        // The id is queued with its title for the server call. An id that is
                        // already queued is simply overwritten.
                        removedPartners.put(data.getId(), data.getTitle());
                        partnersData.remove(data.getId());
                        removedTitle = data.getTitle();
                        break;
                    }
                    // Both maps are written back even when no row matched hotelId.
                    PreferenceStore.instance.putJsonMap(removedPartners, "removedPartners");
                    PreferenceStore.instance.putJsonMap(partnersData, "partnersData");
                    if (AppState.isNetworkAvailable()) {
                        activity.executeTaskIfPossible(new HotelRequestTask(8), "", "partnersRemove");
                    } else {
                        HotelInfoPartnersHistoryActivity.partnersReloadNeeded = false;
                    }
                    // The follow-up dialog appears only if a row was actually removed. Its text
                    // includes the removed title, and tapping outside cannot dismiss it.
                    if (removedTitle != null) {
                        Dialog removedDialog = DialogManagerHolder.manager.createTwoButtonDialog(activity, null,
                                activity.getString(R.string.partner_removed, removedTitle), activity.getString(R.string.answer_yes),
                                activity.getString(R.string.answer_no), new PartnerHideDialogListener(activity, hotelId, 1),
                                new DialogClickListener2(10), R.layout.ag_dialog_custom_buttons);
                        removedDialog.setCanceledOnTouchOutside(false);
                        removedDialog.show();
                    }
                } catch (Exception e) {
                    // Map changes saved before the exception stay stored. The user sees the
                    // load-error toast, and the reload flag is cleared.
                    FileLogger.logErrorWithThrowable("HotelInfoPartnersHistoryActivity", "Exception!!!", e);
                    AGActionBarActivity.showToast(activity.getResources().getString(R.string.rss_load_error));
                    HotelInfoPartnersHistoryActivity.partnersReloadNeeded = false;
                }
                break;
            }
        }
    }
}
