/*
 * Drives a staged intro screen: each listener is bound to the host activity and a step number, and
 * when the animation it is attached to ends, it runs that step's action. Steps 0 to 2 reveal
 * successive caption-and-panel groups with the activity's shared fade-in. Steps 3, 4 and any other
 * value bring one panel group and a colour overlay to the front and open a further screen. Every
 * view and animation touched is a public field of the host activity, so those fields must be set
 * before any animation carrying this listener ends.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import animation.AnimationListenerBase;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import java.util.HashMap;
import java.util.Locale;

public final class IntroAnimationEndListener extends AnimationListenerBase {
    public final AnimatedIntroActivity activity;
    /**
     * Chooses the branch in onAnimationEnd: 0 to 2 fade views in, 3 and 4 open web pages through
     * openActivityNode, and every other value starts the native screen.
     */
    public final int step;

    public IntroAnimationEndListener(AnimatedIntroActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        int i = this.step;
        // Steps 0 to 2 each make one caption and two panels visible before starting the shared
        // fade-in. A hidden view would not show its fade.
        if (i == 0) {
            AnimatedIntroActivity activity = this.activity;
            activity.caption1.setVisibility(View.VISIBLE);
            activity.panelA.setVisibility(View.VISIBLE);
            activity.panelD.setVisibility(View.VISIBLE);
            activity.caption1.startAnimation(activity.fadeInAnimation);
            activity.panelA.startAnimation(activity.fadeInAnimation);
            activity.panelD.startAnimation(activity.fadeInAnimation);
        } else if (i == 1) {
            AnimatedIntroActivity activity = this.activity;
            activity.caption2.setVisibility(View.VISIBLE);
            activity.panelB.setVisibility(View.VISIBLE);
            activity.panelE.setVisibility(View.VISIBLE);
            activity.caption2.startAnimation(activity.fadeInAnimation);
            activity.panelB.startAnimation(activity.fadeInAnimation);
            activity.panelE.startAnimation(activity.fadeInAnimation);
        } else if (i == 2) {
            AnimatedIntroActivity activity = this.activity;
            activity.captionText.setVisibility(View.VISIBLE);
            activity.panelC.setVisibility(View.VISIBLE);
            activity.panelF.setVisibility(View.VISIBLE);
            activity.captionText.startAnimation(activity.fadeInAnimation);
            activity.panelC.startAnimation(activity.fadeInAnimation);
            activity.panelF.startAnimation(activity.fadeInAnimation);
        } else if (i == 3) {
            AnimatedIntroActivity activity = this.activity;
            // Raising panel, caption and red overlay in this order leaves the overlay on top of
            // the other two as the next screen opens.
            activity.panelD.bringToFront();
            activity.caption1.bringToFront();
            activity.colorRed.bringToFront();
            activity.colorRed.setVisibility(View.VISIBLE);
            // Any device language other than German falls back to English, so a French locale, for
            // example, puts "en" into the page path.
            String language = Locale.getDefault().getLanguage();
            if (!"de".equals(language)) {
                language = "en";
            }
            HashMap pageParams = new HashMap();
            pageParams.put("key_url", "https://portal.example/" + language + "/");
            pageParams.put("title", "portal.example");
            pageParams.put("key_hide_toolbar", Boolean.TRUE);
            pageParams.put("key_no_zoom", Boolean.TRUE);
            // The node name goes with a map holding the page url, a title and flags to hide the
            // toolbar and turn off zoom.
            activity.openActivityNode(".WebActivity2", pageParams);
            // An enter animation of 0 means the new screen appears without one, while this screen
            // leaves with the zoom-out resource.
            activity.overridePendingTransition(0, R.anim.activity_from_zoom_to_nothing);
        } else if (i == 4) {
            AnimatedIntroActivity activity = this.activity;
            activity.panelE.bringToFront();
            activity.caption2.bringToFront();
            activity.colorGreen.bringToFront();
            activity.colorGreen.setVisibility(View.VISIBLE);
            String language = Locale.getDefault().getLanguage();
            if ("ru".equals(language)) {
                language = "ru";
            } else if (!"de".equals(language)) {
                language = "en";
            }
            // The user id from hotel preferences becomes the u query parameter, so the opened page
            // is tied to the current user.
            String userId = HotelInfoPreferences.getUserId();
            HashMap pageParams = new HashMap();
            pageParams.put("key_url", "https://office.portal.example/v2/#/mob?u=" + userId);
            pageParams.put("key_hide_toolbar", Boolean.TRUE);
            activity.openActivityNode(".WebActivityBackOffice2", pageParams);
            activity.overridePendingTransition(0, R.anim.activity_from_zoom_to_nothing);
        } else {
            // Reached for step 5 and for any other value not matched above.
            AnimatedIntroActivity activity = this.activity;
            activity.panelF.bringToFront();
            activity.captionText.bringToFront();
            activity.colorBlue.bringToFront();
            activity.colorBlue.setVisibility(View.VISIBLE);
            // Unlike steps 3 and 4, this step starts the native screen with a plain Intent, whose
            // extras set hideTopBar to true.
            Intent intent = new Intent(activity, GotoMgcKotlinActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("hideTopBar", true);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, R.anim.activity_from_zoom_to_nothing);
        }
    }
}
