/*
 * Handles contact-tracing messages for the contact tracing screen, and its behaviour depends on
 * which constructor built it. A handler built with a Looper (mode 0) turns messages 3 and 4 into
 * ContactTracingStatusUpdater runs posted to the UI thread. A handler built without one (mode 1)
 * handles message 2 as confirmation of the activity's codeStamp. That confirmation shows the code
 * and date, stores the stamp, and records each contact as sent in PushHistoryDB.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import app.prefs.PreferenceStore;
import crashlog.FileLogger;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.crowds.BTContactData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ContactHandler extends Handler {
    public final int mode;
    public final HotelInfoContactTracingActivity activity;

    /**
     * Handler() binds to the Looper of the thread that calls this constructor, so this mode-1
     * handler runs its messages on that thread.
     */
    public ContactHandler(HotelInfoContactTracingActivity theActivity) {
        super();
        mode = 1;
        this.activity = theActivity;
    }

    public ContactHandler(HotelInfoContactTracingActivity theActivity, Looper looper) {
        super(looper);
        mode = 0;
        this.activity = theActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch(mode) {
            case 0:
                int what = message.what;
                HotelInfoContactTracingActivity a = activity;
                if(what == 3) {
                    Object obj = message.obj;
                    if(obj != null) {
                        // obj must be a String, or the cast throws. A non-empty string posts the
                        // possible-contact update, and an empty string posts nothing.
                        if(!((String)obj).isEmpty()) {
                            try {
                                // The update goes through runOnUiThread because this mode-0
                                // handler may run on a background looper, while views must be
                                // changed on the main thread.
                                a.activity.runOnUiThread(new ContactTracingStatusUpdater(this, 0));
                            } catch (Exception ex) {
                                FileLogger.logErrorWithThrowable("HotelInfoContactTracingActivity", "Exception!!!", ex);
                            }
                        }
                    } else {
                        try {
                            a.activity.runOnUiThread(new ContactTracingStatusUpdater(this, 1));
                        } catch (Exception ex) {
                            FileLogger.logErrorWithThrowable("HotelInfoContactTracingActivity", "Exception!!!", ex);
                        }
                    }
                } else if(what == 4) {
                    try {
                        a.activity.runOnUiThread(new ContactTracingStatusUpdater(this, 2));
                    } catch (Exception ex) {
                        FileLogger.logErrorWithThrowable("HotelInfoContactTracingActivity", "Exception!!!", ex);
                   }
                }
                break;
            case 1:
            default:
                if (message.what == 2) {
                    HotelInfoContactTracingActivity a2 = activity;
                    // The wait panel is hidden before the confirmed panel is shown, so only one of
                    // them is visible.
                    a2.confirmed = true;
                    ((LinearLayout)a2.findViewById(R.id.cont_tracing_wait)).setVisibility(View.GONE);
                    ((LinearLayout)activity.findViewById(R.id.cont_tracing_ok)).setVisibility(View.VISIBLE);
                    androidx.recyclerview.widget.ViewHelpers.putString((SharedPreferences) PreferenceStore.instance.preferences,
                            "contact_tracing", activity.codeStamp);
                    // codeStamp must be "millis|digits" with a numeric first part. For example,
                    // "1700000000000|4821" shows the digits "4821" and a date formatted from
                    // 1700000000000 ms. A stamp without "|" fails at codeParts[1].
                    String[] codeParts = activity.codeStamp.split("\\|");
                    activity.showCodeDigits(codeParts[1]);
                    long ts = Long.parseLong(codeParts[0]);
                    // This display format uses the device's default locale and time zone.
                    DateFormat dtFormatCt = new SimpleDateFormat("yyyy-MM-dd");
                    activity.showDate(dtFormatCt.format(new Date(ts)));
                    if (activity.contacts != null) {
                        PushHistoryDB phd = PushHistoryDB.getInstance();
                        DateFormat dtFormatCt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
                        // The time is taken once, before the loop, so every contact row written
                        // for one confirmation carries the same timestamp.
                        Date dt = new Date();

                        for (BTContactData contact : (List<BTContactData>) activity.contacts) {
                            // A fresh BTContactData is built for each contact. Only data1 is
                            // copied from the contact, and data2 is set to "sent".
                            BTContactData cTs = new BTContactData();
                            cTs.setTime("" + dtFormatCt2.format(dt));
                            cTs.setData1(contact.getData1());
                            cTs.setData2("sent");
                            phd.insertBTContactAsSentToServer(cTs);
                        }
                    }
                }
                break;
        }
    }
}
