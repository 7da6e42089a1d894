/*
 * Handles a dialog button on the POI grid screen for one day's journal, where poiId holds that day
 * as a time in milliseconds. Type 0 deletes the day's documents from UserDb, drops today's comment
 * filter when the deleted day is today, and reloads the grid. Any other type checks on the server
 * whether the day's journal is public and, if so, starts a SENDTO intent for a mail with a
 * subject, intro text and a link to the journal.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import app.hotels.listeners.ListItem;
import app.prefs.PreferenceStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class PoiDialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final int actionType;
    public final HotelInfoPOIGridActivity activity;
    public final View view;

    public PoiDialogClickListener(HotelInfoPOIGridActivity activity, View view, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        switch (actionType) {
            case 0: {
                HotelInfoPOIGridActivity poigrid = activity;
                // When UserDb has no instance nothing happens, not even a reload.
                if (UserDb.getInstance(null) != null) {
                    // The toast reports the outcome, but loadPois below reloads the grid on
                    // success and failure alike.
                    if (!UserDb.getInstance(null).deleteDayDocuments(poigrid.poiId, poigrid.poiDeviceId, poigrid.destinationId)) {
                        AGActionBarActivity.showToast(poigrid.getString(R.string.entries_delete_failed));
                    } else {
                        AGActionBarActivity.showToast(poigrid.getString(R.string.entries_deleted));
                        if (AppData.getInstance().getMapFilter() != null) {
                            // poiId is compared with getDateInUTC of the current time, so only
                            // deleting today's entries removes the filter; deleting a past day
                            // leaves it in place.
                            long day = poigrid.poiId;
                            // Today's comment filter no longer applies once today's documents are gone
                            if (UserDb.getInstance(AGApplication.instance) != null
                                    && UserDb.getDateInUTC(new Date().getTime()).longValue() == day) {
                                ListItem filterItem = new ListItem(0);
                                filterItem.commentKey = "userThisDayComments";
                                AppData.getInstance().getMapFilter().remove(filterItem);
                            }
                        }
                    }
                    poigrid.loadPois();
                }
                break;
            }
            default: {
                HotelInfoPOIGridActivity poigrid = activity;
                DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                // The subject joins first name and last name with a space, then the destination
                // name and the day in dd/MM/yyyy, separated by commas.
                String subject = HotelInfoPreferences.getFirstName() + " " + HotelInfoPreferences.getLastName() + ", "
                        + AppData.getInstance().getDestination().getName() + ", " + format.format(new Date(poigrid.poiId));
                // The journal's external id identifies it both in the access check URL and in the
                // shared link.
                String journalExtId = UserDb.getInstance(poigrid).getJournalExtId(poigrid.destinationId, String.valueOf(poigrid.poiId), poigrid.poiDeviceId);
                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                // The mail is built only when the response code is 200 and the body's access value
                // is pub; in any other case nothing further happens and no message is shown.
                ResponseData data = HttpRequestHelper.sendGetRequestInOwnThread("https://tours.example/rest/journal/access/"
                        + journalExtId + "/pub");
                if (data != null && data.getCode() == 200 && data.getBody().get("access").equals("pub")) {
                    String link = "https://tours.example/" + PreferenceStore.instance.getCurrentLanguage() + "/#/journal/display/" + journalExtId;
                    // Subject and body are percent-encoded with Uri.encode so spaces, commas and
                    // line breaks survive inside the mailto URI; the body holds the intro,
                    // destination, date, link intro and the link.
                    String mailto = "mailto: ?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(poigrid.getString(R.string.journal_mail_body_intro)
                            + " " + AppData.getInstance().getDestination().getName() + ", "
                            + format.format(new Date(poigrid.poiId)) + "\n\n" + poigrid.getString(R.string.journal_mail_link_intro) + " \n "
                            + Html.fromHtml("<a href=\\\" " + link + "\">" + link + "</a>"));
                    // SENDTO with a mailto URI can only be received by apps that handle the mailto
                    // scheme.
                    Intent intent = new Intent("android.intent.action.SENDTO");
                    intent.setData(Uri.parse(mailto));
                    poigrid.startActivity(intent);
                }
                break;
            }
        }
    }
}
