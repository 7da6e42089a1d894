/*
 * Handles a button in a partner dialog on the partners history screen, picked by actionType. Type
 * 0 records the answer No and selects the partner; any other type adds the partner's id to the
 * partnersHiddenInChatSystem preference, a list of partner ids joined by commas.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.data.AppData;
import app.prefs.PreferenceStore;
import util.StringUtils;

public final class PartnerHideDialogListener implements DialogInterface.OnClickListener {
    public final int        actionType;
    public final HotelInfoPartnersHistoryActivity
                            activity;
    public final String     partnerId;

    public PartnerHideDialogListener(HotelInfoPartnersHistoryActivity activity, String partnerId, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
        this.partnerId = partnerId;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        switch (actionType){
            case 0:
                AppData.getInstance().setAnswerYesOrNo("No");
                activity.selectPartner(partnerId);
                break;
            default:
                String s = PreferenceStore.instance.getString2("partnersHiddenInChatSystem");
                // With no stored list the id becomes the whole value; otherwise it is appended
                // with a comma separator, and this code does not check whether the id is already
                // present.
                if(s != null) {
                    s = StringUtils.appendItem(s, ",", partnerId);
                } else {
                    s = partnerId;
                }
                PreferenceStore.instance.putString("partnersHiddenInChatSystem", s);
                break;
        }
    }
}
