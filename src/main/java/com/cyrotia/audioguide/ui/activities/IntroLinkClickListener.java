/*
 * Click handler for links on the animated intro screen, with the branch chosen by the type given
 * at construction. Type 0 opens a back-office web page in ".WebActivityBackOffice2" with the
 * stored user id appended as a query parameter. Any other type opens a portal page in
 * ".WebActivity2" with the toolbar hidden and zoom disabled.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import java.util.HashMap;

public final class IntroLinkClickListener implements View.OnClickListener {

    public final AnimatedIntro2Activity activity;
    public final int type;

    public IntroLinkClickListener(AnimatedIntro2Activity parentActivity, int type) {
        this.type = type;
        this.activity = parentActivity;
    }
    
    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                int netState = AnimatedIntro2Activity.ZERO_VALUE;
                String peid = HotelInfoPreferences.getUserId();
                HashMap<String, Object> backOfficeParams = new HashMap<String, Object>();
                backOfficeParams.put("key_url", "https://account.portal.example/v2/#/mob?u="+peid);
                this.activity.openActivityNode(".WebActivityBackOffice2", backOfficeParams);
                break;
            default:
                netState = AnimatedIntro2Activity.ZERO_VALUE;
                String language = this.activity.language;
                HashMap<String, Object> intentParams = new HashMap<String, Object>();
                // Only the language "de" picks the first page; any other value, including null,
                // gets the page under the "/en/" path.
                if ("de".equals(language)) {
                    intentParams.put("key_url", "https://portal.example/private-2/");
                }
                else {
                    intentParams.put("key_url", "https://portal.example/en/private-3/");
                }
                intentParams.put("title", "portal.example");
                intentParams.put("key_hide_toolbar", true);
                intentParams.put("key_no_zoom", true);
                this.activity.openActivityNode(".WebActivity2", intentParams);
                break;
        }
    }
}
