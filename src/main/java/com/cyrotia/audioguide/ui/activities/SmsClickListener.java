/*
 * Switches the WifiActivity into the phone-number step of SMS identification. It sets optionsStep
 * to FILLUP and the identification type to sms, shows the "enter phone number" prompt, and
 * displays the IDFORM screen. SmsSubmitClickListener reads this state afterwards.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.model.user.UserIdentification;

public final class SmsClickListener implements View.OnClickListener {
    public final WifiActivity activity;

    public SmsClickListener(WifiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.optionsStep = WifiActivity.OptionsStep.FILLUP;
        activity.identificationType = UserIdentification.ITYPE.sms;
        activity.titleView3.setText(AGApplication.instance.getResources().getString(R.string.label_enterphonenumber));
        activity.switchScreen(WifiActivity.Screen.IDFORM);
    }
}
