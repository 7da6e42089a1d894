/*
 * Handles the submit button for the two-step SMS identification, branching on the activity's
 * optionsStep. In FILLUP, it validates the typed phone number and POSTs an identify_start request
 * tagged VALIDATESMS. In CONFIRM, it puts the typed code on the activity's stored
 * userIdentification and POSTs identify_confirm, tagged CONFIRMSMS. Both results go to
 * activity.resultHandler. This listener only reads optionsStep and userIdentification; it never
 * sets them.
 */
package com.cyrotia.audioguide.ui.activities;

import android.util.Patterns;
import android.view.View;

import app.sync.datatools.HttpMethod;
import app.sync.datatools.SyncHelper;
import com.cyrotia.model.user.UserIdentification;

public final class SmsSubmitClickListener implements View.OnClickListener {
    public final WifiActivity activity;

    public SmsSubmitClickListener(WifiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (activity.optionsStep == WifiActivity.OptionsStep.FILLUP) {
            if (activity.identificationType == UserIdentification.ITYPE.sms) {
                String phoneNumber = activity.idInput.getText().toString();

                // Patterns.PHONE must match the whole input. For example, "+44 20 7946 0958"
                // passes, while "abc" fails and is only logged, with no message to the user.
                if (Patterns.PHONE.matcher("" + phoneNumber).matches()) {

                    WifiActivity.logDebug("Phone number : " + phoneNumber);
                    activity.titleView3.setText("");

                    // The submit button is hidden once the request is sent; nothing in this
                    // listener makes it visible again.
                    activity.idSubmitButton.setVisibility(View.INVISIBLE);

                    final UserIdentification userIdSMS = new UserIdentification();
                    userIdSMS.setItype(UserIdentification.ITYPE.sms);
                    userIdSMS.setMobile(phoneNumber);

                    SyncHelper.execute(SyncHelper.createTask(activity.resultHandler, "https://app-backend.example/rest/user/identify_start",
                            HttpMethod.POST, userIdSMS, WifiActivity.WifiCommand.VALIDATESMS.id));
                } else {
                    WifiActivity.logDebug("wrong number " + phoneNumber);
                }
            }
        } else if (activity.optionsStep == WifiActivity.OptionsStep.CONFIRM) {
            if (activity.identificationType == UserIdentification.ITYPE.sms) {
                String codeStr = activity.idInput.getText().toString();

                // An empty code is ignored without feedback.
                if (codeStr != null && codeStr.length() != 0) {
                    activity.titleView3.setText("");
                    // Requires userIdentification to already be set on the activity by the time
                    // the CONFIRM step is reached.
                    activity.userIdentification.setCode(codeStr);

                    SyncHelper.execute(SyncHelper.createTask(activity.resultHandler, "https://app-backend.example/rest/user/identify_confirm",
                            HttpMethod.POST, activity.userIdentification, WifiActivity.WifiCommand.CONFIRMSMS.id));
                }
            }
        }
    }
}
